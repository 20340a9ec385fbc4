/*
 * Carries one product record as public fields, mirrored by getters and setters that read and write
 * those same fields directly, so both access styles see the same state. It is Serializable and has
 * no transient fields, so every field travels with it when serialized. The list adapter reads
 * goods_name, goods_img, is_taobao, price and the JSON text in prices. It does not read the
 * separate originalPrice, salePrice and cashReturn fields for the goods list. Fields never set
 * stay null, or 0 for the int fields.
 */
package com.velsalix.icloudzume.application.socialcontact.entity;

import java.io.Serializable;

/**
 * <p>
 * Title: Goods.java
 * </p>
 * <p>
 * Description: 商品实体类
 * </p>
 */
public class Goods implements Serializable {
	/**
	 * Plain price string that the goods list shows directly when is_taobao is anything other than
	 * "0".
	 */
	public String price;
	/**
	 * Kept as a string flag. The adapter calls equals on it against "0", so it must be set before
	 * a goods row is drawn.
	 */
	public String is_taobao;

	public String id;
	public String cat_id;
	public String taobao_mobile_url;
	public String taobao_pc_url;

	/** 商品供应商ID */
	public String brand_id;
	public String brand_name;
	/** 商品货号 */
	public String goods_sn;
	/** 商品名称 */
	public String goods_name;
	/**
	 * Relative image path; the adapter prefixes it with the image host before loading.
	 */
	public String goods_img;
	/** 商品是哪个版本 */
	public String version;
	/** 商品简单信息 */
	public String goods_brief;
	public String design_thumb;

	/** 原始商品ID 由于自己筛选的商品需要复制而产生很多不同的商品ID，所以我们需要用一个原始ID存储这几个不同的商品ID */
	public String original_goods_id;

	/** 商品是否新添加 */
	public String is_lastest;
	/** 拥有该商品的数量 */
	public int produceNum = 0;

	/** 商品是否来自自营商店 */
	public boolean is_show_gallery;

	/** 商品描述信息，包括价格等信息，不一定来自自营店，都是JSON格式的数据串 */
	public String prices;

	// ==================以下是作品实体的字段信息======================
	public String goods_id;
	public String goods_name_style;
	public String goods_thumb;
	public String original_img;
	public String gotprice;
	public String standard_design_thumb;
	public String web_design_thumb;
	/** 角度 0顺时针 1逆时针 */
	public int angle;
	
	/**
	 * These plain fields hold the same kinds of values as the keys inside prices, but they are set
	 * and read independently of that JSON string.
	 */
	public String originalPrice;
	public String salePrice;
	/**现金反馈*/
	public String cashReturn;
	public String publish_time;
	
	// ==================用于记录淘宝商品信息======================
	public String open_iid;
	public String title;
	public String pic_url;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Returns the raw string despite the is prefix, and null when it was never set.
	 */
	public String isIs_taobao() {
		return is_taobao;
	}

	public void setIs_taobao(String is_taobao) {
		this.is_taobao = is_taobao;
	}

	public String getStandard_design_thumb() {
		return standard_design_thumb;
	}

	public void setStandard_design_thumb(String standard_design_thumb) {
		this.standard_design_thumb = standard_design_thumb;
	}

	public String getWeb_design_thumb() {
		return web_design_thumb;
	}

	public void setWeb_design_thumb(String web_design_thumb) {
		this.web_design_thumb = web_design_thumb;
	}

	/**
	 * Returns the unparsed JSON text. Parsing is left to the caller, as the adapter does with
	 * JSONObject.
	 */
	public String getPrices() {
		return prices;
	}

	public void setPrices(String prices) {
		this.prices = prices;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public boolean isIs_show_gallery() {
		return is_show_gallery;
	}

	public void setIs_show_gallery(boolean is_show_gallery) {
		this.is_show_gallery = is_show_gallery;
	}

	public String getDesign_thumb() {
		return design_thumb;
	}

	public void setDesign_thumb(String design_thumb) {
		this.design_thumb = design_thumb;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOriginal_goods_id() {
		return original_goods_id;
	}

	public void setOriginal_goods_id(String original_goods_id) {
		this.original_goods_id = original_goods_id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIs_lastest() {
		return is_lastest;
	}

	public void setIs_lastest(String is_lastest) {
		this.is_lastest = is_lastest;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_name_style() {
		return goods_name_style;
	}

	public void setGoods_name_style(String goods_name_style) {
		this.goods_name_style = goods_name_style;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getGoods_brief() {
		return goods_brief;
	}

	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public int getProduceNum() {
		return produceNum;
	}

	/**
	 * Stores any int without checks, including zero or negative counts; the field starts at 0.
	 */
	public void setProduceNum(int produceNum) {
		this.produceNum = produceNum;
	}

	public String getTaobao_pc_url() {
		return taobao_pc_url;
	}

	public void setTaobao_pc_url(String taobao_pc_url) {
		this.taobao_pc_url = taobao_pc_url;
	}

	public String getTaobao_mobile_url() {
		return taobao_mobile_url;
	}

	public void setTaobao_mobile_url(String taobao_mobile_url) {
		this.taobao_mobile_url = taobao_mobile_url;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public int getAngle() {
		return angle;
	}

	/**
	 * No range check: values other than 0 and 1 are stored as given.
	 */
	public void setAngle(int angle) {
		this.angle = angle;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getCashReturn() {
		return cashReturn;
	}

	public void setCashReturn(String cashReturn) {
		this.cashReturn = cashReturn;
	}

	public String getOpen_iid() {
		return open_iid;
	}

	public void setOpen_iid(String open_iid) {
		this.open_iid = open_iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	/**
	 * gotprice is a separate field from price and prices; setting one leaves the others unchanged.
	 */
	public String getGotprice() {
		return gotprice;
	}

	public void setGotprice(String gotprice) {
		this.gotprice = gotprice;
	}
}
