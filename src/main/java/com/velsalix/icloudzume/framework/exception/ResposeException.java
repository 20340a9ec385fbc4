package com.velsalix.icloudzume.framework.exception;

/**
 * @ProductName: iCloudZUME
 * @Description: Response异常
 */

public class ResposeException extends ZumeException {

	private static final long serialVersionUID = 6928908300774537820L;

	public ResposeException(String cause) {
		super(cause);
	}

	public ResposeException(int code) {
		doOperateCode(code);
	}
	
	/**
	 * Known codes always replace any message given. For other codes, a non-empty message is kept,
	 * and a null or empty one falls back to the generic text.
	 */
	private void doOperateCode( int code){
		switch(code){
		case 10001:
			this.cause = "系统错误";
			break;
		case 10002:
			this.cause = "服务暂停";
			break;
		case 10010:
			this.cause = "任务超时";
			break;
		case 10013:
			this.cause = "不合法的用户";
			break;
		default:
			if(this.cause == null||"".equals(this.cause)){
				this.cause = "服务或本地用户非法";
			}
		}
	}

	public ResposeException(int code, String msg) {
		// This must be set before doOperateCode runs, so that the default branch can keep it.
		this.cause = msg;
		doOperateCode(code);
	}

	/**
	 * Returns the string message of this exception including given detail
	 * message when application throws it.
	 * 
	 * @return A string message if any set.
	 */
	public String getErrorMessage() {
		return cause;
	}
}
