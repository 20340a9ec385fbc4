package com.velsalix.icloudzume.framework.exception;

/**
 * @ProductName: iCloudZUME
 */

public class DBException extends Exception{

	private static final long serialVersionUID = 1L;
	private String details;
	
	/**
	 * Constructs a <code>DBException</code> object with its details property.
	 * @param errorDetails A detailed string message.
	 */
	public DBException(String errorDetails) {
		details = errorDetails;
	}
	
	/**
	 * Constructs a <code>DBException</code> object with its details property.
	 * @param errorDetails A detailed string message.
	 * @param e The underlying exception (not retained).
	 */
	public DBException(String errorDetails, Exception e) {
		// The passed exception is dropped, so only errorDetails reaches callers, and getCause() on
		// this exception stays null.
		details = errorDetails;
	}
	
	/**
	 * Returns the SQL exception details string.
	 * @return A string message.
	 */
	public String getDBExceptionDetails() {
		return this.details;
	}
}
