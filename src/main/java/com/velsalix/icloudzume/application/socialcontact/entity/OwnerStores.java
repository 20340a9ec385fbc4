package com.velsalix.icloudzume.application.socialcontact.entity;

import java.io.Serializable;

/**
 * <p>
 * Description: 专卖店，列表作为 intent 参数传给 ShowSchameActivity，所以可序列化
 * </p>
 */
public class OwnerStores implements Serializable {
	/** 门店ID */
	public String id;
	/** 返现ID */
	public String cash_id;
	/** 门店名称 */
	public String name;
	/** 地址 */
	public String addr;
	/** 电话 */
	public String tel;
	/** 售价 */
	public String salePrice;
	/** 返现金额 */
	public String cashReturn;
}
