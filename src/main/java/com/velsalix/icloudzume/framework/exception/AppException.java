package com.velsalix.icloudzume.framework.exception;

import android.util.Log;

/**
 * @ProductName: iCloudZUME
 * @Description: 应用的全局未捕获异常处理器：记录异常后交给原来的默认处理器
 */

public class AppException implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppException";

	private static AppException appExceptionHandler;

	/** 安装本处理器之前的默认处理器 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	private AppException(Thread.UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	/**
	 * Returns the one handler of the process. It is made on the first call and keeps the default
	 * handler of that moment, so installing it again from every activity does not chain it to
	 * itself.
	 */
	public static synchronized Thread.UncaughtExceptionHandler getAppExceptionHandler() {
		if (appExceptionHandler == null) {
			appExceptionHandler = new AppException(Thread.getDefaultUncaughtExceptionHandler());
		}
		return appExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
