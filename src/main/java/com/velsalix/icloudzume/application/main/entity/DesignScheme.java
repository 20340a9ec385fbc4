/*
 * Holds one design scheme as a flat record: every value is a public field, mostly strings, with a
 * plain getter and setter beside each, so callers may use either the field or the accessor.
 * NewSchame builds lists of it by handing DesignScheme.class to JSONHelper.parseCollection, and an
 * adapter displays them. Comments arrive as a raw JSON string in comment_list; the no-argument
 * setCommentsList parses that string into commentsList, so commentsList stays null or out of date
 * until that call runs after comment_list is filled. No setter checks or converts its argument.
 */
package com.velsalix.icloudzume.application.main.entity;

import com.velsalix.icloudzume.application.socialcontact.entity.Comment;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

/**
 *  design_scheme_id -- 设计方案ID
	brand_id  -- 所属品牌ID
	designer_id -- 设计师ID
	create_by	 -- 创建数据的用户ID  
	create_time -- 数据创建时间
	update_by -- 数据更新者的ID
	update_time -- 数据更新时间
	is_delete -- 数据是否有效
	version  	 -- 数据版本号
	publish_time -- 发布时间
	style_id  	 -- 风格ID
	name 		 -- 名称
	style		 -- 风格
	floor_ratio  -- 地板配比
	picture -- 方案预览图片路径
	original_scheme_id -- 原始方案ID
	prepublish_time  -- 预发布时间
	is_published -- 是否已经发布
	house_model_id -- 样板间ID
	is_model  -- 是否为样板房
	draft   -- 是否为草稿
	
	
 */

public class DesignScheme implements Serializable
{
	/**
	 * 名称   设计方案名称
	 */
	public String scheme_name;
	
	
	/**
	 * scheme_name and name are separate fields, and setting one leaves the other unchanged, so
	 * code reading a scheme's name must use the field its data source actually fills.
	 */
	public String getScheme_name()
	{
		return scheme_name;
	}

	public void setScheme_name(String scheme_name)
	{
		this.scheme_name = scheme_name;
	}

	/**
	 * 喜欢数量
	 */
	public String favorite_count;

	/**
	 * 评论数量
	 */
	public String comment_count;

	
	/**
	 * 我是否喜欢
	 */
	public int is_my_favorite;
	
	/**
	 * 保存数据是否是本地数据。
	 */
	public boolean is_local_data;
	
	/**
	 * 用户账号
	 */
	public String username;
	
	/**
	 * username and nickname are stored independently; like every String field here they read null
	 * until something sets them.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWeb_soft_picture() {
		return web_soft_picture;
	}

	public void setWeb_soft_picture(String web_soft_picture) {
		this.web_soft_picture = web_soft_picture;
	}

	/**
	 * os is a free-form string, and nothing here limits it to known values.
	 */
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * Boolean fields start as false, so is_model and the other flags read false until something
	 * sets them.
	 */
	public boolean isIs_model() {
		return is_model;
	}

	public void setIs_model(boolean is_model) {
		this.is_model = is_model;
	}

	/**
	 * 用户名
	 */
	public String nickname;
	/**
	 * 软装方案图片下载地址
	 */
	public String web_soft_picture;
	
	/**
	 * 设计方案下载 当前手机系统信息
	 */
	public String os;
	/**
	 * 是否为样板房
	 */
	public boolean is_model;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * 所属品牌ID
	 */
	public String brand_id;
	
	/**
	 * 设计方案id
	 */
	public String id;

	/**
	 * 设计方案id
	 */
	public String design_scheme_id;

	/**
	 * 设计方案图片
	 */
	public String picture;

	/**
	 * 设计师id
	 */
	public String designer_id;

	/**
	 * 修改时间
	 */
	public String update_time;

	/**
	 * 发布时间
	 */
	public String publish_time;

	/**
	 * 创建时间
	 */
	public String create_time;
	
	/**
	 * 是否是最新版本
	 */
	public boolean is_lastest;
	
	/**
	 * 风格iDi
	 */
	public String style_id;

	/**
	 * 预发布时间
	 */
	public String prepublish_time;

	/**
	 * 所属者归属
	 */
	public String schemeId;

	/**
	 * 创建人
	 */
	public String create_by;

	/**
	 * 是否删除
	 */
	public boolean is_delete;

	/**
	 * 修改人
	 */
	public String update_by;

	/**
	 * 版本号
	 */
	public int version;

	/**
	 * 风格
	 */
	public String style;

	/**
	 * 地板配比
	 */
	public String floor_ratio;

	/**
	 * 原始方案id
	 */
	public String original_scheme_id;
	
	/**
	 * 创建或更新方案名称
	 */
	public String name;
	
	/**
	 * 是否已经发布
	 */
	public boolean is_published;

	
	/**
	 * 样板间id
	 */
	public String house_model_id;
	
	/**
	 * 装饰注明的临时图片
	 */
	public String photo;
	
	/**
	 * 网络方案图片下载地址
	 */
	public String web_picture;
	
	/**
	 * 软装方案图片下载地址
	 */
	public String soft_picture;
	
	/**
	 * 是否草稿，false 不是草稿 ，true 是草稿 
	 */
	public boolean draft;
	/**
	 * 是否是认证的设计师，false 不是 ，true 是 
	 */
	public boolean is_authentication;
	
	/**
	 * 是否置顶
	 */
	public boolean is_ontop;
	
	/**
	 * 简介 
	 */
	public String intro;

	 /**
	   * 设计师分享方案时间
	   */
	  public String designer_share_time;

	  /**
	   * 封面是否折叠
	   */
	  public boolean is_packup;

