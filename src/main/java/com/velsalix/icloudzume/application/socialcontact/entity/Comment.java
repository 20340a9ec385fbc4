/*
 * Carries one comment, either on a scheme or topic or in the user's own comment list; it is
 * Serializable so that DesignScheme can take it along inside an intent.
 */
package com.velsalix.icloudzume.application.socialcontact.entity;

import java.io.Serializable;

/**
 * <p>
 * Description: 评论实体类，DesignScheme 带着它放进 intent，所以可序列化
 * </p>
 */
public class Comment implements Serializable {
	/** 评论ID */
	public String comment_id;
	/** 评论者ID */
	public String user_id;
	/** 评论者昵称 */
	public String nickname;
	/** 评论者头像 */
	public String photo;
	/** 评论内容 */
	public String content;
	/** 评论时间 */
	public String comment_time;
	/** 被评论对象的标题（我的评论） */
	public String title;
	/** 方案、话题图片（我的评论） */
	public String web_picture;
	/** 商品图片（我的评论） */
	public String goods_img;

	/**
	 * Each getter returns its public field as it is, so it gives null for any field never set;
	 * title, web_picture and goods_img are set only for the user's own comments.
	 */
	public String getComment_id() {
		return comment_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getContent() {
		return content;
	}

	public String getComment_time() {
		return comment_time;
	}

	public String getTitle() {
		return title;
	}

	public String getWeb_picture() {
		return web_picture;
	}

	public String getGoods_img() {
		return goods_img;
	}
}
