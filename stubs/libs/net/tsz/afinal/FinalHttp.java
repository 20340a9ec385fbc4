/*
 * Stand-in for the afinal library's FinalHttp: form POSTs and file downloads over
 * java.net.HttpURLConnection, each on its own worker thread, with every callback delivered on the
 * main looper.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts params to url as a UTF-8 form. The reply body, read as UTF-8, goes to onSuccess; a
	 * status of 400 or more goes to onFailure with that status, and an IOException with 0.
	 */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					byte[] body = (params != null ? params.getParamString() : "").getBytes("UTF-8");
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
					int status = connection.getResponseCode();
					if (status >= 400) {
						failure(callBack, status, connection.getResponseMessage());
						return;
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					try {
						copy(in, reply, null, 0);
					} finally {
						in.close();
					}
					final String text = reply.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (IOException e) {
					failure(callBack, e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Streams a GET of url into target (its folders are made), reporting onLoading while it runs
	 * when the callback asked for progress, then onSuccess with the file.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					int status = connection.getResponseCode();
					if (status >= 400) {
						failure(callBack, status, connection.getResponseMessage());
						return;
					}
					final File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long total = connection.getContentLengthLong();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out, callBack, total);
					} finally {
						out.close();
						in.close();
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					failure(callBack, e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	/**
	 * Copies in to out. With a callback that asked for progress, onLoading is posted at most once
	 * per its rate in milliseconds of real time, and once more at the end.
	 */
	private void copy(InputStream in, OutputStream out, AjaxCallBack<?> callBack, long total)
			throws IOException {
		boolean report = callBack != null && callBack.isProgress();
		long lastReport = System.nanoTime();
		byte[] buffer = new byte[8192];
		long current = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			current += read;
			long now = System.nanoTime();
			if (report && now - lastReport >= callBack.getRate() * 1000000L) {
				lastReport = now;
				loading(callBack, total, current);
			}
		}
		if (report) {
			loading(callBack, total, current);
		}
	}

	private void loading(final AjaxCallBack<?> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	private void failure(AjaxCallBack<?> callBack, int status, String message) {
		deliverFailure(callBack, new IOException("HTTP " + status + " " + message), status, message);
	}

	private void failure(AjaxCallBack<?> callBack, IOException e) {
		deliverFailure(callBack, e, 0, e.getMessage());
	}

	private void deliverFailure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
			final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, message);
			}
		});
	}
}
