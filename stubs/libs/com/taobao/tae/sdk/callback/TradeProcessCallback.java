/*
 * Stand-in for the Taobao trade SDK's TradeProcessCallback: how a purchase begun with
 * TaeSDK.showItemDetail ends.
 */
package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.TradeResult;

public interface TradeProcessCallback {

	void onPaySuccess(TradeResult tradeResult);

	void onFailure(int code, String msg);
}
