/*
 * Wraps one POST to a named web-service method with a loading dialog and session recovery. The
 * three- and four-argument constructors fire the request at once through getData; the one-argument
 * constructor stores only the context and starts nothing. getData checks connectivity, posts
 * params, and sorts the JSON reply by its success and code fields. A session failure calls
 * getUserInfo, which logs in again with the stored token, saves the new session id and token, then
 * calls getData again to repeat the original request. Subclasses receive the result through
 * doSuccess, doFailure or doConnectionFail.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts params to a web-service method and routes the JSON reply. A session expiry triggers a
 * token re-login and repeats the request, and code "222222" opens LoginActivity. Every other reply
 * goes to doSuccess; a reply that is not JSON, or a failed re-login, goes to doFailure.
 */
public  abstract class MyFinalHttp {

	private AjaxParams params;
	private String methordName;
	private Context mContext;
	private LoadingDialog progressDialog;
	
	/**
	 * When true, getData shows no LoadingDialog, so progressDialog stays null and the dismiss
	 * checks skip it.
	 */
	private boolean inVisibile = false;

	public MyFinalHttp(Context context) {
		mContext = context;
	}

	public MyFinalHttp(Context context, AjaxParams params, String methordName) {
		mContext = context;
		this.params = params;
		this.methordName = methordName;
		getData();
	}

	public MyFinalHttp(Context context, AjaxParams params, String methordName,boolean inVisibile) {
		mContext = context;
		this.params = params;
		this.methordName = methordName;
		this.inVisibile = inVisibile;
		getData();
	}
	public void getData() {
		// 接口访问
		if (ConnectionManager.getInstance().hasNetwork()) {
			if(!inVisibile){
				// showProgressDialog replaces any dialog still showing, so a repeat after re-login
				// does not stack dialogs.
				showProgressDialog();
			}
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, methordName),
					params, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								// A reply with success false and the SESSION_EXPIRE code always
								// triggers re-login; the dialog is left up because getData will
								// run again.
								if (!StringUtil.parseJson2Boolean(obj,"success") && StringUtil.parseJson2String(obj,"code").equals(AppConstant.SESSION_EXPIRE)) {
									// 更新session和token
									getUserInfo();
								} else if(!StringUtil.parseJson2Boolean(obj,"success") && StringUtil.parseJson2String(obj, "code").equals(AppConstant.SESSION_ERROR)) {
									// For SESSION_ERROR, only a msg containing "session" is
									// treated as recoverable; any other SESSION_ERROR reply is
									// passed to doSuccess like a normal result.
									if(StringUtil.parseJson2String(obj, "msg").contains("session")){
										//执行更新session和token的方法
										MyFinalHttp.this.getUserInfo();
									}else{
										if(progressDialog != null && progressDialog.isShowing()){
											progressDialog.dismiss();
										}
										MyFinalHttp.this.doSuccess(StringUtil.parseObject2String(result));
									}
								} else{	
									if(progressDialog != null && progressDialog.isShowing()){
										progressDialog.dismiss();
									}
									if(!StringUtil.parseJson2Boolean(obj,"success") && StringUtil.parseJson2String(obj,"code").equals(AppConstant.TOKEN_EXPIRE)){
										// On TOKEN_EXPIRE no subclass callback runs; only
										// LoginActivity is started.
										mContext.startActivity(new Intent(mContext,LoginActivity.class));										
									}else{
										MyFinalHttp.this.doSuccess(StringUtil.parseObject2String(result));
									}
								}
							} catch (JSONException e) {
								// An unparseable reply goes to doFailure, and the dialog closes.
								e.printStackTrace();
								MyFinalHttp.this.doFailure(e, 0, mContext.getString(R.string.json_error));
								dismiss();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Transport failures go straight to doFailure with no retry.
							MyFinalHttp.this.doFailure(t, errorNo, strMsg);
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});

		} else {
			ToastUtil.showToast(mContext, R.string.toast_connection_fail);
			// Without a network nothing is posted, and only a toast and doConnectionFail follow.
			doConnectionFail();
		}
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		if (ConnectionManager.getInstance().hasNetwork()) {

			// mContext must be an Activity here, since it is cast to reach the MainApp instance.
			final MainApp mainApp = (MainApp) ((Activity)mContext).getApplication();

			// Username and password are sent empty, so the login rests on the token from
			// Configuration alone.
			AjaxParams params = new AjaxParams();
			// 用户名
			params.put("userName","");
			// 用户密码
			params.put("password","");
			// 用户token
			params.put("token", Configuration.getToken());

			FinalHttp fh = new FinalHttp();
			fh.post(
					WebServiceConstant
							.getLoginServiceStr("security/loginUser"), params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String result) {
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								if (StringUtil.parseJson2Boolean(obj, "success")) {
									String authInfo = StringUtil.parseJson2String(obj, "authInfo");
									JSONObject authInfoObj = new JSONObject(authInfo);
									if (authInfoObj != null) {
										mainApp.setUser(JSONHelper.parseObject(authInfo, User.class));
										// Falls back to an empty session id when getCurrentUser()
										// returns null.
										Configuration.setSessionId(StringUtil.parseObject2String(mainApp.getCurrentUser() != null ? mainApp.getCurrentUser().sessionId : ""));
										// The session id comes from the parsed User and the token
										// from authInfo itself, both stored before getData
										// retries.
										Configuration.setToken(StringUtil.parseJson2String(authInfoObj, "token"));
										// The retry reuses the same params and methordName; each
										// further session error starts another re-login and retry.
										MyFinalHttp.this.getData();
									}
								} else {
									// A refused re-login ends the request with the server's message.
									MyFinalHttp.this.doFailure(null, 0, StringUtil.parseJson2String(obj, "msg"));
									dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MyFinalHttp.this.doFailure(e, 0, mContext.getString(R.string.json_error));
								dismiss();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed re-login request ends the whole call through doFailure and
							// closes the dialog.
							MyFinalHttp.this.doFailure(t, errorNo, strMsg);
							dismiss();
						}
					});

		}else{
			ToastUtil.showToast(mContext, R.string.toast_connection_fail);
			doConnectionFail();
		}
	}
	
	public void showProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = new LoadingDialog(mContext, R.style.dialog);
		progressDialog.setMessage("");
		// The dialog cannot be closed by touching outside it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void dismiss(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
    /**返回的信息*/
	public abstract void doSuccess(String result);

	public abstract void doFailure(Throwable t, int errorNo, String strMsg);

	public abstract void doConnectionFail();
}
