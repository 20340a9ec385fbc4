/*
 * Formats today's date as text, with dashes for display or without them for folder names.
 */
package com.velsalix.icloudzume.framework.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ProductName: iCloudZUME
 * @Description: 当前日期的字符串
 */

public class DateUtil {

	/** 当前日期，如 2015-06-01 */
	public static String currentDateStr() {
		// Locale.CHINA keeps ASCII digits whatever the device locale; a new formatter each call
		// avoids sharing SimpleDateFormat across threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 当前日期，用作目录名，如 20150601 */
	public static String currentDateDirName() {
		// Eight digits with no separators, so folder names sort in date order.
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}
}
