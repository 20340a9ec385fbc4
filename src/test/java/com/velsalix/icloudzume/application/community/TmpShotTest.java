package com.velsalix.icloudzume.application.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest extends AppTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/x/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void shots() throws Exception {
		loginAs("zhangwei", "123456");
		CommunityMain m = start(CommunityMain.class);
		idleUntil(() -> ((GridView) m.findViewById(R.id.gv_hottopic)).getAdapter() != null);
		idleFor(1500);
		shot(m, "main");
		TopicDetails d = start(TopicDetails.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetails.class).putExtra("topic_id", "t01"));
		idleUntil(() -> d.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		idleFor(1000);
		shot(d, "details");
		SendTopic s = start(SendTopic.class);
		idleFor(1000);
		shot(s, "send");
		ZoneTopic z = start(ZoneTopic.class, new Intent(RuntimeEnvironment.getApplication(), ZoneTopic.class).putExtra("info_code", "100000"));
		idleFor(1500);
		shot(z, "zone");
	}
}
