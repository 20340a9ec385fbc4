package com.velsalix.icloudzume.application.socialcontact.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Description: 下载一个文件到 dir + fileName。只有同步的 downloadFileNoCallback 被调用，
 * 它要在工作线程里运行。
 * </p>
 */
public class DownloadFileUtils {
	private String url;
	private String dir;
	private String fileName;

	/**
	 * @param url 下载地址
	 * @param dir 保存的文件夹，以 "/" 结尾
	 * @param fileName 保存的文件名
	 * @param threadCount 调用方都传 1；同步下载只用一个连接
	 * @param downloadFileCallback 调用方都传 null；同步下载用返回值报告结果，不回调
	 */
	public DownloadFileUtils(String url, String dir, String fileName, int threadCount,
			DownloadFileCallback downloadFileCallback) {
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
	}

	/**
	 * GET 下载并覆盖写入 dir + fileName（缺少的文件夹先建好）。
	 * 
	 * @return 服务器回复 200 且文件写完时为 true，其他任何错误为 false
	 */
	public boolean downloadFileNoCallback() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(dir + fileName);
			File folder = file.getParentFile();
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			try (InputStream input = connection.getInputStream();
					OutputStream output = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The url with its non-ASCII characters (a city name in a query) percent-encoded as UTF-8, as
	 * the platform's HTTP stack sends them.
	 */
	private static String asciiUrl(String url) {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			out.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return out.toString();
	}
}
