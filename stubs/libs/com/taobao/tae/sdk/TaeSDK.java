/*
 * Stand-in for the Taobao trade SDK's TaeSDK. Init always succeeds. Billing is not available
 * here: showItemDetail never pays and always answers that the trade was cancelled.
 */
package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class TaeSDK {

	/**
	 * Reports onSuccess on the main looper.
	 */
	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/**
	 * Would show item itemId for purchase. Here nothing is bought: onFailure gets
	 * ResultCode.USER_CANCEL on the main looper.
	 */
	public static void showItemDetail(Activity activity, final TradeProcessCallback callback,
			TaeWebViewUiSettings settings, String itemId, int itemType, Map<String, String> exParams) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.message);
			}
		});
	}
}
