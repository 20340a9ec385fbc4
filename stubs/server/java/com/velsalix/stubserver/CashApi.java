// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Cash returns, the account (balance, records, bank card, withdrawals) and the member's own
 * profile: edits, the designer's details, whether an email or phone is free, change requests and
 * the uploaded photo. Everything is for the user of the session.
 */
final class CashApi {
	private CashApi() {
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The profile fields that membercenter/modifyUserInfo takes, by parameter name, and their columns. */
	private static final String[][] PROFILE = { { "nickName", "nickname" }, { "email", "email" },
			{ "mobile", "mobile" }, { "qq", "qq" }, { "introduce", "introduce" }, { "isEmailSecrecy", "isEmailSecrecy" },
			{ "isPhoneSecrecy", "isPhoneSecrecy" }, { "isQqSecrecy", "isQqSecrecy" },
			{ "corporationName", "corporationName" }, { "corporationPhone", "corporationPhone" },
			{ "corporationIntroduce", "corporationIntroduce" }, { "cityCode", "cityCode" } };

	/** The fields a change request names (fieldId), and their columns. */
	private static final String[][] REQUEST_FIELDS = { { "020001", "email" }, { "020002", "mobile" },
			{ "020003", "corporationName" } };

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("cash/getMyCashReturnInfo", r -> {
			JSONObject user = r.requireUser();
			String today = LocalDate.now().toString();
			JSONArray unUsed = new JSONArray();
			JSONArray used = new JSONArray();
			JSONArray expired = new JSONArray();
			for (JSONObject row : sorted(store.where("cash_returns", "user_id", user.getString("user_id")), "start_time")) {
				if (row.optBoolean("used")) {
					used.put(cashReturn(store, row));
				} else if (row.optString("end_time").compareTo(today) < 0) {
					expired.put(cashReturn(store, row));
				} else {
					unUsed.put(cashReturn(store, row));
				}
			}
			return StubServer.ok().put("unUsed", unUsed).put("used", used).put("expired", expired);
		});
		server.on("cash/delMyCashReturn", r -> {
			JSONObject user = r.requireUser();
			JSONObject row = store.find("cash_returns", "cash_return_id", r.param("cashReturnId"));
			if (row == null || !row.optString("user_id").equals(user.getString("user_id"))) {
				return StubServer.fail("没有这张返现券");
			}
			if (row.optBoolean("used")) {
				return StubServer.fail("已使用的返现券不能删除");
			}
			store.table("cash_returns").remove(row);
			return StubServer.ok().put("msg", "删除成功");
		});
		server.on("cash/getMyAccountInfo", r -> {
			JSONObject user = r.requireUser();
			String userId = user.getString("user_id");
			JSONArray cashReturnRecord = new JSONArray();
			for (JSONObject row : sorted(store.where("cash_returns", "user_id", userId), "used_time")) {
				if (row.optBoolean("used")) {
					cashReturnRecord.put(cashReturn(store, row));
				}
			}
			JSONArray withDrawRecord = new JSONArray();
			for (JSONObject row : sorted(store.where("withdrawals", "user_id", userId), "extractTime")) {
				withDrawRecord.put(new JSONObject(row.toString()));
			}
			JSONObject bank = user.optJSONObject("bank");
			JSONObject withDraw = new JSONObject(bank == null ? "{}" : bank.toString()).put("nickname", user.optString("nickname"));
			return StubServer.ok().put("myBalance", user.optString("balance", "0.00"))
					.put("cashReturnRecord", cashReturnRecord).put("withDrawRecord", withDrawRecord).put("withDraw", withDraw);
		});
		server.on("cash/acquireWithDraw", r -> {
			JSONObject user = r.requireUser();
			JSONObject bank = user.optJSONObject("bank");
			if (bank == null || bank.optString("bank_no").isEmpty() || !bank.optString("band_id").equals(r.param("bankId"))) {
				return StubServer.fail("请先设置提现银行卡");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.param("amount").trim());
			} catch (NumberFormatException e) {
				return StubServer.fail("请输入正确的提现金额");
			}
			if (amount.signum() <= 0) {
				return StubServer.fail("请输入正确的提现金额");
			}
			if (user.optString("withdraw_password").isEmpty() || !user.optString("withdraw_password").equals(r.param("withDrawPassword"))) {
				return StubServer.fail("提现密码错误");
			}
			BigDecimal balance = new BigDecimal(user.optString("balance", "0"));
			if (amount.compareTo(balance) > 0) {
				return StubServer.fail("余额不足");
			}
			LocalDateTime now = LocalDateTime.now();
			JSONObject row = new JSONObject().put("id", Store.newId()).put("user_id", user.getString("user_id"))
					.put("serial_no", String.format("TX%s%04d", now.format(DateTimeFormatter.BASIC_ISO_DATE), store.table("withdrawals").size() + 1))
					.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
					.put("bank_name", bank.optString("bank_name")).put("bank_no", bank.optString("bank_no"))
					.put("extractTime", now.format(TIME)).put("value", "审核中");
			store.insert("withdrawals", row);
			user.put("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
			return StubServer.ok().put("msg", "提现申请已提交");
		});
		server.on("membercenter/modifyUserInfo", r -> {
			JSONObject user = r.requireUser();
			for (String key : new String[] { "email", "mobile" }) {
				if (r.params.containsKey(key) && usedByOther(store, user, r.param(key))) {
					return StubServer.fail(key.equals("email") ? "该邮箱已被使用" : "该手机号已被使用");
				}
			}
			for (String[] field : PROFILE) {
				if (r.params.containsKey(field[0])) {
					user.put(field[1], r.param(field[0]));
				}
			}
			return StubServer.ok().put("msg", "修改成功");
		});
		server.on("membercenter/queryDesignerInfo", r -> {
			JSONObject user = store.find("users", "user_id", r.param("userId"));
			if (user == null) {
				return StubServer.fail("没有这位设计师");
			}
			return StubServer.ok().put("real_name", user.optString("real_name")).put("city_code", user.optString("cityCode"));
		});
		server.on("membercenter/checkMobileOrEmail", r -> {
			JSONObject user = r.requireUser();
			return StubServer.ok().put("isCanUsed", !usedByOther(store, user, r.param("value")));
		});
		server.on("membercenter/applyForModifyInfo", r -> {
			JSONObject user = r.requireUser();
			String column = null;
			for (String[] field : REQUEST_FIELDS) {
				if (field[0].equals(r.param("fieldId"))) {
					column = field[1];
				}
			}
			if (column == null) {
				return StubServer.fail("不能申请修改这一项");
			}
			if (!column.equals("corporationName") && usedByOther(store, user, r.param("value"))) {
				return StubServer.fail(column.equals("email") ? "该邮箱已被使用" : "该手机号已被使用");
			}
			store.insert("modify_requests", new JSONObject().put("id", Store.newId()).put("user_id", user.getString("user_id"))
					.put("field_id", r.param("fieldId")).put("field", column).put("old_value", user.optString(column))
					.put("value", r.param("value")).put("apply_time", LocalDateTime.now().format(TIME)).put("status", "待审核"));
			return StubServer.ok().put("msg", "申请已提交，请等待审核");
		});
		server.on("membercenter/uploadCustomPhoto", r -> {
			JSONObject user = r.requireUser();
			if (r.file == null || r.file.length == 0) {
				return StubServer.fail("没有收到图片");
			}
			String path = "user/photo/" + user.getString("user_id") + "_" + Store.newId().substring(0, 8) + ".jpg";
			store.uploads.put(path, r.file);
			user.put("photo", path);
			return StubServer.ok().put("photo", path);
		});
	}

