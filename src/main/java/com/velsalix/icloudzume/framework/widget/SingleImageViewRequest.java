/*
 * Loads a single network image with Volley for a plain ImageView and passes the Bitmap to the
 * subclass's onSuccess. Calling downLoadImage creates a MyImageRequestDownLoad, and its
 * constructor queues an ImageRequest for whatever image_url holds at that moment on the shared
 * static queue. Each success or failure then clears the queue's whole cache, so no downloaded
 * image is reused for later requests.
 */
package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * @description 下载网络图片单类
 */
public abstract class SingleImageViewRequest {
	/** One queue serves every instance, so its dispatcher threads are started once. */
	private static RequestQueue mQueue;
	
	/**
	 * Only handed through to onSuccess; it is null if the instance came from the two-argument
	 * constructor.
	 */
	private ImageView imageView;
	private String image_url;// 要下载图片的地址

	//处理应出现多次失败的情况,添加此属性
	private boolean isError = false;
	
	/**
	 * @description 构造函数 设置属性
	 */
	public SingleImageViewRequest(Context context, String image_url) {
		this.image_url = image_url;
		// The first instance builds the shared queue; each one starts loading at once.
		mQueue = mQueue == null ? Volley.newRequestQueue(context) : mQueue;
		downLoadImage();
	}
	public SingleImageViewRequest(Context context, String image_url, ImageView imageView) {
		this.image_url = image_url;
		this.imageView = imageView;
		mQueue = mQueue == null ? Volley.newRequestQueue(context) : mQueue;
		downLoadImage();
	}

	/**
	 * @description 设置下载图片地址
	 */
	public void setImageUrl(String image_url) {
		// The request for the new URL is queued right away, while any earlier request keeps
		// running.
		this.image_url = image_url;
		downLoadImage();
	}

	public void downLoadImage() {
		new MyImageRequestDownLoad();
	}
	public abstract void onSuccess(Bitmap bitmap,ImageView imageView);

	public abstract void onError();

	class MyImageRequestDownLoad {
		public MyImageRequestDownLoad() {
			// This name binds to the inner private method rather than the outer downLoadImage, so
			// the outer and inner calls do not loop.
			downLoadImage();
		}

		private void downLoadImage() {
			ImageRequest imageRequest = new ImageRequest(image_url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							onSuccess(bitmap,imageView);
							mQueue.getCache().clear();
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							//为使onError多次出错只执行一次
							if (!isError) {
								onError();
							}
							// Once set, isError stays true for this instance, so onError runs at
							// most once even if later URLs also fail.
							isError = true;
							mQueue.getCache().clear();
						}
					});
			mQueue.add(imageRequest);
		}
	}

}
