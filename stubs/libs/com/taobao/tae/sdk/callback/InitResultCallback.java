/*
 * Stand-in for the Taobao trade SDK's InitResultCallback: how TaeSDK.asyncInit ends.
 */
package com.taobao.tae.sdk.callback;

public interface InitResultCallback {

	void onSuccess();

	void onFailure(int code, String msg);
}
