package com.velsalix.icloudzume.application.main.entity;

import com.velsalix.icloudzume.application.individualcenter.entity.CityAToZ;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户实体类。登录返回的 authInfo 用 nickName，其他接口的用户信息用 nickname；
 * 自己的信息用 userId，关注/粉丝列表用 user_id，所以两种写法都保留。
 */
public class User implements Serializable {
	/** 会话ID */
	public String sessionId;
	/** 昵称（用户信息、关注列表） */
	public String nickname;
	/** 昵称（登录返回的 authInfo） */
	public String nickName;
	/** 头像路径 */
	public String photo;
	public String email;
	public String mobile;
	public String qq;
	/** 个人简介 */
	public String introduce;
	/** 公司名称 */
	public String corporationName;
	/** 公司电话 */
	public String corporationPhone;
	/** 公司简介 */
	public String corporationIntroduce;
	/** 用户ID */
	public String userId;
	/** 用户ID（关注/粉丝列表） */
	public String user_id;
	/** 真实姓名（认证设计师） */
	public String real_name;
	/** 所在城市编码 */
	public String cityCode;
	/** 所在地 */
	public String location;
	/** 最后在线时间 */
	public String last_time;
	/**
	 * 邮箱、电话、QQ 是否保密，"true" 或 "false"。UserInfoActivity 不判空就比较，所以默认 "false"。
	 */
	public String isEmailSecrecy = "false";
	public String isPhoneSecrecy = "false";
	public String isQqSecrecy = "false";
	/** 是否已关注（关注/粉丝列表），"1" 已关注 */
	public String is_attention;
	/** 我是否关注了该用户，"1" 已关注 */
	public String is_my_attention;
	/** 是否认证设计师 */
	public boolean is_authentication;
	/** 城市列表缓存（按字母分组） */
	public ArrayList<CityAToZ> cityAToZList;

	public boolean isIs_authentication() {
		return is_authentication;
	}
}
