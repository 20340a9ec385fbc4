/*
 * Keeps one process-wide stack of activities; the only operation is pushing one on top.
 */
package com.velsalix.icloudzume.framework.exception;

import android.app.Activity;

import java.util.Stack;

/**
 * @ProductName: iCloudZUME
 * @Description: 应用的 Activity 栈
 */

public class AppManager {

	private static AppManager instance;

	/**
	 * The stack holds strong references, so an activity pushed here stays reachable.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/** 单一实例 */
	public static synchronized AppManager getAppManager() {
		// Made lazily on the first call; synchronized keeps two threads from making two instances.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到栈顶 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
