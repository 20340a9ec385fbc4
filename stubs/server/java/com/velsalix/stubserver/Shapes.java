// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stub server's rows in the shapes the app reads: schemes, goods, topics, comments and users
 * with their counts and the viewer's own marks (favourite, follow), all worked out from the tables.
 */
public final class Shapes {
	private Shapes() {
	}

	/** How many rows of comments or favorites point at this target. */
	public static int count(Store store, String table, String mark, String targetId) {
		int n = 0;
		for (JSONObject row : store.where(table, "target_id", targetId)) {
			if (row.optString("mark").equals(mark)) {
				n++;
			}
		}
		return n;
	}

	/** Whether the viewer (may be null) has this target among their favourites. */
	public static boolean isFavorite(Store store, JSONObject viewer, String mark, String targetId) {
		return viewer != null && favorite(store, viewer.optString("user_id"), mark, targetId) != null;
	}

	public static JSONObject favorite(Store store, String userId, String mark, String targetId) {
		for (JSONObject row : store.where("favorites", "user_id", userId)) {
			if (row.optString("mark").equals(mark) && row.optString("target_id").equals(targetId)) {
				return row;
			}
		}
		return null;
	}

	/** Whether the viewer (may be null) follows the user. */
	public static boolean follows(Store store, JSONObject viewer, String userId) {
		if (viewer == null) {
			return false;
		}
		for (JSONObject row : store.where("follows", "user_id", viewer.optString("user_id"))) {
			if (row.optString("designer_user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** The comments on a target, newest first, each with its writer's nickname and photo. */
	public static JSONArray comments(Store store, String mark, String targetId) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : store.where("comments", "target_id", targetId)) {
			if (row.optString("mark").equals(mark)) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("comment_time")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(comment(store, row));
		}
		return out;
	}

	public static JSONObject comment(Store store, JSONObject row) throws Exception {
		JSONObject c = new JSONObject(row.toString());
		JSONObject writer = store.find("users", "user_id", row.optString("user_id"));
		c.put("nickname", writer == null ? "" : writer.optString("nickname"));
		c.put("photo", writer == null ? "" : writer.optString("photo"));
		return c;
	}

	/** A design scheme with its designer, counts, the viewer's favourite mark and its newest comments. */
	public static JSONObject scheme(Store store, JSONObject row, JSONObject viewer) throws Exception {
		JSONObject s = new JSONObject(row.toString());
		s.remove("items");
		s.remove("goods");
		String id = row.getString("design_scheme_id");
		JSONObject designer = store.find("users", "user_id", row.optString("user_id"));
		s.put("id", id);
		s.put("nickname", designer == null ? "" : designer.optString("nickname"));
		s.put("photo", designer == null ? "" : designer.optString("photo"));
		s.put("is_authentication", designer != null && designer.optBoolean("is_authentication"));
		s.put("comment_count", String.valueOf(count(store, "comments", "scheme", id)));
		s.put("favorite_count", String.valueOf(count(store, "favorites", "scheme", id)));
		s.put("is_my_favorite", isFavorite(store, viewer, "scheme", id) ? 1 : 0);
		s.put("comment_list", comments(store, "scheme", id));
		return s;
	}

	/** A goods row as lists show it (prices as an object, which the app reads as JSON text). */
	public static JSONObject goods(Store store, JSONObject row) throws Exception {
		JSONObject g = new JSONObject(row.toString());
		g.remove("attrs");
		g.remove("gallery");
		g.put("goods_id", row.getString("id"));
		JSONObject brand = store.find("brands", "id", row.optString("brand_id"));
		g.put("brand_name", brand == null ? "" : brand.optString("name"));
		return g;
	}

	/** A topic with its writer, counts and the viewer's marks. */
	public static JSONObject topic(Store store, JSONObject row, JSONObject viewer) throws Exception {
		JSONObject t = new JSONObject(row.toString());
		String id = row.getString("topic_id");
		JSONObject writer = store.find("users", "user_id", row.optString("user_id"));
		t.put("nickname", writer == null ? "" : writer.optString("nickname"));
		t.put("photo", writer == null ? "" : writer.optString("photo"));
		t.put("is_authentication", writer != null && writer.optBoolean("is_authentication"));
		t.put("is_my_attention", follows(store, viewer, row.optString("user_id")) ? "1" : "0");
		t.put("comment_count", String.valueOf(count(store, "comments", "topic", id)));
		t.put("favorite_count", String.valueOf(count(store, "favorites", "topic", id)));
		t.put("is_my_favorite", isFavorite(store, viewer, "topic", id) ? 1 : 0);
		return t;
	}

	/** Rows from index pageIndex*pageSize, at most pageSize of them. */
	public static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) {
		int from = Math.max(0, pageIndex) * pageSize;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + pageSize));
	}
}
