/*
 * Stand-in for the afinal library's FinalBitmap: loads pictures by URL on worker threads through
 * HttpURLConnection, decodes them with BitmapFactory, keeps them in a memory cache and as files in
 * the context's cache dir, and shows them on the main looper.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FinalBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final File diskCacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	/** The URL each view was last asked to show, so a late load does not land on a reused row. */
	private final Map<View, String> requested = new WeakHashMap<View, String>();

	private FinalBitmap(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "bitmaps");
		memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8,
				Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * Shows the picture at url on view: an ImageView gets it as its bitmap, any other view as its
	 * background. A picture already in memory is shown at once; otherwise it is read from the disk
	 * cache or the network on a worker thread. An empty url, or a picture that cannot be had,
	 * leaves the view as it is.
	 */
	public void display(final View view, final String url) {
		if (TextUtils.isEmpty(url)) {
			requested.remove(view);
			return;
		}
		requested.put(view, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = readDiskCache(url);
				if (bitmap == null) {
					bitmap = download(url);
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded == null) {
							return;
						}
						memoryCache.put(url, loaded);
						if (url.equals(requested.get(view))) {
							show(view, loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * The picture for url from the memory cache, else from the disk cache, else null. Never loads
	 * from the network.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = readDiskCache(url);
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Empties the memory cache and deletes the cached files.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	private void show(View view, Bitmap bitmap) {
		requested.remove(view);
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private Bitmap readDiskCache(String url) {
		File file = diskCacheFile(url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Fetches url; when its bytes decode to a picture, they are kept in the disk cache too.
	 */
	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() >= 400) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				diskCacheDir.mkdirs();
				OutputStream out = new FileOutputStream(diskCacheFile(url));
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The cache file for url, named by the MD5 of the URL.
	 */
	private File diskCacheFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return new File(diskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
