/*
 * Base class for plain, non-fragment activities. It follows the same onCreate order as
 * BaseActivity: title bar removed, doCreate, then back-button wiring, with back clicks finishing
 * and other clicks going to doClick. It adds no wake lock. Its exitExceptionHandler installs the
 * crash handler, records the activity in AppManager and applies stats settings, but does not join
 * the finish broadcast. A subclass that wants to be closed by that broadcast must call
 * registerBoradcastReceiver itself. Toast, preferences and dialog helpers work as in BaseActivity,
 * plus getEditor.
 */
package com.velsalix.icloudzume.framework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.exception.AppException;
import com.velsalix.icloudzume.framework.exception.AppManager;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.widget.DataUpdateDialog;
import com.velsalix.icloudzume.framework.widget.LoadingDialog;

public abstract class BaseNoFragmentActivity extends Activity implements
		View.OnClickListener {
	public Button backIB = null;
	/**
	 * A separate static Toast from BaseActivity's, shared only by subclasses of this class.
	 */
	static Toast toast;
	public String boradcast_action_name = "finish_activity";
	protected static final int FLAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A ZumeException from doCreate or initBasical is only logged, so the activity stays open.
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.doCreate(savedInstanceState);
			// After doCreate, so the layout exists when btn_back is looked up.
			this.initBasical();
		} catch (ZumeException e) {
			Log.d("BaseActivity", e.toString());
		}
	}

	protected void initBasical() throws ZumeException {
		// Null when the layout has no btn_back, and then no listener is attached.
		backIB = (Button) this.findViewById(R.id.btn_back);
		if (backIB != null) {
			backIB.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			try {
				// A ZumeException from doClick is printed and dropped.
				this.doClick(v);
			} catch (ZumeException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Only the first activity resumed while no context is stored becomes the global context.
		if (Configuration.getSysContext() == null) {
			Configuration.setSysContext(this);
		}
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		// Only the stats pause is reported here. This class holds no wake lock to release.
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Empty, so title changes are ignored.
	 */
	@Override
	public void setTitle(CharSequence title) {

	}

	public void setTitle() throws ZumeException {
	}

	/* 设置调试服务器 */
	public void setDebugServer() {
		// Reapplies the StatService settings and turns debug output and update test mode on, each
		// time exitExceptionHandler runs.
		StatService.setAppChannel(this, "testmarket", true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
				false);
		StatService.setDebugOn(true);

		StatUpdateAgent.setTestMode();
	}

	public abstract void doCreate(Bundle savedInstanceState)
			throws ZumeException;

	public abstract void doClick(View v) throws ZumeException;

	public void toIndividualCenterPage() {
		Intent intent = new Intent();
		// When the user is not logged in, the login screen gets a "to_page" extra naming the page
		// the user was heading for.
		if (!Configuration.getIsLogin()) {
			intent.setClass(BaseNoFragmentActivity.this, LoginActivity.class);
			intent.putExtra("to_page", "IndividualCenterActivity");
			startActivity(intent);
		} else {
			intent.setClass(BaseNoFragmentActivity.this, IndividualCenterActivity.class);
			startActivity(intent);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The filter takes boradcast_action_name as it stands at this call.
		myIntentFilter.addAction(this.boradcast_action_name);
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	public void unregisterBoradcastReceiver() {
		// Not wrapped in a try, so the IllegalArgumentException for a receiver that was never
		// registered reaches the caller.
		this.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Unlike BaseActivity's version, this neither registers the finish receiver nor takes a wake
	 * lock.
	 */
	public void exitExceptionHandler() {
		// 设置捕获异常
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 将Activity 添加到App管理容器里面
		AppManager.getAppManager().addActivity(this);
		this.setDebugServer();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Finishes directly, since this class holds no wake lock.
			if (action.equals(boradcast_action_name)) {
				finish();
			}
		}
	};

	public SharedPreferences getSharePreference() {
		// Same file name as BaseActivity, so both families share these preferences.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"activity_preference", MODE_PRIVATE);
		return mySharedPreferences;
	}

	public SharedPreferences.Editor getEditor() {
		// Each call returns a new editor. Its changes are saved only after commit() or apply().
		SharedPreferences sp = getSharePreference();
		return sp.edit();
	}

	private LoadingDialog progressDialog;

	/** 更新页面数据的对话框 */
	private DataUpdateDialog updateDialog;

	public void showToast(String str) {

		// Reusing one Toast makes a new message replace the one on screen instead of queueing.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		toast.setText(str);
		toast.show();
	}

	public void showProgressDialog(String title, String content) {

	}

	public void showProgressDialog(String content) {
		// A dialog still showing is closed first, so that dismissDialog can close the new one.
		dismissDialog();
		progressDialog = new LoadingDialog(this, R.style.dialog);
		progressDialog.setMessage(content);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** 隐藏进度对话框 */
	public void dismissDialog() {
		// The reference is cleared only when the dialog was still showing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/** 显示更新对话框 */
	public void showUpdateDialog(String content, String url,
			String fileName, DownloadFileCallback downloadFileCallback) {
		// Each show method overwrites updateDialog, so dismissUpdateDialog acts on the most recent
		// dialog.
		updateDialog = new DataUpdateDialog(this, R.style.dialog, url,
				fileName);
		updateDialog.setMessage(content);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}

	public void showDownLoadDesignSchemeDialog(String content, String url,
			String fileName, DownloadFileCallback downloadFileCallback,
			String designSchemeId) {
		updateDialog = new DataUpdateDialog(this, R.style.dialog, url,
				fileName);
		updateDialog.setMessage(content);
		// Same as showUpdateDialog, plus the design-scheme flag and id.
		updateDialog.setDownLoadDesignSchame(true, designSchemeId);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}

	public void showUpdateDialogWithoutUnzip(String content, String url,
			String fileName, DownloadFileCallback downloadFileCallback) {
		updateDialog = new DataUpdateDialog(this, R.style.dialog, url,
				fileName);
		updateDialog.setMessage(content);
		// Same as showUpdateDialog, except unzipping is turned off.
		updateDialog.setDownZip(false);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}

	/** 隐藏更新对话框 */
	public void dismissUpdateDialog() {
		// Like dismissDialog, the reference is cleared only when the dialog was showing.
		if (updateDialog != null) {
			if (updateDialog.isShowing()) {
				updateDialog.dismiss();
				updateDialog = null;
			}
		}
	}

}
