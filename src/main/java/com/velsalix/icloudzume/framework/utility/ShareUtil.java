package com.velsalix.icloudzume.framework.utility;

import android.app.Activity;
import android.content.Intent;

/**
 * @ProductName: iCloudZUME
 * @Description: 分享设计方案、商品与话题
 */

public class ShareUtil {

	/** 各类分享的标题，按 type 取：0 设计方案，1 商品，2 话题 */
	private static final String[] TITLES = { "分享设计方案", "分享商品", "分享话题" };

	/**
	 * Opens the platform's share sheet with a plain-text message made of content and url. A plain
	 * text share cannot carry the picture, so imageUrl is not sent.
	 * 
	 * @param type
	 *            0 design scheme, 1 goods, 2 topic: picks the sheet's title
	 */
	public static void shareDesign(Activity activity, String content, String imageUrl, String url,
			int type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String title = type >= 0 && type < TITLES.length ? TITLES[type] : "分享";
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
