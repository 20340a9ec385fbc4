/*
 * Two-string holder, a brief text plus an alt, whose public fields and accessors read and write
 * the same values.
 */
package com.velsalix.icloudzume.application.socialcontact.entity;

/**  
 * <p>Title: GoodsBrief.java</p>  
 * <p>Description: 用作DesignCase解析</p>
 */

public class GoodsBrief {
	public  String goods_brief;
	public  String alt;
	public String getGoods_brief() {
		return goods_brief;
	}
	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}
	public String getAlt() {
		return alt;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
}
