package com.velsalix.icloudzume.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

	@Test
	public void firstStartDownloadsTheOfflineDataAndOpensHome() {
		start(Welcome.class);
		awaitStarted(MainActivity.class);
		assertTrue(new File(AppConstant.DIR_DB_PATH_MAIN).length() > 0);
		assertEquals("2015-06-01 12:00:00", Configuration.getTime());
	}
}
