package com.velsalix.icloudzume.application.individualcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
public class TmpMemberShotTest extends AppTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/member-shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		loginAs("designer01", "123456");
		IndividualCenterActivity a = start(IndividualCenterActivity.class);
		idleUntil(() -> text(a, R.id.tv_nick).length() > 0);
		idleFor(500);
		shot(a, "centre");
		IndividualCenterActivity o = start(IndividualCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndividualCenterActivity.class).putExtra("userId", "u03"));
		idleUntil(() -> text(o, R.id.tv_nick).length() > 0);
		idleFor(500);
		shot(o, "other");
		MyMessage m = start(MyMessage.class);
		idleFor(1500);
		shot(m, "messages");
		MyComment c = start(MyComment.class);
		idleFor(1500);
		shot(c, "comments");
		MyAttention t = start(MyAttention.class);
		idleFor(1500);
		shot(t, "attention");
	}
}
