package com.velsalix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend, which can't be had: a small server on loopback (the JDK's
 * com.sun.net.httpserver) doing the real work over the seed data in stubs/server/data.
 * The app's hosts stay as written: the JVM that runs the app uses this server as its HTTP proxy
 * (http.proxyHost/http.proxyPort), so every request arrives with an absolute URI and is routed by
 * its path alone, whatever the host. A path that names a web-service method goes to the method
 * registered for it; any other path is a picture: the bytes stored by an upload, or a plain
 * solid-colour PNG for a picture that the seed data names.
 */
public class StubServer {

	/** A web-service method: it answers a JSONObject, a JSONArray, a String or bytes. */
	public interface Method {
		Object answer(Request request) throws Exception;
	}

	/** Thrown by a method that needs a login when the request brings no known session. */
	public static class NeedLogin extends RuntimeException {
	}

	public final Store store = new Store();
	private final Map<String, Method> methods = new HashMap<>();
	private HttpServer http;

	public StubServer() throws Exception {
		StartApi.register(this);
		AccountApi.register(this);
		SocialApi.register(this);
		CaseApi.register(this);
		CommunityApi.register(this);
		GoodsApi.register(this);
		GoodsDetailApi.register(this);
		MemberApi.register(this);
		CashApi.register(this);
		EditorApi.register(this);
	}

	public void on(String path, Method method) {
		methods.put(path, method);
	}

	/** Starts on loopback; port 0 takes a free one. */
	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Points this JVM's plain HTTP at the server, so the app's hosts reach it. */
	public StubServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			Request request = new Request(exchange, store);
			String path = request.path;
			Method method = methods.get(path);
			Object reply;
			if (method != null) {
				try {
					reply = method.answer(request);
				} catch (NeedLogin e) {
					reply = new JSONObject().put("success", false).put("code", "111111").put("msg", "session expired");
				}
			} else {
				reply = picture(path);
			}
			if (reply == null) {
				status = 404;
				body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = path.endsWith(".zip") || !path.contains(".") ? "application/zip" : "image/png";
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Uploaded bytes by path, else a PNG for a picture the seed data names, else nothing. */
	private byte[] picture(String path) {
		String key = path.startsWith("/") ? path.substring(1) : path;
		byte[] stored = store.uploads.get(key);
		if (stored != null) {
			return stored;
		}
		return store.seededPictures().contains(key) ? png(key) : null;
	}

	/** A plain 64x64 PNG of one colour taken from the name, so pictures tell apart. */
	public static byte[] png(String name) {
		int rgb = (name.hashCode() & 0x7f7f7f) + 0x303030;
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** {"success":true,"msg":""} */
	public static JSONObject ok() {
		try {
			return new JSONObject().put("success", true).put("msg", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"success":false,"msg":msg} */
	public static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("success", false).put("msg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONArray array(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}
}
