/*
 * Converts between dp and pixels and sizes image views and layouts from the default display's
 * width or height in pixels. The layout helpers share the static width and height caches.
 * Whichever helper runs first reads the window size, and every later call in any helper reuses it,
 * because nothing in this class resets them. Each helper returns quietly on a null context or
 * view, and otherwise casts the view's layout params to the type it names, so the view must
 * already sit in a parent of that kind.
 */
package com.velsalix.icloudzume.framework.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * @ProductName: iCloudZUME
 * @Description: 屏幕密度转换为像素工具类
 */

public class DensityUtil {
	static int deviceHeight;
	static int deviceWidth;
	/**
	 * Cached window width in pixels, shared by the width-based helpers; 0 means it has not been
	 * read yet.
	 */
	private static int width = 0;
	/**
	 * This is filled with 10dp in pixels on first use by setLinearLayoutSquareParams, then kept.
	 */
	public static int space = 0;
	/**
	 * Cached window height in pixels, filled and reused the same way as width.
	 */
	private static int height = 0;

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, so positive results round
	 * to nearest: 10dp at density 3.0 gives 30.5, then 30.
	 */
	public static int dip2px(Context context, float dpValue) {

		deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
		deviceWidth = context.getResources().getDisplayMetrics().widthPixels;

		float scale = context.getResources().getDisplayMetrics().density;

		// A density of exactly 2.0 on a screen whose pixel diagonal is under 300 is treated as
		// 1.5: for 240 by 160 pixels the diagonal is about 288, so 10dp becomes 15 rather than 20.
		if (scale == 2.0) {
			double caluScale = Math.sqrt(deviceHeight * deviceHeight + deviceWidth * deviceWidth);
			if (caluScale < 300) {
				scale = 1.5f;
			}
		}

		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
		deviceWidth = context.getResources().getDisplayMetrics().widthPixels;

		float scale = context.getResources().getDisplayMetrics().density;

		if (scale == 2.0) {
			double caluScale = Math.sqrt(deviceHeight * deviceHeight + deviceWidth * deviceWidth);
			if (caluScale < 300) {
				scale = 1.5f;
			}
		}
		// The inverse of dip2px, using the same density override: 45 pixels at density 3.0 gives
		// 15.5, then 15.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Description：获得窗口的宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getWindowWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Description：获得窗口的高度
	 * 
	 * @param context
	 * @return
	 */

	public static int getWindowHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Description：获得手机的DensitY的值
	 * 
	 * @param context
	 * @return
	 */
	public static float getWindowDensity(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		return metric.density;
	}

	public static void setRelativeLayoutParams(Context context,
			ImageView imageView, double proportion) {
		if (context == null || imageView == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// On a 1080-pixel-wide window with proportion 2.0, the view becomes 1080 by 540. A
		// proportion of 0 makes the height infinite, and the int cast turns that into
		// Integer.MAX_VALUE.
		width = width == 0 ? getWindowWidth(context) : width;// 只算一次值
		layoutParams.width = width;
		layoutParams.height = (int) (width / proportion);

		imageView.setLayoutParams(layoutParams);

	}

	public static void setMaxSizeByWindowWidth(Context context,
			ImageView imageView) {
		if (context == null || imageView == null) {
			return;
		}

		width = width == 0 ? getWindowWidth(context) : width;// 只算一次值
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(width * 2);
	}

	public static void setLinearLayoutParamsByWidth(Context context,
			ImageView imageView, double proportion) {
		if (context == null || imageView == null) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		width = width == 0 ? getWindowWidth(context) : width;// 只算一次值
		layoutParams.width = width;
		layoutParams.height = (int) (width / proportion);

		imageView.setLayoutParams(layoutParams);

	}

	public static void setLinearLayoutSquareParams(Context context,
			ImageView imageView, double proportion) {
		if (context == null || imageView == null) {
			return;
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// 10dp 宽度
		space = space == 0 ? dip2px(context, 10) : space;
		width = width == 0 ? getWindowWidth(context) : width;// 只算一次值
		// Both sides get the same value, so the view is square. On a 1080-pixel window with
		// proportion 3.0 and a space of 30 pixels, each side is 360 minus 30, or 330.
		layoutParams.width = (int) (width / proportion - space);
		layoutParams.height = (int) (width / proportion - space);

		imageView.setLayoutParams(layoutParams);

	}

	public static void setLinearLayoutParams(Context context,
			ImageView imageView, double proportion) {
		if (context == null || imageView == null) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		height = height == 0 ? getWindowHeight(context) : height;// 只算一次值
		// Height is the full window height and width scales with it: a 1920-pixel height with
		// proportion 0.5 gives a width of 960.
		layoutParams.width = (int) (height * proportion);
		layoutParams.height = height;

		imageView.setLayoutParams(layoutParams);

	}

	public static void setLinearLayoutParams(Context context,
			LinearLayout linearLayout) {
		if (context == null || linearLayout == null) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout
				.getLayoutParams();
		height = height == 0 ? getWindowHeight(context) : height;// 只算一次值
		// Only the width changes, to half the window height by integer division, so 1921 gives
		// 960.
		lp.width = height / 2;

		linearLayout.setLayoutParams(lp);
	}

	public static void setRelativeLayoutHeight(Context context,
			LinearLayout linearLayout, float scale) {
		if (context == null || linearLayout == null) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout
				.getLayoutParams();
		width = width == 0 ? getWindowWidth(context) : width;// 只算一次值
		// Only the height changes, to the window width over scale: 1080 with scale 1.5 gives 720.
		lp.height = (int) (width / scale);

		linearLayout.setLayoutParams(lp);
	}
}