	/** A cash return as the app reads one (BackBond): its goods, its store and an explanation. */
	private static JSONObject cashReturn(Store store, JSONObject row) throws Exception {
		JSONObject goods = store.find("goods", "id", row.optString("goods_id"));
		JSONObject shop = store.find("stores", "id", row.optString("store_id"));
		String goodsName = goods == null ? "" : goods.optString("goods_name");
		String storeName = shop == null ? "" : shop.optString("name");
		return new JSONObject().put("cashReturnId", row.getString("cash_return_id")).put("goods_id", row.optString("goods_id"))
				.put("goods_name", goodsName).put("goods_thumb", goods == null ? "" : goods.optString("goods_thumb"))
				.put("store_id", row.optString("store_id")).put("name", storeName)
				.put("amount", row.optString("amount")).put("cash_code", row.optString("cash_code"))
				.put("startTime", row.optString("start_time")).put("endTime", row.optString("end_time"))
				.put("introduction", "凭返现码" + row.optString("cash_code") + "在" + storeName + "购买" + goodsName + "，可获返现"
						+ row.optString("amount") + "元，有效期" + row.optString("start_time") + "至" + row.optString("end_time") + "。")
				.put("return_status", row.optString("return_status")).put("cashreturn_time", row.optString("used_time"));
	}

	/** Whether another user than this one has the value as email or mobile. */
	private static boolean usedByOther(Store store, JSONObject user, String value) {
		if (value.isEmpty()) {
			return false;
		}
		for (JSONObject other : store.table("users")) {
			if (other != user && (value.equals(other.optString("email")) || value.equals(other.optString("mobile")))) {
				return true;
			}
		}
		return false;
	}

	/** The rows, newest first by the key. */
	private static List<JSONObject> sorted(List<JSONObject> rows, String key) {
		List<JSONObject> out = new ArrayList<>(rows);
		out.sort(Comparator.comparing((JSONObject row) -> row.optString(key)).reversed());
		return out;
	}
}
