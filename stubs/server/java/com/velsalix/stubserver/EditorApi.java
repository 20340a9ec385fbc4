// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheme editor: the template schemes, a scheme's package (design_room_item.json,
 * design_room.json and the room picture), the goods that can be added or put in place of a goods
 * at the same angle, and a goods' package (its own sqlite with goods and goods_gallery, and its
 * design pictures under product/).
 */
final class EditorApi {
	private EditorApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("onlineScheme/queryOnlineModelScheme", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : store.table("schemes")) {
				if (s.optBoolean("is_model")) {
					out.put(Shapes.scheme(store, s, r.user()));
				}
			}
			return out;
		});
		server.on("ipad/downloadSingleDesignScheme", r -> {
			JSONObject s = store.find("schemes", "design_scheme_id", r.param("designSchemeId"));
			if (s == null) {
				return StubServer.fail("方案不存在");
			}
			String webPicture = s.getString("web_picture");
			JSONObject room = new JSONObject().put("id", s.getString("design_scheme_id") + "_room")
					.put("design_scheme_id", s.getString("design_scheme_id")).put("room_type_id", s.optString("room_type_id"))
					.put("picture", s.optString("picture")).put("web_picture", webPicture);
			Map<String, byte[]> entries = new LinkedHashMap<>();
			entries.put("design_room_item.json", s.getJSONArray("items").toString().getBytes("UTF-8"));
			entries.put("design_room.json", new JSONArray().put(room).toString().getBytes("UTF-8"));
			entries.put(webPicture.substring(webPicture.lastIndexOf('/') + 1), StubServer.png(webPicture));
			return Packages.zip(entries);
		});
		server.on("online/queryOfflineGoodsBy", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : store.table("goods")) {
				if (g.optString("goods_name").contains(r.param("goodsName")) && matches(store, g, r)
						&& (!r.param("isControllerIsShowGallery").equals("true") || g.optJSONArray("gallery") != null
								&& g.getJSONArray("gallery").length() > 0)) {
					rows.add(g);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject g : Shapes.page(rows, r.intParam("pageIndex", 0), r.intParam("pageSize", 20))) {
				out.put(Shapes.goods(store, g));
			}
			return out;
		});
		server.on("online/queryEqualAngleGallery", r -> {
			String groupId = r.param("groupId");
			if (groupId.isEmpty()) {
				JSONObject goods = store.find("goods", "id", r.param("goodsId"));
				groupId = goods == null ? "" : groupOf(store, goods);
			}
			JSONArray out = new JSONArray();
			for (JSONObject g : store.table("goods")) {
				if (!groupOf(store, g).equals(groupId) || !matches(store, g, r)) {
					continue;
				}
				JSONArray gallery = g.optJSONArray("gallery");
				for (int i = 0; gallery != null && i < gallery.length(); i++) {
					JSONObject view = gallery.getJSONObject(i);
					if (String.valueOf(view.optInt("angle")).equals(r.param("angle"))) {
						out.put(Shapes.goods(store, g).put("angle", view.optInt("angle"))
								.put("design_thumb", view.getString("design_thumb")));
						break;
					}
				}
			}
			return out;
		});
		server.on("online/downloadSingleGoods", r -> {
			JSONObject g = store.find("goods", "id", r.param("goodsId"));
			if (g == null) {
				return StubServer.fail("商品不存在");
			}
			String id = g.getString("id");
			Map<String, byte[]> entries = new LinkedHashMap<>();
			try (Packages.Sqlite db = new Packages.Sqlite()) {
				db.exec("create table goods (id text, cat_id text, brand_id text, goods_name text, goods_img text, goods_bigpic_url text)");
				db.exec("insert into goods values (?,?,?,?,?,?)", id, g.getString("cat_id"), g.optString("brand_id"),
						g.optString("goods_name"), g.optString("goods_img"), g.optString("goods_bigpic_url"));
				db.exec("create table goods_gallery (goods_id text, design_thumb text, angle integer)");
				JSONArray gallery = g.optJSONArray("gallery");
				for (int i = 0; gallery != null && i < gallery.length(); i++) {
					JSONObject view = gallery.getJSONObject(i);
					db.exec("insert into goods_gallery values (?,?,?)", id, view.getString("design_thumb"), view.getInt("angle"));
					String thumb = view.getString("design_thumb");
					entries.put("product/" + thumb.substring(thumb.lastIndexOf('/') + 1), StubServer.png(thumb));
				}
				Map<String, byte[]> all = new LinkedHashMap<>();
				all.put(id + ".sqlite", db.bytes());
				all.putAll(entries);
				return Packages.zip(all);
			}
		});
	}

	/** Whether the goods passes the style, colour, category (or its parent) and brand filters sent. */
	private static boolean matches(Store store, JSONObject g, Request r) {
		String categoryId = r.param("categoryId");
		JSONObject category = store.find("categories", "cat_id", g.optString("cat_id"));
		return (r.param("styleName").isEmpty() || g.optString("style_name").equals(r.param("styleName")))
				&& (r.param("colorName").isEmpty() || g.optString("color_name").equals(r.param("colorName")))
				&& (r.param("brandId").isEmpty() || g.optString("brand_id").equals(r.param("brandId")))
				&& (categoryId.isEmpty() || g.optString("cat_id").equals(categoryId)
						|| category != null && category.optString("parent_id").equals(categoryId));
	}

	/** The group of the goods' category: goods of one group can stand in for each other. */
	private static String groupOf(Store store, JSONObject g) {
		JSONObject category = store.find("categories", "cat_id", g.optString("cat_id"));
		return category == null ? "" : category.optString("group_id");
	}
}
