package com.velsalix.icloudzume.wxapi;

/**
 * @description 第三方分享专用的另加的 WXEntryActivity
 *
 */
public class WXEntryActivity extends cn.bidaround.ytcore.wxapi.WXEntryActivity{

}
