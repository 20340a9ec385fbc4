package com.velsalix.icloudzume.framework.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * @ProductName: iCloudZUME
 * @Description: 图片处理与方案编辑器用到的几何计算
 */

public class ImageUtil {

	/**
	 * Returns a drawable of the bitmap scaled to fit inside width x height, keeping its aspect
	 * ratio.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable convertBitmap2Drawable(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Bitmap scaled = zoomImage(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
		return new BitmapDrawable(scaled);
	}

	/** Returns a copy of the bitmap with its corners rounded to the radius pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Returns a copy of the bitmap mirrored left to right (about the Y axis). */
	public static Bitmap symmetricYImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Returns a copy of the bitmap scaled to newWidth x newHeight pixels. */
	public static Bitmap zoomImage(Bitmap bitmap, float newWidth, float newHeight) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(newWidth), Math.round(newHeight), true);
	}

	/** Radians to degrees. */
	public static double radianToDegree(float radian) {
		return Math.toDegrees(radian);
	}

	/** Degrees to radians. */
	public static float angleToRadian(float angle) {
		return (float) Math.toRadians(angle);
	}

	/** Distance between (x1, y1) and (x2, y2). */
	public static float spacingSingel(float x1, float y1, float x2, float y2) {
		float x = x2 - x1;
		float y = y2 - y1;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Direction of the line from (x1, y1) to (x2, y2) in degrees, -180 to 180, measured from the x
	 * axis and growing clockwise on screen as Matrix.postRotate does. 0 for a line of no length.
	 */
	public static float lineAngle(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/**
	 * Turns the point back by the rotation the matrix holds, about (cx, cy): a point on the screen
	 * becomes the same point in the unrotated frame of the picture the matrix draws.
	 */
	public static float[] rotalPoint(float[] point, float cx, float cy, Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		double angle = -Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]);
		double dx = point[0] - cx;
		double dy = point[1] - cy;
		return new float[] { (float) (cx + dx * Math.cos(angle) - dy * Math.sin(angle)),
				(float) (cy + dx * Math.sin(angle) + dy * Math.cos(angle)) };
	}

	/**
	 * Moves the matrix so that the picture's point (halfWidth, halfHeight), its centre, lands on
	 * (centerX, centerY).
	 */
	public static void translateCenterTo(float halfWidth, float halfHeight, float centerX, float centerY, Matrix matrix) {
		float[] center = new float[] { halfWidth, halfHeight };
		matrix.mapPoints(center);
		matrix.postTranslate(centerX - center[0], centerY - center[1]);
	}
}
