/*
 * Shows the member's account settings (avatar, nickname, introduction, verification state and
 * city), read once from the application's individual-center user and from Configuration, and
 * offers sign-out and password change. Sign-out clears the saved login state, broadcasts
 * finish_activity, then opens LoginActivity and closes this screen. The FinalBitmap loader created
 * in doCreate is emptied in onDestroy.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * 用户设置页面
 */
public class UserSetting extends BaseActivity {

	private CircleImageView iv_user_icon;
	private TextView tv_nick;
	private TextView tv_introduce;
	private FinalBitmap fb;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.individual_center_setting);
		exitExceptionHandler();
		fb = FinalBitmap.create(this);
		initView();
	}

	private void initView() {
		MainApp app=(MainApp)getApplication();
		((TextView) findViewById(R.id.tv_title)).setText("账号设置");
		iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		User user=app.getIndividualCenterUser();
		// The avatar is fetched only when photo is non-empty, by appending it to a fixed image
		// host prefix; otherwise the view keeps its layout default.
		if(!StringUtil.isEmptyString(user.photo)){
		fb.display(iv_user_icon,"http://images.photohost.example/"+user.photo);
		}
		tv_nick.setText(StringUtil.parseObject2String(user.nickname));
		tv_introduce.setText(StringUtil.parseObject2String(user.introduce));
		// Verified users get the badge background shown; for everyone else every compound drawable
		// is removed from the nickname.
		if (user.is_authentication) {
			findViewById(R.id.iv_user_icon_bg).setVisibility(View.VISIBLE);
		} else {
			tv_nick.setCompoundDrawables(null, null, null, null);
		}
		((TextView) findViewById(R.id.tv_user_city)).setText(StringUtil
				.parseObject2String(Configuration.getCityName()));
	}

	@Override
	public void doClick(View v) throws ZumeException {

	}

	public void onClick_loginOut(View view) {
		// Login flag, auto-login and token are all cleared before the broadcast and before
		// LoginActivity starts.
		Configuration.setIsLogin(false);
		Configuration.setAutoLogin(false);
		Configuration.setToken("");
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("to_page", "MainActivity");
		sendBroadcast(new Intent("finish_activity"));
		startActivity(intent);
		finish();
	}

	public void onClick_changePwd(View view) {
		Intent intent = new Intent();
		// Goes to the login screen when not logged in; otherwise it opens ChangePwdActivity.
		intent.setClass(this,
				!Configuration.getIsLogin() ? LoginActivity.class
						: ChangePwdActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is the only one that refreshes the city label; requestCode and data are
		// ignored.
		if (resultCode == 100) {
			((TextView) findViewById(R.id.tv_user_city)).setText(StringUtil
					.parseObject2String(Configuration.getCityName()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties both the cache and the memory cache of the loader made in doCreate.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}
}
