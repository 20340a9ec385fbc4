/*
 * Signs a user in and then moves to the requested screen. doCreate reads the target screen from
 * the launching intent's "to_page" extra. initView sizes the login button and ties the auto-login
 * checkbox to isAutoLogin. onClick_login checks the two fields and posts them with the stored
 * token; on a successful reply it saves the user, session id, token and login state in MainApp and
 * Configuration, opens the chosen screen and finishes. Two other click handlers open
 * RegisterActivity in register or password-reset mode.
 */
package com.velsalix.icloudzume.application.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

	private CheckBox cb_auto_login;
	private Button login_login_btn;
	private EditText login_user_edit, login_passwd_edit;
	/**
	 * Used by the register and reset-password handlers; doCreate declares its own local intent for
	 * the launching intent.
	 */
	private Intent intent = null;
	// 默认为自动登录
	private boolean isAutoLogin = false;
	// 登录成功后要跳转的页面
	private boolean isToIndividualCenter = false;
	/**
	 * When neither target flag is set, a successful login only finishes this screen and opens
	 * nothing.
	 */
	private boolean isToMainAct = false;
	private String user_name;
	private String user_pwd;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.login);
		exitExceptionHandler();
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// Only the values "MainActivity" and "IndividualCenterActivity" pick a target; any
			// other value leaves both flags false.
			if (intent.getExtras().containsKey("to_page")) {
				if (intent.getStringExtra("to_page").equals("MainActivity")) {
					isToMainAct = true;
				} else if (intent.getStringExtra("to_page").equals(
						"IndividualCenterActivity")) {
					isToIndividualCenter = true;
				}
			}
		}
		initView();
	}

	private void initView() {
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) login_login_btn
				.getLayoutParams();
		// The button spans the window width, and its height is 16% of that width: a 720-pixel
		// window gives 115.2, which the int cast cuts to 115 pixels.
		lp.width = DensityUtil.getWindowWidth(LoginActivity.this);
		lp.height = (int) ((lp.width) * 0.16);
		login_login_btn.setLayoutParams(lp);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		cb_auto_login.setChecked(true);
		// The listener is attached below, after setChecked, so it never sees this first check; the
		// flag is set by hand to match the ticked box.
		isAutoLogin = true;
		cb_auto_login
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAutoLogin = isChecked;
					}
				});
	}

	/*
	 * Click event for login
	 */
	public void onClick_login(View view) {
		// Without a network the fields are not read and nothing is sent; only a toast is shown.
		if (ConnectionManager.getInstance().hasNetwork()) {
			user_name = login_user_edit.getText().toString();
			user_pwd = login_passwd_edit.getText().toString();
			// checkUserInfo reads the two fields copied just above, so those assignments must come
			// first.
			if (checkUserInfo()) {
				showProgressDialog(getString(R.string.user_logining));
				AjaxParams params = new AjaxParams();
				params.put("userName", user_name);
				params.put("password", user_pwd);
				// Sends the token from an earlier login along with the credentials; a successful
				// reply replaces it below.
				params.put("token", Configuration.getToken());
				FinalHttp fh = new FinalHttp();
				fh.post(
						WebServiceConstant.getLoginServiceStr("security/loginUser"),
						params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject obj = new JSONObject(result);
									// Only a reply whose "success" flag is true stores anything;
									// otherwise the server's "msg" is shown and the screen stays
									// open.
									if (StringUtil.parseJson2Boolean(obj,
											"success")) {
										MainApp mainApp = (MainApp) getApplication();
										Configuration
												.setAutoLogin(isAutoLogin);
										String authInfo = StringUtil
												.parseJson2String(obj,
														"authInfo");
										// authInfo is parsed twice: once into a JSONObject to read
										// its token, and once into a User for MainApp.
										JSONObject authInfoObj = new JSONObject(
												authInfo);
										mainApp.setUser(JSONHelper.parseObject(
												authInfo, User.class));
										// The session id comes from MainApp's current user, or is
										// an empty string when there is no current user.
										Configuration.setSessionId(StringUtil
												.parseObject2String(mainApp
														.getCurrentUser() != null ? mainApp
														.getCurrentUser().sessionId : ""));
										Configuration
												.setToken(StringUtil
														.parseJson2String(
																authInfoObj,
																"token"));
										Configuration.setIsLogin(true);
										// Navigation and finish come only after every value above
										// has been saved.
										if (isToIndividualCenter) {
											startActivity(new Intent(
													LoginActivity.this,
													IndividualCenterActivity.class));
										} else if (isToMainAct) {
											startActivity(new Intent(
													LoginActivity.this,
													MainActivity.class));
										}
										finish();
									} else {
										showToast(StringUtil
												.parseJson2String(obj, "msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showToast(getString(R.string.json_error));
								} finally {
									// Closes the progress dialog on both the success and the
									// failure branches, including after a JSONException.
									dismissDialog();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Shows the HTTP layer's message when it is not empty, and a
								// generic connection-failure text otherwise.
								showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail)
										: strMsg);
								dismissDialog();
							}
						});
			}
		} else {
			showToast(getString(R.string.case_loading_fail));
		}
	}

	private boolean checkUserInfo() {
		boolean isOK = false;
		// Checks the name before the password, so each attempt shows at most one toast, and a
		// blank name hides a blank password.
		if (StringUtil.isEmptyString(user_name)) {
			showToast(getString(R.string.toast_user_name));
		} else if (StringUtil.isEmptyString(user_pwd)) {
			showToast(getString(R.string.toast_password));
		} else {
			isOK = true;
		}
		return isOK;
	}

	/*
	 * Click event for register
	 */
	public void onClick_Register(View view) {
		intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// RegisterActivity reads "activity_tag" to pick its mode: "register" here, "reset_pwd" in
		// onClick_LoginPwd.
		intent.putExtra("activity_tag", "register");
		startActivity(intent);
	}

	public void onClick_LoginPwd(View view) {
		intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("activity_tag", "reset_pwd");
		startActivity(intent);
	}

	@Override
	public void doClick(View view) throws ZumeException {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls the base class's unregistration; this class registers no receiver of its own.
		unregisterBoradcastReceiver();
	}
}
