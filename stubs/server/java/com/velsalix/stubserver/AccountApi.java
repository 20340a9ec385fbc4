// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Accounts: registering, check codes (kept by the server where an SMS would go), resetting and
 * changing a password, and the users' feedback.
 */
final class AccountApi {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private AccountApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("security/registerUser", r -> {
			String userName = r.param("userName");
			if (userName.isEmpty() || r.param("password").isEmpty() || r.param("nickName").isEmpty()) {
				return StubServer.fail("请填写用户名、昵称和密码");
			}
			if (store.find("users", "userName", userName) != null) {
				return StubServer.fail("用户名已存在");
			}
			JSONObject user = new JSONObject().put("user_id", Store.newId()).put("userName", userName)
					.put("password", r.param("password")).put("nickname", r.param("nickName")).put("photo", "")
					.put("email", "").put("mobile", "").put("qq", "").put("introduce", "").put("real_name", "")
					.put("cityCode", "").put("location", "").put("last_time", now()).put("is_authentication", false)
					.put("isEmailSecrecy", "false").put("isPhoneSecrecy", "false").put("isQqSecrecy", "false")
					.put("balance", "0.00");
			store.insert("users", user);
			return StubServer.ok().put("msg", "注册成功").put("authInfo", store.login(user));
		});
		server.on("security/sendCheckCode", r -> {
			JSONObject user = store.find("users", "userName", r.param("userName"));
			if (user == null) {
				return StubServer.fail("用户不存在");
			}
			String mobile = user.optString("mobile");
			if (mobile.isEmpty()) {
				return StubServer.fail("该用户未绑定手机，无法发送验证码");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			synchronized (store) {
				store.table("check_codes").removeIf(c -> c.optString("user_id").equals(user.optString("user_id")));
				store.insert("check_codes", new JSONObject().put("user_id", user.getString("user_id"))
						.put("mobile", mobile).put("code", code).put("send_time", now()));
			}
			return StubServer.ok().put("msg", "验证码已发送至手机" + mobile.substring(0, 3) + "****"
					+ mobile.substring(mobile.length() - 4));
		});
		server.on("security/resetPassword", r -> {
			JSONObject user = store.find("users", "userName", r.param("userName"));
			if (user == null) {
				return StubServer.fail("用户不存在");
			}
			JSONObject kept = store.find("check_codes", "user_id", user.getString("user_id"));
			if (kept == null || !kept.getString("code").equals(r.param("checkCode"))) {
				return StubServer.fail("验证码错误");
			}
			if (r.param("password").isEmpty()) {
				return StubServer.fail("请输入新密码");
			}
			synchronized (store) {
				store.table("check_codes").remove(kept);
			}
			user.put("password", r.param("password"));
			return StubServer.ok().put("msg", "密码重置成功").put("token", store.login(user).getString("token"));
		});
		server.on("security/resetNewPassword", r -> {
			JSONObject user = r.requireUser();
			if (!user.optString("password").equals(r.param("oldPassword"))) {
				return new JSONObject().put("result", false).put("msg", "原密码错误");
			}
			if (r.param("newPassword").isEmpty()) {
				return new JSONObject().put("result", false).put("msg", "请输入新密码");
			}
			user.put("password", r.param("newPassword"));
			return new JSONObject().put("result", true).put("msg", "");
		});
		server.on("ipad/sendUserFeedback", r -> {
			if (r.param("comment").isEmpty() || r.param("phone").isEmpty()) {
				return StubServer.fail("请您将反馈信息填写完整");
			}
			JSONObject user = r.user();
			store.insert("feedbacks", new JSONObject().put("id", Store.newId())
					.put("user_id", user == null ? "" : user.getString("user_id"))
					.put("phone", r.param("phone")).put("comment", r.param("comment")).put("feedback_time", now()));
			return StubServer.ok().put("msg", "感谢您的反馈");
		});
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
