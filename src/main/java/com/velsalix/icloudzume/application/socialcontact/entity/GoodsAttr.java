package com.velsalix.icloudzume.application.socialcontact.entity;

/**
 * <p>
 * Description: 商品属性（名称、值）
 * </p>
 */
public class GoodsAttr {
	/** 属性名称 */
	public String attr_name;
	/** 属性值 */
	public String attr_value;
}
