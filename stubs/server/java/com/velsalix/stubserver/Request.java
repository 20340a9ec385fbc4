// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stub server: its path, its query and form parameters, an uploaded file,
 * and the user whose session it brings.
 */
public class Request {
	/** The path without its leading slash, e.g. "security/loginUser". */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	/** The first file of a multipart body. */
	public byte[] file;
	private final Store store;

	Request(HttpExchange exchange, Store store) throws IOException {
		this.store = store;
		String p = exchange.getRequestURI().getPath();
		path = p.startsWith("/") ? p.substring(1) : p;
		parse(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			String name = attribute(head, "name");
			String fn = attribute(head, "filename");
			if (fn != null && file == null) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name != null) {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** The parameter, or "" when it was not sent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The user whose session the request brings, or null. */
	public JSONObject user() {
		return store.userOfSession(param("sessionId"));
	}

	/** The user of the session; without a known session the reply is code 111111. */
	public JSONObject requireUser() {
		JSONObject user = user();
		if (user == null) {
			throw new StubServer.NeedLogin();
		}
		return user;
	}
}
