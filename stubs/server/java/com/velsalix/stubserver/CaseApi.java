// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A design case: its details (the scheme, its comments, the goods it is made of, its designer as
 * the viewer sees them, and its counts), favouring it and commenting on it.
 */
final class CaseApi {
	private CaseApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("onlineScheme/designSchemeDetail", r -> {
			String id = r.param("designSchemeId");
			JSONObject row = store.find("schemes", "design_scheme_id", id);
			if (row == null) {
				return StubServer.fail("设计方案不存在");
			}
			JSONObject viewer = r.user();
			JSONArray manifast = new JSONArray();
			JSONArray goodsIds = row.optJSONArray("goods");
			for (int i = 0; goodsIds != null && i < goodsIds.length(); i++) {
				JSONObject goods = store.find("goods", "id", goodsIds.getString(i));
				if (goods != null) {
					manifast.put(Shapes.goods(store, goods));
				}
			}
			JSONObject designer = store.find("users", "user_id", row.optString("user_id"));
			JSONObject userInfo = new JSONObject();
			if (designer != null) {
				// The designer as others see them: no balance or bank card.
				userInfo = store.userInfo(designer);
				userInfo.remove("balance");
				userInfo.remove("bank");
				userInfo.put("is_my_attention", Shapes.follows(store, viewer, designer.getString("user_id")) ? "1" : "0");
			}
			return StubServer.ok().put("designScheme", Shapes.scheme(store, row, viewer))
					.put("comments", Shapes.comments(store, "scheme", id)).put("manifast", manifast)
					.put("userInfo", userInfo)
					.put("favoriteCount", String.valueOf(Shapes.count(store, "favorites", "scheme", id)))
					.put("commentsCount", String.valueOf(Shapes.count(store, "comments", "scheme", id)));
		});
		server.on("onlineScheme/favoritesDesignScheme", r -> {
			JSONObject user = r.requireUser();
			String id = r.param("designSchemeId");
			if (store.find("schemes", "design_scheme_id", id) == null) {
				return StubServer.fail("设计方案不存在");
			}
			return SocialApi.setFavorite(store, user, "scheme", id, r.param("isFavorite").equals("true"));
		});
		server.on("onlineScheme/addUserComment", r -> {
			JSONObject user = r.requireUser();
			String id = r.param("designSchemeId");
			if (store.find("schemes", "design_scheme_id", id) == null) {
				return StubServer.fail("设计方案不存在");
			}
			if (r.param("content").trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			SocialApi.addComment(store, user, "scheme", id, r.param("content"));
			return StubServer.ok().put("msg", "评论成功");
		});
	}
}
