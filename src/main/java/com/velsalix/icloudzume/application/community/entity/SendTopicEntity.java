package com.velsalix.icloudzume.application.community.entity;

/**
 * <p>
 * Description: 发布话题时写入 user_topic.json 的内容
 * </p>
 */
public class SendTopicEntity {
	/** 话题ID（也是图片文件夹名） */
	public String topicId;
	/** 标题 */
	public String title;
	/** 内容 */
	public String content;
	/** 栏目编码 */
	public String infoCode;
}
