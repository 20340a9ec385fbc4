/*
 * Checked exception whose message is also kept in the field cause.
 */
package com.velsalix.icloudzume.framework.exception;

/**
 * @ProductName: iCloudZUME
 * @Description: 应用的受检异常，doCreate/doClick 声明抛出它
 */

public class ZumeException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 异常说明；子类（如 ResposeException）按错误码直接改写它 */
	protected String cause;

	/**
	 * Here cause stays null.
	 */
	public ZumeException() {
		super();
	}

	public ZumeException(String cause) {
		super(cause);
		this.cause = cause;
	}
}
