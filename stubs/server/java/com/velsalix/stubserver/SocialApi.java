// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What users do to each other and share: following a designer (the follows table), leaving words
 * that the other user finds in their inbox (the messages table), and sharing a case, a goods or a
 * topic (its text, picture and the web page that shows it).
 */
final class SocialApi {
	/** Where the shared items are shown on the web. */
	static final String SHARE_HOST = "http://www.furnish-service.example/share/";

	private SocialApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("common/attentionDesigner", r -> {
			JSONObject user = r.requireUser();
			String designerId = r.param("designerUserId");
			if (store.find("users", "user_id", designerId) == null) {
				return StubServer.fail("用户不存在");
			}
			if (designerId.equals(user.getString("user_id"))) {
				return StubServer.fail("不能关注自己");
			}
			boolean follows = Shapes.follows(store, user, designerId);
			if (r.param("isAttention").equals("true")) {
				if (!follows) {
					store.insert("follows", new JSONObject().put("user_id", user.getString("user_id"))
							.put("designer_user_id", designerId));
				}
				return StubServer.ok().put("msg", "关注成功");
			}
			synchronized (store) {
				store.table("follows").removeIf(row -> row.optString("user_id").equals(user.optString("user_id"))
						&& row.optString("designer_user_id").equals(designerId));
			}
			return StubServer.ok().put("msg", "已取消关注");
		});
		server.on("common/leaveWords", r -> {
			JSONObject user = r.requireUser();
			String receiverId = r.param("designerUserId");
			if (store.find("users", "user_id", receiverId) == null) {
				return StubServer.fail("收信人不存在");
			}
			if (r.param("subject").trim().isEmpty() || r.param("words").trim().isEmpty()) {
				return StubServer.fail("请填写主题和内容");
			}
			store.insert("messages", new JSONObject().put("msg_id", Store.newId())
					.put("send_user_id", user.getString("user_id")).put("receive_user_id", receiverId)
					.put("subject", r.param("subject")).put("content", r.param("words"))
					.put("send_message_time", now()).put("is_read", false));
			return StubServer.ok().put("msg", "留言成功");
		});
		server.on("onlineScheme/shareToSocial", r -> {
			String id = r.param("id");
			String content;
			String picture;
			String page;
			switch (r.param("type")) {
			case "designSchemeId": {
				JSONObject s = store.find("schemes", "design_scheme_id", id);
				if (s == null) {
					return StubServer.fail("设计方案不存在");
				}
				content = s.optString("name") + "：" + s.optString("intro");
				picture = s.optString("picture");
				page = "designScheme?designSchemeId=";
				break;
			}
			case "goodsId": {
				JSONObject g = store.find("goods", "id", id);
				if (g == null) {
					return StubServer.fail("商品不存在");
				}
				content = g.optString("goods_name");
				picture = g.optString("goods_img");
				page = "goods?goodsId=";
				break;
			}
			case "topic": {
				JSONObject t = store.find("topics", "topic_id", id);
				if (t == null) {
					return StubServer.fail("话题不存在");
				}
				JSONArray pictures = t.optJSONArray("topic_image_path");
				content = t.optString("title");
				picture = pictures == null || pictures.length() == 0 ? "" : pictures.getString(0);
				page = "topic?topicId=";
				break;
			}
			default:
				return StubServer.fail("不能分享的类型");
			}
			return StubServer.ok().put("content", content).put("schemePicture", picture)
					.put("url", SHARE_HOST + page + id);
		});
	}

	/** Adds (on) or removes the user's favourite; the reply says which. */
	static JSONObject setFavorite(Store store, JSONObject user, String mark, String targetId, boolean on) throws Exception {
		String userId = user.getString("user_id");
		synchronized (store) {
			JSONObject favorite = Shapes.favorite(store, userId, mark, targetId);
			if (!on) {
				store.table("favorites").remove(favorite);
				return StubServer.ok().put("msg", "已取消收藏");
			}
			if (favorite == null) {
				store.insert("favorites", new JSONObject().put("user_id", userId).put("mark", mark).put("target_id", targetId));
			}
		}
		return StubServer.ok().put("msg", "收藏成功");
	}

	/** Stores the user's comment on the target, written now. */
	static void addComment(Store store, JSONObject user, String mark, String targetId, String content) throws Exception {
		store.insert("comments", new JSONObject().put("comment_id", Store.newId()).put("mark", mark)
				.put("target_id", targetId).put("user_id", user.getString("user_id"))
				.put("content", content).put("comment_time", now()));
	}

	/** The time now as the tables write it, e.g. "2015-06-01 12:00:00". */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
