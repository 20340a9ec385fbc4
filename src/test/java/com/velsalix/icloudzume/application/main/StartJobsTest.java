/*
 * Runs the start screen, Welcome, against the server and checks where it leads. It may lead to
 * MainActivity once the offline database has been downloaded or found current, after the update
 * dialog is closed, or after a failed version check. It leads to LoginActivity when a stored token
 * is refused. Configuration's stored time marks the offline data as current: a successful download
 * sets it, and a failed one leaves it empty. Each test sets up the server or Configuration before
 * start(Welcome.class), because the checks run as the screen opens.
 */
package com.velsalix.icloudzume.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** S1: the version check, the offline data, and the login with the stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

	@Test
	public void firstStartDownloadsTheOfflineDataAndOpensHome() {
		start(Welcome.class);
		awaitStarted(MainActivity.class);
		// The database file has content only because the download wrote it.
		assertTrue(new File(AppConstant.DIR_DB_PATH_MAIN).length() > 0);
		// The data's time is stored once the download succeeds;
		// startWithCurrentDataSkipsTheDownload shows a start with this time skips the download.
		assertEquals("2015-06-01 12:00:00", Configuration.getTime());
		assertFalse(Configuration.getIsLogin());
	}

	@Test
	public void aFailedDownloadLeavesTheDataToFetchAgain() {
		// A null reply makes the data download fail.
		server.on("ipad/downloadUpdateData", r -> null);
		start(Welcome.class);
		awaitToast(RuntimeEnvironment.getApplication().getString(R.string.toast_download_fail));
		// The time stays empty, so the next start fetches the data again.
		assertEquals("", Configuration.getTime());
	}

	@Test
	public void startWithCurrentDataSkipsTheDownload() {
		// Storing the time of the server's data marks it as current before the start.
		Configuration.setTime("2015-06-01 12:00:00");
		start(Welcome.class);
		awaitStarted(MainActivity.class);
		// With no download, the database file stays empty.
		assertFalse(new File(AppConstant.DIR_DB_PATH_MAIN).length() > 0);
	}

	@Test
	public void updateLaterGoesOnToHome() throws Exception {
		// Changing the server's app version makes the start show the update dialog.
		server.store.object("config").put("appVersion", "1.4.02015080101");
		start(Welcome.class);
		// Waits for a showing dialog that has the message view, not just any dialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本优化了案例浏览和商品筛选。", text(dialog, R.id.tv_dialog_message));
		// Pressing the dialog's ok button lets the start carry on to MainActivity.
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		awaitStarted(MainActivity.class);
	}

	@Test
	public void aVersionCheckThatFailsGoesOnToHome() {
		server.on("ipad/checkAppUpdate", r -> StubServer.fail("版本检查失败"));
		start(Welcome.class);
		awaitStarted(MainActivity.class);
	}

	@Test
	public void storedTokenLogsInAutomatically() throws Exception {
		// Logging in stores a token. Auto login plus a current data time then make the start go
		// straight to a login with that token.
		loginAs("zhangwei", "123456");
		Configuration.setAutoLogin(true);
		Configuration.setTime("2015-06-01 12:00:00");
		start(Welcome.class);
		awaitStarted(MainActivity.class);
		assertTrue(Configuration.getIsLogin());
		// The session the app now holds belongs to the user who logged in above.
		assertEquals("u02", server.store.userOfSession(Configuration.getSessionId()).getString("user_id"));
	}

	@Test
	public void refusedTokenOpensLoginWithHomeNext() {
		Configuration.setToken("no-such-token");
		Configuration.setAutoLogin(true);
		Configuration.setTime("2015-06-01 12:00:00");
		start(Welcome.class);
		Intent login = awaitStarted(LoginActivity.class);
		// to_page names the screen that login leads to afterwards.
		assertEquals("MainActivity", login.getStringExtra("to_page"));
		assertEquals("登录已过期，请重新登录", latestToast());
		assertFalse(Configuration.getIsLogin());
	}
}
