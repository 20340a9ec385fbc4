/*
 * Stand-in for the Baidu update SDK's StatUpdateAgent: no update service is reached here, so it
 * does nothing.
 */
package com.baidu.kirin;

public class StatUpdateAgent {

	public static void setTestMode() {
	}
}
