// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Start and home: the app version, the offline data (zume100.zip holding zume100.sqlite, built from
 * the seed data), logging in, the shared schemes of the home list, and the cities.
 */
final class StartApi {
	private StartApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		JSONObject config = store.object("config");
		server.on("ipad/checkAppUpdate", r -> {
			boolean hasUpdate = config.getString("appVersion").compareTo(r.param("clientCurrentVersion")) > 0;
			return StubServer.ok().put("hasUpdate", hasUpdate)
					.put("updateMsg", hasUpdate ? config.optString("appUpdateMsg") : "")
					.put("url", hasUpdate ? "http://api.furnish-service.example:80/" + config.getString("appFile") : "");
		});
		// The app download is only the UTF-8 text "apk " plus the configured version (e.g. "apk
		// 2.1"), not an installable package, unlike the real backend, which serves the app's
		// actual install file.
		server.on(config.getString("appFile"), r -> ("apk " + config.getString("appVersion")).getBytes("UTF-8"));
		server.on("ipad/checkDataUpdate", r -> StubServer.ok().put("hasUpdate", newer(config, r.param("time"))));
		server.on("ipad/readyUpdateData", r -> StubServer.ok().put("hasUpdate", newer(config, r.param("time")))
				.put("lastUpdateTime", config.getString("dataUpdateTime"))
				.put("filePath", "update/" + config.getString("dataUpdateTime").replaceAll("\\D", "") + "/zume100.zip"));
		server.on("ipad/downloadUpdateData", r -> {
			Map<String, byte[]> entries = new LinkedHashMap<>();
			entries.put("zume100.sqlite", offlineDatabase(store));
			return Packages.zip(entries);
		});
		server.on("security/loginUser", r -> {
			JSONObject user;
			if (r.param("userName").isEmpty()) {
				user = store.userOfToken(r.param("token"));
				if (user == null) {
					return StubServer.fail("登录已过期，请重新登录");
				}
			} else {
				user = store.find("users", "userName", r.param("userName"));
				if (user == null || !user.optString("password").equals(r.param("password"))) {
					return StubServer.fail("用户名或密码错误");
				}
			}
			return StubServer.ok().put("authInfo", store.login(user));
		});
		server.on("onlineScheme/queryShareDesignScheme", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : store.table("schemes")) {
				if (s.optBoolean("is_share") && (r.param("roomTypeId").isEmpty()
						|| s.optString("room_type_id").equals(r.param("roomTypeId")))
						&& (!r.param("mark").equals("quality") || s.optBoolean("is_quality"))) {
					rows.add(s);
				}
			}
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject s) -> s.optString("designer_share_time")).reversed();
			if (r.param("mark").equals("comprehensive")) {
				rows.sort(Comparator.comparing((JSONObject s) -> !s.optBoolean("is_ontop"))
						.thenComparing(s -> -Shapes.count(store, "favorites", "scheme", s.optString("design_scheme_id")))
						.thenComparing(newest));
			} else {
				rows.sort(newest);
			}
			JSONArray out = new JSONArray();
			for (JSONObject s : Shapes.page(rows, r.intParam("pageIndex", 0), r.intParam("pageSize", 10))) {
				out.put(Shapes.scheme(store, s, r.user()));
			}
			return out;
		});
		server.on("security/acquireLocationInfo", r -> StubServer.ok()
				.put("cityCode", config.getString("locationCityCode")).put("cityName", config.getString("locationCityName")));
		server.on("security/acquireAllCities", r -> {
			Map<String, JSONArray> byLetter = new TreeMap<>();
			for (JSONObject c : store.table("cities")) {
				byLetter.computeIfAbsent(c.getString("letter"), k -> new JSONArray()).put(c.getString("code") + "|" + c.getString("name"));
			}
			JSONObject out = StubServer.ok();
			for (Map.Entry<String, JSONArray> e : byLetter.entrySet()) {
				out.put(e.getKey(), e.getValue());
			}
			return out;
		});
	}

	private static boolean newer(JSONObject config, String time) throws Exception {
		return config.getString("dataUpdateTime").compareTo(time) > 0;
	}

	/** zume100.sqlite: the dictionary, categories, their attributes per store, and the goods. */
	static byte[] offlineDatabase(Store store) throws Exception {
		try (Packages.Sqlite db = new Packages.Sqlite()) {
			db.exec("create table base_dictionary (id text, type text, type_name text, value text, is_delete integer, is_show integer, sort_order integer)");
			for (JSONObject d : store.table("dictionary")) {
				db.exec("insert into base_dictionary values (?,?,?,?,?,?,?)", d.getString("id"), d.getString("type"),
						d.getString("type_name"), d.getString("value"), d.getInt("is_delete"), d.getInt("is_show"), d.getInt("sort_order"));
			}
			db.exec("create table base_category (id text, cat_name text, parent_id text, group_id text, is_camera_angle_x text,"
					+ " is_camera_angle_y text, is_saturation text, is_color text, is_skew_x text, is_skew_y text)");
			db.exec("create table store_category_attr (store_id text, category_id text, is_furniture text, is_cutable text,"
					+ " is_movable text, is_replace text, is_change_level text, is_rotate text, is_resize text, is_add text,"
					+ " is_behind_shadow text, is_delete text)");
			for (JSONObject c : store.table("categories")) {
				db.exec("insert into base_category values (?,?,?,?,'0','0','0','0','0','0')", c.getString("cat_id"),
						c.getString("cat_name"), c.getString("parent_id"), c.getString("group_id"));
				db.exec("insert into store_category_attr values (?,?,'1','0',?,'1','1','1','1','1','0','0')",
						"22e1c8fdd4ef4f6db94f1ef034c127dc", c.getString("cat_id"), String.valueOf(c.getInt("movable")));
			}
			db.exec("create table goods (id text, original_goods_id text, version text, is_lastest text, cat_id text, goods_sn text,"
					+ " goods_name text, brand_id text, goods_brief text, goods_thumb text, goods_img text, original_img text)");
			for (JSONObject g : store.table("goods")) {
				db.exec("insert into goods values (?,?,'1','1',?,?,?,?,?,?,?,?)", g.getString("id"), g.getString("id"),
						g.getString("cat_id"), "SN" + g.getString("id"), g.getString("goods_name"), g.getString("brand_id"),
						g.optString("goods_brief"), g.optString("goods_thumb"), g.optString("goods_img"), g.optString("original_img"));
			}
			return db.bytes();
		}
	}
}
