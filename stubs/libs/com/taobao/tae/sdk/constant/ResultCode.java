/*
 * Stand-in for the Taobao trade SDK's ResultCode: the codes a TradeProcessCallback's onFailure
 * gets.
 */
package com.taobao.tae.sdk.constant;

public enum ResultCode {

	/** The buyer left the item page without paying. */
	USER_CANCEL(10001, "交易取消"),
	/** The order was placed but its result could not be confirmed. */
	QUERY_ORDER_RESULT_EXCEPTION(10002, "查询订单结果异常");

	public final int code;
	public final String message;

	ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
