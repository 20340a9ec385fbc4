/*
 * Stand-in for the YouTui share SDK's WXEntryActivity, the screen a WeChat share returns to: a
 * plain Activity, as no share service is reached here.
 */
package cn.bidaround.ytcore.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {
}
