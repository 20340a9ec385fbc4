/*
 * Walks the app screen by screen: each pass builds the activity named by the last started intent,
 * waits up to eight seconds for it to start another, saves a picture of it, and stops at the first
 * screen that starts nothing.
 */
package com.velsalix.icloudzume;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velsalix.icloudzume.application.main.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stub server, runs the app from its launcher screen,
 * follows each activity the app starts, prints its name and writes a PNG of each screen to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		// Done before any activity is built, so the screens' picture loaders find the JNI classes
		// already looked up.
		loadNativeGraphicsClasses();
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Welcome.class);
		for (int n = 1; next != null; n++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("started " + type.getName());
			final Intent[] started = new Intent[1];
			long end = System.currentTimeMillis() + 8000;
			// Only the first activity started is followed; if none starts within 8000 ms,
			// started[0] stays null and the walk ends after this screen's picture.
			while (started[0] == null && System.currentTimeMillis() < end) {
				idleFor(200);
				started[0] = nextStarted();
			}
			View decor = screen.getWindow().getDecorView();
			// Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
			// height, as an unlaid-out screen would have.
			Bitmap picture = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(picture));
			// n counts from 1, so files sort in visit order, the first being 1-Welcome.png.
			File png = new File(screens, n + "-" + type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen " + png.getPath());
			next = started[0];
		}
	}
}
