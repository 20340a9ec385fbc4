/*
 * Stand-in for the Taobao trade SDK's TaeWebViewUiSettings: the look of the item page. The
 * TaeSDK stand-in shows no page, so there is nothing to set.
 */
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
