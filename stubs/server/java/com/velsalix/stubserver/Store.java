// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server's data: every table of stubs/server/data (one JSON file each, an array of rows,
 * or an object for settings), kept in memory and changed by the requests, plus sessions, tokens
 * and uploaded files. Each server starts again from the seed files.
 */
public class Store {
	private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> objects = new ConcurrentHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Uploaded files by the path they are served at. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private Set<String> pictures;
	/** A picture path, alone or inside HTML, with the host of an absolute URL left out. */
	private static final Pattern PICTURE = Pattern.compile("(?:https?://[^/\\s\"']+/)?([^\\s\"'<>=]+\\.(?:jpg|jpeg|png|gif))");

	Store() {
		try {
			URL dir = Store.class.getClassLoader().getResource("server");
			for (File f : new File(dir.toURI()).listFiles()) {
				String name = f.getName();
				if (!name.endsWith(".json")) {
					continue;
				}
				String text;
				try (InputStream in = f.toURI().toURL().openStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				}
				String table = name.substring(0, name.length() - 5);
				if (text.startsWith("{")) {
					objects.put(table, new JSONObject(text));
				} else {
					JSONArray rows = new JSONArray(text);
					List<JSONObject> list = new ArrayList<>();
					for (int i = 0; i < rows.length(); i++) {
						list.add(rows.getJSONObject(i));
					}
					tables.put(table, list);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed data", e);
		}
	}

	/** The rows of a table, changeable; an unknown table starts empty. */
	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** A settings object (config.json and the like). */
	public JSONObject object(String name) {
		return objects.computeIfAbsent(name, k -> new JSONObject());
	}

	/** The first row whose key equals value, or null. */
	public synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose key equals value. */
	public synchronized List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	public synchronized void insert(String table, JSONObject row) {
		table(table).add(row);
	}

	/** A new 32-character id. */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Opens a session and a token for the user; the reply's authInfo. */
	public JSONObject login(JSONObject user) throws Exception {
		String sessionId = newId();
		String token = newId();
		sessions.put(sessionId, user.getString("user_id"));
		tokens.put(token, user.getString("user_id"));
		return userInfo(user).put("sessionId", sessionId).put("token", token);
	}

	public JSONObject userOfSession(String sessionId) {
		String id = sessionId == null ? null : sessions.get(sessionId);
		return id == null ? null : find("users", "user_id", id);
	}

	public JSONObject userOfToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : find("users", "user_id", id);
	}

	/** A user as the app reads one: both userId and user_id, both nickname and nickName, no secrets. */
	public JSONObject userInfo(JSONObject user) throws Exception {
		JSONObject info = new JSONObject(user.toString());
		info.remove("password");
		info.remove("withdraw_password");
		info.put("userId", user.getString("user_id"));
		info.put("nickName", user.optString("nickname"));
		return info;
	}

	/** Every picture path that the seed data names (.jpg, .jpeg, .png or .gif, alone or inside HTML). */
	public synchronized Set<String> seededPictures() {
		if (pictures == null) {
			pictures = new HashSet<>();
			for (List<JSONObject> rows : tables.values()) {
				for (JSONObject row : rows) {
					collect(row, pictures);
				}
			}
		}
		return pictures;
	}

	private static void collect(Object value, Set<String> into) {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				collect(o.opt(keys.next()), into);
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				collect(a.opt(i), into);
			}
		} else if (value instanceof String) {
			Matcher m = PICTURE.matcher((String) value);
			while (m.find()) {
				into.add(m.group(1));
			}
		}
	}
}
