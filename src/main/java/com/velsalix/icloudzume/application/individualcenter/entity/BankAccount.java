package com.velsalix.icloudzume.application.individualcenter.entity;

/**
 * <p>
 * Description: 提现银行账户
 * </p>
 */
public class BankAccount {
	/** 账户ID，提现时作为 bankId 提交 */
	public String band_id;
	/** 银行名称 */
	public String bank_name;
	/** 银行卡号 */
	public String bank_no;
	/** 开户人 */
	public String bank_user;
	/** 用户昵称 */
	public String nickname;
}
