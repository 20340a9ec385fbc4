/*
 * Uploads one file as a multipart/form-data POST on the calling thread, writing the part header,
 * the file bytes and the closing boundary, then reading the whole JSON reply.
 */
package com.velsalix.icloudzume.framework.net;

import android.util.Log;

import com.velsalix.icloudzume.application.config.WebServiceConstant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @ProductName: iCloudZUME
 * @Description: 文件上传
 */

public class HttpClient {

	private static final String TAG = "HttpClient";

	/**
	 * The parts are split by this boundary, so it must not occur inside the uploaded bytes.
	 */
	private static final String BOUNDARY = "----ZumeUploadBoundary7d93b2a1c4";

	private static final String LINE_END = "\r\n";

	/**
	 * Posts the file synchronously as multipart/form-data (part "file", with the file's name) to
	 * WebServiceConstant.getWebServiceStr(false, method), and returns the reply's success flag.
	 * Any error, including a reply that is not JSON, gives false. Call it off the main thread.
	 */
	public static boolean uploadFile(File file, String method) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(WebServiceConstant.getWebServiceStr(false, method));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Asks the server to close the connection after the reply instead of keeping it alive.
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Part header: two dashes and the boundary, then the field name "file" with the file's
			// own name, then a blank line before the raw bytes.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			// The file is copied 8192 bytes at a time; buffer is reused below for the reply.
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary ends with two extra dashes, marking the last part.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// For an HTTP status of 400 or above, getInputStream throws an IOException, which
			// lands in the catch and gives false.
			InputStream replyStream = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((len = replyStream.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			replyStream.close();
			// A reply without a boolean "success" key gives false; a reply that is not JSON throws
			// JSONException, also caught.
			return new JSONObject(reply.toString("UTF-8")).optBoolean("success");
		} catch (Exception e) {
			Log.e(TAG, "upload of " + file + " to " + method + " failed", e);
			return false;
		} finally {
			// Runs on success and failure alike, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
