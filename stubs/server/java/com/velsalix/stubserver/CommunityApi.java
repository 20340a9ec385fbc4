// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The community: its columns, the topics of a column (newest, hot or quality, paged), a topic with
 * its comments, comments and favourites on a topic, and topics posted as a zip of user_topic.json
 * and its pictures.
 */
final class CommunityApi {
	/** The host that the app's topic pages load pictures from (TopicDetails). */
	static final String IMAGE_HOST = "http://images.photohost.example/";
	/** A picture placeholder in a posted topic's content: $$image-path$$ and its relative path. */
	private static final Pattern IMAGE_PATH = Pattern.compile("\\$\\$image-path\\$\\$([^\"'\\s<>]+)");

	private CommunityApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("topic/loadColumns", r -> {
			JSONArray columns = new JSONArray();
			for (JSONObject column : store.table("columns")) {
				columns.put(new JSONObject(column.toString()));
			}
			return columns;
		});
		server.on("topic/queryTopic", r -> {
			String infoCode = r.param("infoCode");
			boolean all = infoCode.isEmpty() || infoCode.equals(store.object("config").optString("allTopicsCode"));
			String mark = r.param("mark");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : store.table("topics")) {
				if ((all || row.optString("info_code").equals(infoCode))
						&& (!mark.equals("quality") || row.optBoolean("is_quality"))) {
					rows.add(row);
				}
			}
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject t) -> t.optString("topic_time")).reversed();
			// The community home asks without a mark for its hot topics.
			rows.sort(mark.equals("newest") || mark.equals("quality") ? newest
					: Comparator.comparingInt((JSONObject t) -> t.optInt("views")).reversed().thenComparing(newest));
			JSONArray topics = new JSONArray();
			for (JSONObject row : Shapes.page(rows, r.intParam("pageIndex", 0), r.intParam("pageSize", 10))) {
				topics.put(Shapes.topic(store, row, r.user()));
			}
			return topics;
		});
		server.on("topic/queryTopicDetail", r -> {
			JSONObject row = store.find("topics", "topic_id", r.param("topicId"));
			if (row == null) {
				return StubServer.fail("话题不存在");
			}
			row.put("views", row.optInt("views") + 1);
			return StubServer.ok().put("topic", Shapes.topic(store, row, r.user()))
					.put("comment", commentsHtml(Shapes.comments(store, "topic", row.getString("topic_id"))));
		});
		server.on("common/addUserComment", r -> {
			JSONObject user = r.requireUser();
			String mark = r.param("mark");
			if (target(store, mark, r.param("targetId")) == null) {
				return StubServer.fail("话题不存在");
			}
			if (r.param("content").trim().isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			SocialApi.addComment(store, user, mark, r.param("targetId"), r.param("content"));
			return StubServer.ok().put("msg", "评论成功");
		});
		server.on("common/addUserFavorite", r -> {
			JSONObject user = r.requireUser();
			String mark = r.param("mark");
			String targetId = r.param("targetId");
			if (target(store, mark, targetId) == null) {
				return StubServer.fail("话题不存在");
			}
			return SocialApi.setFavorite(store, user, mark, targetId, r.param("isFavorite").equals("true"));
		});
		server.on("topic/uploadTopic", r -> {
			JSONObject user = r.requireUser();
			if (r.file == null) {
				return StubServer.fail("没有收到话题");
			}
			Map<String, byte[]> files = unzip(r.file);
			byte[] json = files.get("user_topic.json");
			if (json == null) {
				return StubServer.fail("话题内容缺失");
			}
			JSONObject sent = new JSONObject(new String(json, StandardCharsets.UTF_8));
			String title = sent.optString("title").trim();
			String content = sent.optString("content");
			String infoCode = sent.optString("infoCode");
			if (title.isEmpty()) {
				return StubServer.fail("请输入标题");
			}
			if (content.trim().isEmpty()) {
				return StubServer.fail("请输入内容");
			}
			if (store.find("columns", "info_code", infoCode) == null) {
				return StubServer.fail("栏目不存在");
			}
			String topicId = sent.optString("topicId");
			if (topicId.isEmpty() || store.find("topics", "topic_id", topicId) != null) {
				topicId = Store.newId();
			}
			// Each placeholder names a picture of the zip by its file name; it is kept at that path.
			JSONArray pictures = new JSONArray();
			Matcher m = IMAGE_PATH.matcher(content);
			while (m.find()) {
				String path = m.group(1);
				byte[] picture = files.get(path.substring(path.lastIndexOf('/') + 1));
				if (picture != null) {
					store.uploads.put(path, picture);
					pictures.put(path);
				}
			}
			store.insert("topics", new JSONObject().put("topic_id", topicId).put("info_code", infoCode)
					.put("title", title).put("content", content.replace("$$image-path$$", IMAGE_HOST))
					.put("user_id", user.getString("user_id")).put("topic_time", SocialApi.now())
					.put("is_quality", false).put("topic_image_path", pictures).put("views", 0));
			return StubServer.ok().put("msg", "发表成功");
		});
	}

	/** The topic a comment or favourite (mark "topic", the app's only one here) points at, or null. */
	private static JSONObject target(Store store, String mark, String id) {
		return mark.equals("topic") ? store.find("topics", "topic_id", id) : null;
	}

	/** The comments as the topic page shows them: one block each, the writer's picture and name, time, text. */
	private static String commentsHtml(JSONArray comments) throws Exception {
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			html.append("<div class=\"comment\">");
			if (!c.optString("photo").isEmpty()) {
				html.append("<img src=\"").append(IMAGE_HOST).append(escape(c.optString("photo")))
						.append("\" width=\"36\" height=\"36\" alt=\"\" />");
			}
			html.append("<b>").append(escape(c.optString("nickname"))).append("</b> <span>")
					.append(escape(c.optString("comment_time"))).append("</span><p>")
					.append(escape(c.optString("content"))).append("</p></div>");
		}
		return html.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The files of a zip by name (folders left out). */
	private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					String name = entry.getName();
					files.put(name.substring(name.lastIndexOf('/') + 1), in.readAllBytes());
				}
			}
		}
		return files;
	}
}