	        /**
	   * 评论
	   */
	  public String comment_list;


	  /**
	   * Parsed form of comment_list; it is not kept in step with that string automatically and
	   * stays null until set, for example by the no-argument setCommentsList.
	   */
	  public List<Comment> commentsList;

	  public List<Comment> getCommentsList() {
	    return commentsList;
	  }

	  /**
	   * Replaces the parsed list directly without touching comment_list, so afterwards the string
	   * and the list can disagree.
	   */
	  public void setCommentsList(List<Comment> commentsList) {
	    this.commentsList = commentsList;
	  }

	  /**
	   * Rebuilds commentsList from comment_list: the string first passes through
	   * StringUtil.parseObject2String, then JSONHelper.parseCollection is asked for a List whose
	   * elements are Comment. Each call replaces the previous list. Malformed JSON surfaces as
	   * JSONException, and commentsList then keeps its old value, because the assignment happens
	   * only after parsing returns.
	   */
	  public void setCommentsList() throws JSONException {
	    // The element type depends on passing Comment.class here.
	    this.commentsList = JSONHelper.parseCollection(
	        StringUtil.parseObject2String(this.comment_list), List.class,
	        Comment.class);
	  }

	  public String getComment_list() {
	    return comment_list;
	  }

	  /**
	   * Stores the raw text only and does not reparse; call setCommentsList() afterwards when
	   * commentsList must match the new string.
	   */
	  public void setComment_list(String comment_list) {
	    this.comment_list = comment_list;
	  }
	  public boolean isIs_packup() {
	    return is_packup;
	  }

	  public void setIs_packup(boolean is_packup) {
	    this.is_packup = is_packup;
	  }


	  /**
	   * designer_share_time, like the other time fields, is kept as a string and never parsed
	   * here, so ordering or comparing times is left to the caller.
	   */
	  public String getDesigner_share_time() {
	    return designer_share_time;
	  }

	  public void setDesigner_share_time(String designer_share_time) {
	    this.designer_share_time = designer_share_time;
	  }


	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * 是否置顶
	 */
	public boolean isIs_ontop() {
		return is_ontop;
	}

	public void setIs_ontop(boolean is_ontop) {
		this.is_ontop = is_ontop;
	}

	public boolean isIs_authentication() {
		return is_authentication;
	}

	public void setIs_authentication(boolean is_authentication) {
		this.is_authentication = is_authentication;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public String getWeb_picture() {
		return web_picture;
	}

	public void setWeb_picture(String web_picture) {
		this.web_picture = web_picture;
	}

	public String getSoft_picture() {
		return soft_picture;
	}

	public void setSoft_picture(String soft_picture) {
		this.soft_picture = soft_picture;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getHouse_model_id() {
		return house_model_id;
	}

	public void setHouse_model_id(String house_model_id) {
		this.house_model_id = house_model_id;
	}

	public boolean isIs_published() {
		return is_published;
	}

	public void setIs_published(boolean is_published) {
		this.is_published = is_published;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginal_scheme_id() {
		return original_scheme_id;
	}

	public void setOriginal_scheme_id(String original_scheme_id) {
		this.original_scheme_id = original_scheme_id;
	}

	public String getFloor_ratio() {
		return floor_ratio;
	}

	public void setFloor_ratio(String floor_ratio) {
		this.floor_ratio = floor_ratio;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * id, design_scheme_id and schemeId are three independent fields. No accessor copies one into
	 * another, and NewSchame reads only design_scheme_id.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * version is a primitive int, so an unset value reads as 0 rather than null, unlike the string
	 * fields.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUpdate_by() {
		return update_by;
	}

	public void setUpdate_by(String update_by) {
		this.update_by = update_by;
	}

	public boolean isIs_delete() {
		return is_delete;
	}

	public void setIs_delete(boolean is_delete) {
		this.is_delete = is_delete;
	}

	public String getCreate_by() {
		return create_by;
	}

	public void setCreate_by(String create_by) {
		this.create_by = create_by;
	}

	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	public String getPrepublish_time() {
		return prepublish_time;
	}

	public void setPrepublish_time(String prepublish_time) {
		this.prepublish_time = prepublish_time;
	}

	public String getStyle_id() {
		return style_id;
	}

	public void setStyle_id(String style_id) {
		this.style_id = style_id;
	}

	public boolean isIs_lastest() {
		return is_lastest;
	}

	public void setIs_lastest(boolean is_lastest) {
		this.is_lastest = is_lastest;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getDesigner_id() {
		return designer_id;
	}

	public void setDesigner_id(String designer_id) {
		this.designer_id = designer_id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * NewSchame uses this value both as the download id and to build the local zip path. A null
	 * here would put the text null into that path, so it must be set before a scheme is opened.
	 */
	public String getDesign_scheme_id() {
		return design_scheme_id;
	}

	public void setDesign_scheme_id(String design_scheme_id) {
		this.design_scheme_id = design_scheme_id;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	/**
	 * is_my_favorite is an int, not a boolean, and nothing here maps its values, so callers
	 * compare the number themselves.
	 */
	public int getIs_my_favorite() {
		return is_my_favorite;
	}

	public void setIs_my_favorite(int is_my_favorite) {
		this.is_my_favorite = is_my_favorite;
	}

	/**
	 * favorite_count and comment_count are strings, so any arithmetic needs parsing first and
	 * fails on empty or non-numeric text.
	 */
	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * Starts as false and is changed only by callers; nothing here derives it from other fields.
	 */
	public boolean isIs_local_data() {
		return is_local_data;
	}

	public void setIs_local_data(boolean is_local_data) {
		this.is_local_data = is_local_data;
	}
}
