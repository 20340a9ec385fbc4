package com.velsalix.icloudzume.framework.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.velsalix.icloudzume.application.config.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ProductName: iCloudZUME
 * @Description: 保存图片与截屏
 */

public class ScreenUtil {

	/**
	 * Writes the bitmap into dir (made if missing) as fileName: PNG when the name ends in .png,
	 * JPEG otherwise.
	 */
	public static void savePic(Bitmap bitmap, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Takes a picture of the activity's window below the status bar, cut to the editor's 4:3
	 * canvas of the given width (height = width / AppConstant.screen_ratio) from its top-left, and
	 * saves it as dir/fileName. A failed write is only logged.
	 */
	public static void shoot(Activity activity, String dir, int width, String fileName) {
		View view = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int top = frame.top;
		// The canvas fits the window, but the status bar may leave less than its full height.
		int height = Math.min((int) (width / AppConstant.screen_ratio), screen.getHeight() - top);
		Bitmap shot = Bitmap.createBitmap(screen, 0, top, width, height);
		try {
			savePic(shot, dir, fileName);
		} catch (IOException e) {
			LogUtil.i("ScreenUtil", "cannot save " + dir + "/" + fileName + ": " + e);
		}
	}
}
