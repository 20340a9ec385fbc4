/*
 * Stand-in for the Taobao trade SDK's TradeResult: the orders of a finished purchase.
 */
package com.taobao.tae.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class TradeResult {

	public List<Long> paySuccessOrders = new ArrayList<Long>();

	public List<Long> payFailedOrders = new ArrayList<Long>();
}
