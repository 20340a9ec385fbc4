/*
 * Covers login, registration and password reset through LoginActivity and RegisterActivity; the
 * activity_tag extra makes RegisterActivity serve either registration or reset. Each test types
 * into fields, clicks, waits for a toast or for the screen to finish, and then checks
 * Configuration flags, MainApp's current user and the stub server's users, sessions, tokens and
 * check codes. logInWith is called after registration or reset to prove the new credentials work.
 */
package com.velsalix.icloudzume.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account jobs A1-A3: log in, register, reset a password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

	/**
	 * The tag passed here, register or reset_pwd, selects which form RegisterActivity shows.
	 */
	private static RegisterActivity register(String tag) {
		return start(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
				.putExtra("activity_tag", tag));
	}

	/** Logs in through the login screen, which closes on success. */
	private static void logInWith(String userName, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_user_edit, userName);
		type(login, R.id.login_passwd_edit, password);
		click(login, R.id.login_login_btn);
		// Blocks until the login screen finishes, which happens only when the login succeeds.
		idleUntil(login::isFinishing);
	}

	/** A1: an empty password and a wrong one are refused; then the login opens the to_page screen. */
	@Test
	public void logInOpensTheToPageScreen() {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LoginActivity.class).putExtra("to_page", "MainActivity"));
		type(login, R.id.login_user_edit, "zhangwei");
		click(login, R.id.login_login_btn);
		// An empty password is refused on the phone with the toast_password message.
		assertEquals(login.getString(R.string.toast_password), latestToast());
		type(login, R.id.login_passwd_edit, "654321");
		click(login, R.id.login_login_btn);
		awaitToast("用户名或密码错误");
		// The wrong password is refused by the server and leaves the login flag off.
		assertFalse(Configuration.getIsLogin());

		type(login, R.id.login_passwd_edit, "123456");
		click(login, R.id.login_login_btn);
		// A successful login opens the screen named by the to_page extra and closes the login
		// screen.
		awaitStarted(MainActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(Configuration.getIsLogin());
		assertTrue(Configuration.getAutoLogin());
		assertEquals("张伟", ((MainApp) login.getApplication()).getCurrentUser().nickname);
		// The stored session id maps on the server to u02, so the session belongs to the account
		// that logged in.
		assertEquals("u02", server.store.userOfSession(Configuration.getSessionId()).optString("user_id"));
	}

	/** A2: a new user registers, gets a token, and can then log in. */
	@Test
	public void registerThenLogIn() {
		RegisterActivity screen = register("register");
		type(screen, R.id.et_user_login, "wangfang");
		type(screen, R.id.et_nick_name, "王芳");
		type(screen, R.id.et_password, "abc123");
		type(screen, R.id.et_confirm_password, "abc123");
		click(screen, R.id.btn_register_commit);
		idleUntil(screen::isFinishing);
		assertEquals("注册成功", latestToast());
		JSONObject row = server.store.find("users", "userName", "wangfang");
		assertEquals("王芳", row.optString("nickname"));
		// Registration stores a token belonging to the new user row but does not set the login
		// flag.
		assertEquals(row, server.store.userOfToken(Configuration.getToken()));
		assertFalse(Configuration.getIsLogin());

		logInWith("wangfang", "abc123");
		assertTrue(Configuration.getIsLogin());
		assertEquals("王芳", ((MainApp) RuntimeEnvironment.getApplication()).getCurrentUser().nickname);
	}

	/** A2 refusals: passwords that differ are stopped on the phone, a taken name by the server. */
	@Test
	public void registerRefusesDifferentPasswordsAndATakenName() {
		RegisterActivity screen = register("register");
		type(screen, R.id.et_user_login, "zhangwei");
		type(screen, R.id.et_nick_name, "伟");
		type(screen, R.id.et_password, "abc123");
		type(screen, R.id.et_confirm_password, "abc124");
		click(screen, R.id.btn_register_commit);
		// Differing passwords are caught on the phone before any request is sent.
		assertEquals(screen.getString(R.string.toast_difference_password), latestToast());

		type(screen, R.id.et_confirm_password, "abc123");
		click(screen, R.id.btn_register_commit);
		awaitToast("用户名已存在");
		assertFalse(screen.isFinishing());
		// A taken user name is refused by the server, and the store still holds a single user with
		// that name.
		assertEquals(1, server.store.where("users", "userName", "zhangwei").size());
	}

	/** A3: the code the server kept resets the password (a wrong code does not), then the new one logs in. */
	@Test
	public void resetPasswordWithTheCheckCode() throws Exception {
		RegisterActivity screen = register("reset_pwd");
		type(screen, R.id.et_user_login, "zhangwei");
		click(screen, R.id.btn_send);
		awaitToast("验证码已发送至手机138****0002");
		// The code is read from the store, where the server kept it for u02.
		String code = server.store.find("check_codes", "user_id", "u02").getString("code");

		// Picks whichever of 000000 or 000001 differs from the stored code, so the first attempt
		// is always wrong.
		type(screen, R.id.et_identifying_code, code.equals("000000") ? "000001" : "000000");
		type(screen, R.id.et_password, "reset88");
		type(screen, R.id.et_confirm_password, "reset88");
		click(screen, R.id.btn_reset_commit);
		awaitToast("验证码错误");
		assertEquals("123456", server.store.find("users", "user_id", "u02").getString("password"));

		type(screen, R.id.et_identifying_code, code);
		click(screen, R.id.btn_reset_commit);
		idleUntil(screen::isFinishing);
		assertEquals("密码重置成功", latestToast());
		assertEquals("u02", server.store.userOfToken(Configuration.getToken()).getString("user_id"));
		// A successful reset stores a token for u02 and deletes the check code, so that code
		// cannot be used a second time.
		assertNull(server.store.find("check_codes", "user_id", "u02"));

		logInWith("zhangwei", "reset88");
		assertTrue(Configuration.getIsLogin());
	}

	/** A3 refusal: a user without a mobile number gets no code. */
	@Test
	public void noCheckCodeWithoutAMobile() {
		RegisterActivity screen = register("reset_pwd");
		type(screen, R.id.et_user_login, "lili");
		click(screen, R.id.btn_send);
		// The lookup user u04 has no mobile number, so no check code is created.
		awaitToast("该用户未绑定手机，无法发送验证码");
		assertNull(server.store.find("check_codes", "user_id", "u04"));
	}
}
