/*
 * Stand-in for the YouTui share SDK's YtTemplate: no share service is reached here, so init and
 * release do nothing.
 */
package cn.bidaround.youtui_template;

import android.app.Activity;

public class YtTemplate {

	public static void init(Activity activity) {
	}

	public static void release(Activity activity) {
	}
}
