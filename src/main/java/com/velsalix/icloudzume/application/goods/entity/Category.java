package com.velsalix.icloudzume.application.goods.entity;

import java.util.List;

/**
 * <p>
 * Description: 商品品类实体类
 * </p>
 */
public class Category {
	/** 品类ID */
	public String cat_id;
	/** 品类名称 */
	public String cat_name;
	/** 品类图片路径 */
	public String url;
	/** 子品类简介，JSON 数组文本 */
	public String cat_intro;
	/** 子品类，JSON 数组文本 */
	public String list;
	/** 由 list 解析出的子品类 */
	public List<Category> categorysList;

	public Category() {
	}

	/**
	 * 只有名称的品类，如 "全部"、"更多"。
	 */
	public Category(String cat_name) {
		this.cat_name = cat_name;
	}
}
