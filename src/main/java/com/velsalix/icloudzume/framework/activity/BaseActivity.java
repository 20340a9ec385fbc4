/*
 * Base class for the app's fragment-capable screens. onCreate hides the title bar, runs the
 * subclass's doCreate and then wires the back button. Because of that order, doCreate must set the
 * layout for btn_back to be found. Back clicks finish the activity, and every other click goes to
 * doClick. A bright-screen wake lock is held while the activity is in front. A "finish" broadcast,
 * which bottomNavigation sends before opening the home page, closes every activity that registered
 * for it. The class also offers a shared toast, a tracked progress dialog and download dialogs,
 * navigation helpers and Taobao item pages.
 */
package com.velsalix.icloudzume.framework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.CommunityMain;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.goods.GoodsMain;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.MainActivity;
import com.velsalix.icloudzume.application.schameeditor.NewSchame;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.exception.AppException;
import com.velsalix.icloudzume.framework.exception.AppManager;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.widget.DataUpdateDialog;
import com.velsalix.icloudzume.framework.widget.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	public Button backIB = null;
	/**
	 * Static, so one Toast is shared by every instance of every subclass. It is built with the
	 * context of whichever activity first calls showToast.
	 */
	static Toast toast;
	/**
	 * The receiver's filter copies this value when registerBoradcastReceiver runs, so any change
	 * must come before that call. onReceive compares against the current value.
	 */
	public String boradcast_action_name = "finish_activity";
	protected static final int FLAG = 0;
	/**
	 * Null means no lock is held. onResume, onPause and the finish receiver all rely on this.
	 */
	private PowerManager.WakeLock mWakeLock;
	/** 是否注册结束广播 */
	public boolean setBoradCast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A ZumeException from doCreate or initBasical is only logged. The activity stays open
		// with whatever doCreate managed to set up, and other exceptions are not caught.
		try {
			super.onCreate(savedInstanceState);
			// Android accepts window features only before content is added, which is why this runs
			// ahead of doCreate.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.doCreate(savedInstanceState);
			// Runs after doCreate because findViewById can only find btn_back once the layout is
			// set.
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
			// A ZumeException thrown by a subclass's click handling is printed and then dropped.
			try {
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
		// Later activities leave it unchanged.
		if (Configuration.getSysContext() == null) {
			Configuration.setSysContext(this);
		}
		// A new wake lock is taken here only when none is held. mWakeLock is set back to null by
		// onPause and by the finish broadcast receiver.
		if (mWakeLock == null) {
			this.wakeLock();
		}
		super.onResume();
		// Paired with StatService.onPause so the stats library can measure time spent on the page.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() { 
		super.onPause();
		StatService.onPause(this);
		// The screen is kept on only while this activity is in front; onResume takes it again.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Left empty, so framework or subclass calls to setTitle(CharSequence) change nothing.
	 */
	@Override
	public void setTitle(CharSequence title) {

	}

	public void setTitle() throws ZumeException {
	}

	/* 设置调试服务器 */
	public void setDebugServer() {
		// Every activity that calls exitExceptionHandler reapplies these StatService settings and
		// turns debug output and update test mode on.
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
			intent.setClass(BaseActivity.this, LoginActivity.class);
			intent.putExtra("to_page", "IndividualCenterActivity");
			startActivity(intent);
		} else {
			intent.setClass(BaseActivity.this, IndividualCenterActivity.class);
			startActivity(intent);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(this.boradcast_action_name);
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	public void unregisterBoradcastReceiver() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the exception is caught and logged. This makes the call harmless when setBoradCast was
		// false.
		try{
			this.unregisterReceiver(mBroadcastReceiver);
		}catch(Exception e){
			Log.i("unregisterBoradcastReceiver", "BoradcastReceiver no register");
		}
	}

	/**
	 * Order: join the finish broadcast if enabled, install the app-wide uncaught-exception
	 * handler, record the activity in AppManager, apply stats settings, then take the wake lock.
	 * If this runs before the first onResume, onResume finds mWakeLock set and does not take a
	 * second lock.
	 */
	public void exitExceptionHandler() {
		if (this.setBoradCast) {
			this.registerBoradcastReceiver();
		}
		// 设置捕获异常
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 将Activity 添加到App管理容器里面
		AppManager.getAppManager().addActivity(this);
		this.setDebugServer();
		this.wakeLock();
	}

	public void setFinishBoradCast(boolean setBoradCast) {
		this.setBoradCast = setBoradCast;
	}

	/**
	 * The lock is released and nulled before finish(), so the onPause that follows finds null and
	 * skips its own release.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(boradcast_action_name)) {
				if (mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
				finish();
			}
		}
	};

	public void wakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on at full brightness. acquire() has no timeout, so the lock lasts
		// until release() in onPause or the receiver.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
		mWakeLock.acquire();
	}

	public SharedPreferences getSharePreference() {
		// Both base classes use this one private file name, so their subclasses read and write the
		// same preferences.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"activity_preference", MODE_PRIVATE);
		return mySharedPreferences;
	}

	private LoadingDialog progressDialog;

	/** 更新页面数据的对话框 */
	private DataUpdateDialog updateDialog;

	public void showToast(String str) {

		// Reusing one Toast makes a new message replace the one on screen instead of queueing
		// behind it.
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
		// The reference is cleared only when the dialog was showing. A dialog already closed some
		// other way stays referenced until the next showProgressDialog overwrites it.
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
		// Each show method builds a new dialog and overwrites updateDialog, so dismissUpdateDialog
		// acts on the most recent one.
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
		// Same as showUpdateDialog, except the dialog is flagged as a design-scheme download and
		// carries that scheme's id.
		updateDialog.setDownLoadDesignSchame(true, designSchemeId);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}

	public void showDownLoadGoodsDialog(String content, String url,
			String fileName, DownloadFileCallback downloadFileCallback, String goodsId) {
		updateDialog = new DataUpdateDialog(this, R.style.dialog, url,
				fileName);
		updateDialog.setMessage(content);
		// Same as showUpdateDialog, except the dialog is flagged as a goods download and carries
		// the goods id.
		updateDialog.setDownLoadGoods(true, goodsId);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}
	
	public void showUpdateDialogWithoutUnzip(String content, String url,
			String fileName, DownloadFileCallback downloadFileCallback) {
		updateDialog = new DataUpdateDialog(this, R.style.dialog, url,
				fileName);
		updateDialog.setMessage(content);
		// Same as showUpdateDialog, except setDownZip(false) turns unzipping off.
		updateDialog.setDownZip(false);
		updateDialog.setDownLoadCallback(downloadFileCallback);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}

	/** 隐藏更新对话框 */
	public void dismissUpdateDialog() {
		if (updateDialog != null) {
			if (updateDialog.isShowing()) {
				updateDialog.dismiss();
				updateDialog = null;
			}
		}
	}

	public void bottomNavigation(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btn_tab_homepage:
			// Sends the finish broadcast to every registered activity with this action, including
			// this one if it registered, before MainActivity is started.
			this.sendBroadcast(new Intent(boradcast_action_name));
			intent.setClass(BaseActivity.this, MainActivity.class);
			this.startActivity(intent);
			break;
		case R.id.btn_tab_store:
			intent.setClass(BaseActivity.this, GoodsMain.class);
			// The extra's value matches its key, so GoodsMain can tell it was opened from the tab
			// bar.
			intent.putExtra("GoodsMainActivity", "GoodsMainActivity");
			this.startActivity(intent);
			break;
		case R.id.btn_tab_community:
			intent.setClass(BaseActivity.this, CommunityMain.class);
			this.startActivity(intent);
			break;
		// Goes through the login check in toIndividualCenterPage instead of opening the page
		// directly.
		case R.id.btn_tab_individualcenter:
			this.toIndividualCenterPage();
			break;
		case R.id.btn_tab_newdesign:
			intent.setClass(BaseActivity.this, NewSchame.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void makePhone(String phoneNum) {
		// ACTION_CALL places the call straight away instead of only opening the dialer. phoneNum
		// is appended to "tel:" unchanged.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		this.startActivity(intent);
	}

	public void showStroreOnMap(String storeAddress) {
		try {
			// Intent.getIntent may throw URISyntaxException, and startActivity throws when no app
			// handles the intent. Both land in the catch, which shows a toast and opens a web page
			// instead. storeAddress is inserted into the URI unencoded.
			Intent intent = Intent
					.getIntent("intent://map/geocoder?address="
							+ storeAddress
							+ "&src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			this.showToast("您须要安装Android百度地图");
			this.openUrl("http://shouji.baidu.com/soft/item?docid=7348742&from=web_alad_6");
		}
	}

	public void openUrl(String str) {

		Intent intent = new Intent();
		// Opens the URI in whatever app handles it. If no app does, startActivity throws and
		// nothing here catches it.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(str);
		intent.setData(content_url);
		this.startActivity(intent);

	}

	/**
	 * Uses the passed context, not this activity, both for the SDK call and for the result toasts.
	 */
	public void openTaobaoUrl(final Activity context, String goodsId) {
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();

		TradeProcessCallback tradeProcessCallback = new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				// 处理支付成功逻辑
				Toast.makeText(
						context,
						"支付成功" + tradeResult.paySuccessOrders + " fail:"
								+ tradeResult.payFailedOrders,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				// One result code gets its own message. Every other failure code is shown after a
				// generic cancelled message.
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
					Toast.makeText(context, "确认交易订单失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "交易取消" + code, Toast.LENGTH_SHORT)
							.show();
					// 交易失败
				}
			}
		};
		TaeSDK.showItemDetail(context, tradeProcessCallback,
				taeWebViewUiSettings, goodsId, 1, null);
	}
}
