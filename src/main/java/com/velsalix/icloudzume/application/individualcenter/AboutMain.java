/*
 * Settings screen offering a version check, feedback, an about link and cache clearing. The
 * version check posts the current version name to the checkAppUpdate endpoint; when the reply
 * reports success and an update, a dialog offers the download, whose URL is saved in
 * apkDownLoadUrl and passed with downApkCallback to showUpdateDialogWithoutUnzip. That callback
 * only posts a message code to handler, which installs the APK or opens a retry dialog that
 * downloads the saved URL again. Feedback and cache clearing run on their own, each with its own
 * dialog.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.database.DataCleanManager;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.FileUtils;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.FeedbackDialog;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;
import com.velsalix.icloudzume.framework.widget.SimpleDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMain extends BaseActivity {
	// 关于main
	private TextView tv_version_update;
	/**
	 * Set only when the user accepts the update dialog; the retry dialog reads it again, so a
	 * failed download retries the same URL.
	 */
	private String apkDownLoadUrl; // apk下载路径
	//用于下载更新apk
	private final int downloadApkSuccess=3;
	private final int downloadApkError=4;


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Created with no looper argument while the activity is built, so these cases run on the
		// main thread whatever thread the download callback used.
		public void handleMessage(Message msg) {
			switch(msg.what){
				case downloadApkSuccess:
					FileUtils.installApk(AboutMain.this);
					break;
				case downloadApkError:
					new SimpleDialog(AboutMain.this, R.style.MyDialog,
							getString(R.string.user_version_update),
							getString(R.string.download_fail_is_go_on),
							getString(R.string.update_right_now),
							getString(R.string.update_later)) {

						@Override
						public void onPositiveClick() {
							downLoadLastVersionApk(apkDownLoadUrl); // 请求apk数据
							this.cancel();
						}

						@Override
						public void onNegativeClick() {
							this.cancel();
						}

					}.show();
					break;
				default:
					break;
			}
		};
	};

	//apk下载回调函数
	DownloadFileCallback downApkCallback= new DownloadFileCallback(){

		// Both callbacks only forward a message code, leaving all UI work to handler.
		public void downloadSuccess(Object obj) {
			handler.sendEmptyMessage(downloadApkSuccess);
		}

		public void downloadError(Exception e,String msg) {
			handler.sendEmptyMessage(downloadApkError);
		}
	};


	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.setting_about_main_layout);
		exitExceptionHandler();
		initView();

	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");

		tv_version_update = (TextView) findViewById(R.id.tv_version_update);
		// Shows the update label followed by the version in full-width brackets.
		tv_version_update.setText(getString(R.string.user_version_update) + "（"
				+ StringUtil.getVersion(this) + "）");
	}

	public void onClick_versionUpdate(View view) {

		// Without a network only a toast appears and no request is sent.
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog(getString(R.string.check_app_version));
			AjaxParams params = new AjaxParams();
			// The request carries getVersionName, while the label shows getVersion.
			params.put("clientCurrentVersion", StringUtil.getVersionName(this));
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "ipad/checkAppUpdate"), params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						// The progress dialog is closed before parsing, so a JSON error cannot
						// leave it open.
						dismissDialog();
						final JSONObject obj = new JSONObject(result);
						// When success is false, neither a dialog nor a toast appears.
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							if (StringUtil.parseJson2Boolean(obj, "hasUpdate")) {
								new SimpleDialog(AboutMain.this, R.style.MyDialog,
										getString(R.string.user_version_update),
										StringUtil.parseJson2String(obj, "updateMsg"),
											getString(R.string.update_right_now),
											getString(R.string.update_later)) {

										@Override
										public void onPositiveClick() {
											try {
												// The URL is read only after the user accepts and is
												// kept in the field for the retry path.
												apkDownLoadUrl = StringUtil
														.parseJson2String(obj, "url");
												downLoadLastVersionApk(apkDownLoadUrl); // 请求apk数据
												} catch (JSONException e) {
												e.printStackTrace();
												showToast(getString(
														R.string.json_error));
											}
											// The dialog closes whether the download started or
											// the URL could not be read.
											this.cancel();
								}

										@Override
										public void onNegativeClick() {
											this.cancel();
										}

								}.show();
							} else {
								showToast(getString(R.string.toast_is_last_version));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The server's message is preferred; an empty one falls back to the generic
					// connection failure text.
					showToast(StringUtil.isEmptyString(strMsg)?
							getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
				}
			});
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	/**
	 * 提交意见反馈
	 */

	public void onClick_submitFeedback(View view) {
		// On confirm, the phone and comment are passed with the sendUserFeedback path to an
		// anonymous MyFinalHttp whose do* overrides handle the reply.
		FeedbackDialog feedbackDialog = new FeedbackDialog(AboutMain.this, R.style.dialog) {

			@Override
			public void onPositiveClick(String content, String phone) {
				AjaxParams params = new AjaxParams();
				params.put("phone", phone);
				params.put("comment",content);
				new MyFinalHttp(AboutMain.this,params,"ipad/sendUserFeedback"){

					@Override
					public void doSuccess(String result) {
						try {
							dismissDialog();
							JSONObject obj = new JSONObject(result);
							// cancel() runs only on success, while the server's msg is toasted in
							// both cases.
							if (StringUtil.parseJson2Boolean(obj, "success")) {
								cancel();
							}
							showToast(StringUtil.parseJson2String(obj, "msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.json_error));
						}
					}

					@Override
					public void doFailure(Throwable t, int errorNo, String strMsg) {
						showToast(StringUtil.isEmptyString(strMsg)?
								getString(R.string.toast_connection_fail):strMsg);
						dismissDialog();
					}

					@Override
					public void doConnectionFail() {

					}
				};
			}

			@Override
			public void onNegativeClick() {
				this.dismiss();
			}
		};
		feedbackDialog.show();
	}

	/**
	 * 关于
	 */

	public void onClick_about(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void onClick_cleanCache(View view) {
		// handleData holds the deletions and the config reset, and updateUI shows the success
		// toast.
		new ProgressDialogHandle(this, true, true) {

			@Override
			public void handleData() {
				// 清除内部缓存(/data/data/com.xxx.xxx/cache)
				DataCleanManager.cleanInternalCache(AboutMain.this);
				// 清除自定义文件夹
				DataCleanManager.cleanCustomFile(AppConstant.CASE_FILES_EDIT_PATH);
				DataCleanManager.cleanCustomFile(AppConstant.COMMUNITY_FILES_PATH);
				DataCleanManager.cleanCustomFile(AppConstant.CASE_FILES_PATH);
				DataCleanManager.cleanCustomFile(AppConstant.CASE_LIST_FILE_PATH);
				DataCleanManager.cleanCustomFile(AppConstant.GOODS_FILES_PATH);
				DataCleanManager.cleanCustomFile(AppConstant.GOODS_DB_PATH);
				// 重置配置中保存的时间
				Configuration.setTime("");
			}

			@Override
			public String initialContent() {
				return "";
			}

			@Override
			public void updateUI() {
				showToast("缓存清理成功！");
			}
		}.show();
	}

	/**
	 * 下载最新版本
	 * 
	 * @param fileDownLoadPath apk下载路径
	 */
	private void downLoadLastVersionApk(final String fileDownLoadPath) {
		// Checked again here because the retry dialog calls this method directly.
		if (ConnectionManager.getInstance().hasNetwork()) {
			// The file is saved under AppConstant.APK_NAME, and downApkCallback routes the result
			// to handler.
			showUpdateDialogWithoutUnzip(getString(R.string.last_version_file_download), fileDownLoadPath, AppConstant.APK_NAME,downApkCallback);
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	@Override
	public void doClick(View v) throws ZumeException {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver after the base class teardown.
		unregisterBoradcastReceiver();
	}

}
