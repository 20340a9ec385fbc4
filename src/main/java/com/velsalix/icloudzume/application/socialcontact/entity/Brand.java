package com.velsalix.icloudzume.application.socialcontact.entity;

/**
 * <p>
 * Description: 品牌实体类
 * </p>
 */
public class Brand {
	/** 品牌ID */
	public String id;
	/** 品牌名称 */
	public String name;
	/** 品牌标志图片 */
	public String logo;
	/** 品牌简介 */
	public String description;
	/** 商品数量 */
	public String goods_count;
	/** 门店数量 */
	public String store_count;

	public Brand() {
	}

	/**
	 * 只有名称的品牌，如 "全部"。
	 */
	public Brand(String name) {
		this.name = name;
	}
}
