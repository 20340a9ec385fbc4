/*
 * Holds application-wide state for the Android app. On creation it stores itself as the shared
 * context, hands itself to Configuration and starts TaeSDK's asynchronous init. Both user getters
 * return a new empty User while nothing is set, so callers never get null. A change made to that
 * fresh object is not kept, because it is never stored.
 */
package com.velsalix.icloudzume;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.entity.User;

/**
 * 
 * 类名：  MainApp.java
 * 描述：  保存可全局访问的application级别变量
 *
 */
public class MainApp extends Application {
	/**
	 * Current login user. Read it through getCurrentUser, which never hands out null.
	 */
	private User user;
	
	/**
	 * Kept apart from the login user. Its getter makes the same empty-User substitution.
	 */
	private User individualCenterUser = null;
	private Context ct;
	/**
	 * Unlike the user getters, getUserInfobitmap returns null until a bitmap is set.
	 */
	private Bitmap userInfobitmap = null;
	@Override
	public void onCreate() {
		super.onCreate();
		ct = this;
		Configuration.setSysContext(this);
		initTaeSdk();
	}

	private void initTaeSdk () {
		// asyncInit returns before init finishes, and both callbacks only log, so nothing here
		// waits for or reacts to the result.
		TaeSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
				Log.i("initTaeSdk", "success");
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.i("initTaeSdk", "fail");
			}
		});
	}
	public User getCurrentUser() {
		// While no user is set, each call builds a different new User, so two calls never return
		// the same object.
		return user==null?new User():user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Context getCt() {
		return ct;
	}
	public void setCt(Context ct) {
		this.ct = ct;
	}
	public User getIndividualCenterUser() {
		return individualCenterUser==null?new User():individualCenterUser;
	}
	public void setIndividualCenterUser(User individualCenterUser) {
		this.individualCenterUser = individualCenterUser;
	}
	public Bitmap getUserInfobitmap() {
		return userInfobitmap;
	}
	public void setUserInfobitmap(Bitmap userInfobitmap) {
		this.userInfobitmap = userInfobitmap;
	}
	
}
