/*
 * Fetches the big picture of every ImageInfo in the list with Volley, storing each Bitmap on its
 * entry, and calls onSuccess with the same list once all have arrived, or onError once on the
 * first failure. Each MyImageRequestDownLoad queues one request for its index, and all of them
 * share count, isError and the queue.
 */
package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;

import java.util.List;

public abstract class MyImageRequest {
	private RequestQueue mQueue;
	private List<ImageInfo> image_infos;
	private boolean isError = false;
	/**
	 * Counts finished images; onSuccess fires when it equals the list size, so an empty list never
	 * reports.
	 */
	private int count = 0;
	
	public MyImageRequest(Context context,List<ImageInfo> image_infos){
		this.image_infos = image_infos;
		mQueue = Volley.newRequestQueue(context);
		downLoadImage();
	}
	
	public void downLoadImage(){
		count = 0;
		for(int i = 0;i<image_infos.size();i++){
			new MyImageRequestDownLoad(i);
		}
		   
	}
	
	public abstract void onSuccess(List<ImageInfo> image_infos);
	
	public abstract void onError();
	
	 class MyImageRequestDownLoad{
		private int position = 0;
		public MyImageRequestDownLoad(int position){
			this.position = position;
			downLoadImage();
		}
		
		private void downLoadImage(){
			// Max width and height of 0 make Volley decode at full size, and RGB_565 stores two
			// bytes per pixel.
			ImageRequest imageRequest = new ImageRequest(
					"http://images.example/" + image_infos.get(position).goods_bigpic_url,
					new Response.Listener<Bitmap>() {
						
						@Override
						public void onResponse(Bitmap bitmap) {
							image_infos.get(position).bit = bitmap;
							count++;
							if(count == image_infos.size()){
								MyImageRequest.this.onSuccess(MyImageRequest.this.image_infos);
								mQueue.getCache().clear();
								// Every picture is in, so the queue's threads are let go.
								mQueue.stop();
							}
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							if(!isError){
								MyImageRequest.this.onError();
								mQueue.stop();
							}
							isError = true;
							mQueue.getCache().clear();
						}
					});
			mQueue.add(imageRequest);
		}
	}
	
}
