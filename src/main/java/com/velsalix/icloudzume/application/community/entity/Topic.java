package com.velsalix.icloudzume.application.community.entity;

/**
 * <p>
 * Description: 话题实体类，也用作话题栏目（value、info_code）
 * </p>
 */
public class Topic {
	/** 话题ID */
	public String topic_id;
	/** 栏目名称 */
	public String value;
	/** 栏目编码 */
	public String info_code;
	/** 发布者ID */
	public String user_id;
	/** 发布者昵称 */
	public String nickname;
	/** 发布者头像 */
	public String photo;
	/** 标题 */
	public String title;
	/** 内容（HTML） */
	public String content;
	/** 发布时间 */
	public String topic_time;
	/** 评论数量 */
	public String comment_count;
	/** 收藏数量 */
	public String favorite_count;
	/** 话题图片路径，JSON 数组文本 */
	public String topic_image_path;
	/** 是否精品 */
	public boolean is_quality;
	/** 发布者是否认证设计师 */
	public boolean is_authentication;
	/** 我是否关注了发布者，"1" 已关注 */
	public String is_my_attention;
	/** 我是否收藏，非0为已收藏 */
	public int is_my_favorite;

	public String getComment_count() {
		return comment_count;
	}

	public String getFavorite_count() {
		return favorite_count;
	}
}
