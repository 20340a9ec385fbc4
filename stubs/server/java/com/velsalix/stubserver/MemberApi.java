// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The member centre: the own centre and another user's page, favourites, messages (inbox and
 * outbox, read marks, deleting), my comments, and follows and fans. Everything is read from the
 * tables, so what the other screens favourite, comment, send and follow shows here.
 */
final class MemberApi {
	private MemberApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("membercenter/queryMembercenter", r -> {
			JSONObject user = r.requireUser();
			String id = user.getString("user_id");
			String mark = r.param("mark");
			JSONArray designs = designs(store, id, false, user);
			JSONArray favorites = favoriteSchemes(store, id, user);
			JSONArray topics = topics(store, id, user);
			JSONObject out = StubServer.ok().put("userInfo", store.userInfo(user))
					.put("myDesignSchemeCount", designs.length())
					.put("myFavoriteSchemeCount", favorites.length())
					.put("myTopicCount", topics.length());
			if (mark.isEmpty() || mark.equals("myDesignSchemes")) {
				out.put("myDesignSchemes", designs);
			}
			if (mark.isEmpty() || mark.equals("myFavoriteSchemes")) {
				out.put("myFavoriteSchemes", favorites);
			}
			if (mark.isEmpty() || mark.equals("myTopic")) {
				out.put("myTopic", topics);
			}
			return out;
		});
		server.on("onlineScheme/getOtherDesignerUserInfo", r -> {
			JSONObject other = store.find("users", "user_id", r.param("userId"));
			if (other == null) {
				return StubServer.fail("用户不存在");
			}
			JSONObject viewer = r.user();
			String id = other.getString("user_id");
			JSONArray shared = designs(store, id, true, viewer);
			JSONArray favorites = favoriteSchemes(store, id, viewer);
			JSONArray topics = topics(store, id, viewer);
			return StubServer.ok().put("userInfo", person(store, other, viewer))
					.put("shareSchemes", shared).put("favoriteSchemes", favorites).put("userTopics", topics)
					.put("shareNum", shared.length()).put("favoriteNum", favorites.length())
					.put("userTopicNum", topics.length())
					.put("attentions", total(store.where("follows", "user_id", id).size()))
					.put("fans", total(store.where("follows", "designer_user_id", id).size()));
		});
		server.on("membercenter/queryMyFavorite", r -> {
			JSONObject viewer = r.user();
			String id = r.param("userId").isEmpty() ? r.requireUser().getString("user_id") : r.param("userId");
			JSONArray rows = new JSONArray();
			for (JSONObject f : favorites(store, id, r.param("mark"))) {
				String target = f.optString("target_id");
				switch (r.param("mark")) {
				case "scheme":
					JSONObject s = store.find("schemes", "design_scheme_id", target);
					if (s != null) {
						rows.put(Shapes.scheme(store, s, viewer));
					}
					break;
				case "goods":
					JSONObject g = store.find("goods", "id", target);
					if (g != null) {
						rows.put(Shapes.goods(store, g));
					}
					break;
				case "topic":
					JSONObject t = store.find("topics", "topic_id", target);
					if (t != null) {
						rows.put(Shapes.topic(store, t, viewer));
					}
					break;
				default:
					return StubServer.fail("未知的收藏类别");
				}
			}
			String key = r.param("mark").equals("scheme") ? "myFavoriteSchemes"
					: r.param("mark").equals("goods") ? "myFavoriteGoods" : "myFavoriteTopic";
			return StubServer.ok().put(key, rows);
		});
		server.on("membercenter/myMessage", r -> {
			String id = r.requireUser().getString("user_id");
			JSONArray inbox = new JSONArray();
			JSONArray outbox = new JSONArray();
			for (JSONObject m : newestFirst(store.table("messages"), "send_message_time")) {
				if (m.optString("receive_user_id").equals(id) && !m.optBoolean("receiver_deleted")) {
					inbox.put(message(store, m, m.optString("send_user_id")));
				}
				if (m.optString("send_user_id").equals(id) && !m.optBoolean("sender_deleted")) {
					// The sender's own copy has no sender to answer: MessageDetails then shows the receiver.
					outbox.put(message(store, m, m.optString("receive_user_id")).put("send_user_id", ""));
				}
			}
			return StubServer.ok().put("inbox", inbox).put("outbox", outbox);
		});
		server.on("membercenter/updateAllMesIsRead", r -> {
			for (JSONObject m : store.where("messages", "receive_user_id", r.requireUser().getString("user_id"))) {
				m.put("is_read", true);
			}
			return StubServer.ok();
		});
		server.on("membercenter/delMyMessage", r -> {
			String id = r.requireUser().getString("user_id");
			JSONObject m = store.find("messages", "msg_id", r.param("msgId"));
			boolean inbox = r.param("mark").equals("inbox");
			if (m == null || !m.optString(inbox ? "receive_user_id" : "send_user_id").equals(id)) {
				return result(false, "消息不存在");
			}
			m.put(inbox ? "receiver_deleted" : "sender_deleted", true);
			return result(true, "删除成功");
		});
		server.on("membercenter/queryMyComment", r -> {
			String id = r.requireUser().getString("user_id");
			String mark = r.param("mark");
			String key = mark.equals("scheme") ? "schemeComments" : mark.equals("goods") ? "goodsComments" : "topicComments";
			JSONArray rows = new JSONArray();
			for (JSONObject c : newestFirst(store.where("comments", "user_id", id), "comment_time")) {
				if (c.optString("mark").equals(mark)) {
					rows.put(myComment(store, c));
				}
			}
			return StubServer.ok().put(key, rows);
		});
		server.on("membercenter/delComment", r -> {
			String id = r.requireUser().getString("user_id");
			JSONObject c = store.find("comments", "comment_id", r.param("commentId"));
			if (c == null || !c.optString("user_id").equals(id)) {
				return result(false, "评论不存在");
			}
			synchronized (store) {
				store.table("comments").remove(c);
			}
			return result(true, "删除成功");
		});
		server.on("membercenter/myAttentionOrFans", r -> {
			JSONObject user = r.requireUser();
			String id = user.getString("user_id");
			JSONArray attentions = new JSONArray();
			for (JSONObject f : store.where("follows", "user_id", id)) {
				JSONObject u = store.find("users", "user_id", f.optString("designer_user_id"));
				if (u != null) {
					attentions.put(person(store, u, user));
				}
			}
			JSONArray fans = new JSONArray();
			for (JSONObject f : store.where("follows", "designer_user_id", id)) {
				JSONObject u = store.find("users", "user_id", f.optString("user_id"));
				if (u != null) {
					fans.put(person(store, u, user));
				}
			}
			return StubServer.ok().put("attentions", total(attentions.length()).put("rows", attentions))
					.put("fans", total(fans.length()).put("rows", fans));
		});
	}

	/** A user's schemes (templates left out), newest first; only the shared ones when asked. */
	private static JSONArray designs(Store store, String userId, boolean sharedOnly, JSONObject viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject s : newestFirst(store.where("schemes", "user_id", userId), "update_time")) {
			if (!s.optBoolean("is_model") && (!sharedOnly || s.optBoolean("is_share"))) {
				out.put(Shapes.scheme(store, s, viewer));
			}
		}
		return out;
	}

	private static JSONArray favoriteSchemes(Store store, String userId, JSONObject viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : favorites(store, userId, "scheme")) {
			JSONObject s = store.find("schemes", "design_scheme_id", f.optString("target_id"));
			if (s != null) {
				out.put(Shapes.scheme(store, s, viewer));
			}
		}
		return out;
	}

	private static JSONArray topics(Store store, String userId, JSONObject viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : newestFirst(store.where("topics", "user_id", userId), "topic_time")) {
			out.put(Shapes.topic(store, t, viewer));
		}
		return out;
	}

	/** A user's favourites of one kind, the latest made first. */
	private static List<JSONObject> favorites(Store store, String userId, String mark) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : store.where("favorites", "user_id", userId)) {
			if (f.optString("mark").equals(mark)) {
				rows.add(f);
			}
		}
		Collections.reverse(rows);
		return rows;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows, String timeKey) {
		List<JSONObject> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparing((JSONObject r) -> r.optString(timeKey)).reversed());
		return sorted;
	}

	/**
	 * Another user as lists and pages show one: no bank or balance, the details they keep secret
	 * left out, and whether the viewer follows them (is_my_attention, and is_attention as the
	 * follow and fan rows read it).
	 */
	private static JSONObject person(Store store, JSONObject user, JSONObject viewer) throws Exception {
		JSONObject p = store.userInfo(user);
		p.remove("bank");
		p.remove("balance");
		if (user.optString("isEmailSecrecy").equals("true")) {
			p.put("email", "");
		}
		if (user.optString("isPhoneSecrecy").equals("true")) {
			p.put("mobile", "");
		}
		if (user.optString("isQqSecrecy").equals("true")) {
			p.put("qq", "");
		}
		String follows = Shapes.follows(store, viewer, user.getString("user_id")) ? "1" : "0";
		return p.put("is_my_attention", follows).put("is_attention", follows);
	}

	/** A message as the inbox or outbox shows it, with the nickname of the other user. */
	private static JSONObject message(Store store, JSONObject row, String otherUserId) throws Exception {
		JSONObject m = new JSONObject(row.toString());
		m.remove("receiver_deleted");
		m.remove("sender_deleted");
		JSONObject other = store.find("users", "user_id", otherUserId);
		return m.put("nickname", other == null ? "" : other.optString("nickname"));
	}

	/** One of my comments, with the title and picture of what it is on. */
	private static JSONObject myComment(Store store, JSONObject row) throws Exception {
		JSONObject c = Shapes.comment(store, row);
		String target = row.optString("target_id");
		switch (row.optString("mark")) {
		case "scheme":
			JSONObject s = store.find("schemes", "design_scheme_id", target);
			c.put("title", s == null ? "" : s.optString("name"));
			c.put("web_picture", s == null ? "" : s.optString("web_picture"));
			break;
		case "goods":
			JSONObject g = store.find("goods", "id", target);
			c.put("title", g == null ? "" : g.optString("goods_name"));
			c.put("goods_img", g == null ? "" : g.optString("goods_img"));
			break;
		default:
			JSONObject t = store.find("topics", "topic_id", target);
			JSONArray pictures = t == null ? null : t.optJSONArray("topic_image_path");
			c.put("title", t == null ? "" : t.optString("title"));
			c.put("web_picture", pictures == null || pictures.length() == 0 ? "" : pictures.optString(0));
			break;
		}
		return c;
	}

	/** {"total":{"count":n}}, as StringUtil.getCount reads it. */
	private static JSONObject total(int count) throws Exception {
		return new JSONObject().put("total", new JSONObject().put("count", count));
	}

	/** The reply of the deletes, which read result rather than success. */
	private static JSONObject result(boolean done, String msg) throws Exception {
		return new JSONObject().put("success", done).put("result", done).put("msg", msg);
	}
}
