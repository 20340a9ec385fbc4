/*
 * Loads Drawables from URLs on a fixed pool of ten threads and caches them in a synchronized map
 * of soft references keyed by URL. loadDrawable returns a cached Drawable at once, or returns null
 * and later delivers the fetched image through ImageCallback. The callback runs on the thread that
 * called loadDrawable, through a Handler created there, so that thread needs a Looper, usually the
 * UI thread. loadImageFromUrl does the blocking fetch and decode.
 */
package com.velsalix.icloudzume.application.schameeditor.vo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewAsyncImageLoader
{
	// 页面处理图像使用
	private Handler handler = new Handler();
	// 线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	// 存储软引用
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public NewAsyncImageLoader() {

	}

	// 返回定义的回调函数
	public interface ImageCallback
	{
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// 加载图像，如果内存缓存中没有将连接网络进行加载
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// A hit needs the soft reference to still hold its Drawable; entries cleared by the
		// garbage collector fall through, are fetched again and replaced by the new put.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// 主线程的Handler，线程池加载完后在这里回调------------------
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// 使用线程池----------------
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					handler.post(new Runnable() {
						public void run() {
							// 在主线程回调，传参
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// ---------------------------
		// 不返回，因为需要异步加载，在这种方式不知道异步加载使用的线程池还是新建线程的方式前端可能要检查是否为null
		return null;
	}

	// 输入流转化成drawable
	public static Drawable loadImageFromUrl(String url) {
		// Blocks on network I/O, so it runs on a pool thread when reached through loadDrawable.
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		}
		catch (MalformedURLException e) {
			return Drawable.createFromStream(null, "src");
		}
		catch (IOException e) {
			return Drawable.createFromStream(null, "src");
		}
		// The stream is closed in finally after decoding; errors from close are ignored.
		try {
			return Drawable.createFromStream(i, "src");
		}
		finally {
			try {
				i.close();
			}
			catch (IOException e) {
			}
		}
	}
}
