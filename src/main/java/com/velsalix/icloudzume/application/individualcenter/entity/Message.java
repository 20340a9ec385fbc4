package com.velsalix.icloudzume.application.individualcenter.entity;

import java.io.Serializable;

/**
 * <p>
 * Description: 站内信，MessageDetails 从 intent 取得，所以可序列化
 * </p>
 */
public class Message implements Serializable {
	/** 信息ID */
	public String msg_id;
	/** 对方昵称 */
	public String nickname;
	/** 主题 */
	public String subject;
	/** 内容 */
	public String content;
	/** 发送时间 */
	public String send_message_time;
	/** 是否已读 */
	public boolean is_read;
	/** 发送者ID */
	public String send_user_id;
	/** 接收者ID */
	public String receive_user_id;
}
