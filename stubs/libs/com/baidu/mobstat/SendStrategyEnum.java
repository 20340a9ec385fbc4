/*
 * Stand-in for the Baidu mobile statistics SDK's SendStrategyEnum: when logs would be sent. The
 * StatService stand-in sends nothing.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
