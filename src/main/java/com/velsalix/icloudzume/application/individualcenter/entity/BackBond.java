package com.velsalix.icloudzume.application.individualcenter.entity;

/**
 * <p>
 * Description: 返现券，也用作提现记录
 * </p>
 */
public class BackBond {
	/** 返现券ID */
	public String cashReturnId;
	/** 商品名称 */
	public String goods_name;
	/** 商品图片 */
	public String goods_thumb;
	/** 金额（返现或提现） */
	public String amount;
	/** 返现码 */
	public String cash_code;
	/** 有效期开始、结束 */
	public String startTime;
	public String endTime;
	/** 门店名称 */
	public String name;
	/** 返现说明 */
	public String introduction;
	/** 返现状态 */
	public String return_status;
	/** 返现时间 */
	public String cashreturn_time;

	// ==================提现记录======================
	/** 流水号 */
	public String serial_no;
	/** 银行名称 */
	public String bank_name;
	/** 银行卡号 */
	public String bank_no;
	/** 提现时间 */
	public String extractTime;
	/** 审核状态 */
	public String value;
}
