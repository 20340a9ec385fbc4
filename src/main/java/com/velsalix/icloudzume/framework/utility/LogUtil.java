/*
 * Sends info-level messages to the Android log under the given tag.
 */
package com.velsalix.icloudzume.framework.utility;

import android.util.Log;

/**
 * @ProductName: iCloudZUME
 * @Description: 日志输出
 */

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
