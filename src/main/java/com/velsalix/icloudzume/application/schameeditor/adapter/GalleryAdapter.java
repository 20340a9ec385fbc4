/*
 * Fills a gallery with images whose relative paths come from a list of strings, one ImageView per
 * item. The rows use a FinalBitmap loader passed in by the caller, so it is shared and its cache
 * may be cleared elsewhere. getCount treats a null list as empty, and getSelectedBitmap reads the
 * shared cache using the same fixed host prefix as getView.
 */
package com.velsalix.icloudzume.application.schameeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velsalix.icloudzume.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> mImageUrl = null;
	private FinalBitmap fb;
	
	public GalleryAdapter(Context context,int screenWidth,ArrayList<String> mImageUrl,FinalBitmap fb){
		this.context=context;
		this.mImageUrl=mImageUrl;
		this.fb = fb;
	}
	
	/**
	 * Swaps the list reference only; passing null makes getCount return 0.
	 */
	public void setList(ArrayList<String> mImageUrl){
		this.mImageUrl=mImageUrl;
	}

	@Override
	public int getCount() {
		return mImageUrl!=null?mImageUrl.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	public Bitmap getSelectedBitmap(String img_path){
		if(fb!=null){
			return fb.getBitmapFromCache("http://images.example/"+img_path);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder view;
		 // A row is inflated only when no recycled row is offered; otherwise its holder comes back
		 // from the tag.
		 if(convertView == null){
			 view = new ViewHolder();  
			 convertView=LayoutInflater.from(context).inflate(R.layout.detail_gallery_item,null);  
			 view.img=(ImageView) convertView.findViewById(R.id.img);
			//将ViewHolder放进convertView  
			 convertView.setTag(view);  
		 }else{
			view = (ViewHolder)convertView.getTag();
		 }
		 // Skips loading when position is past the end of the list, e.g. position 3 with a list of
		 // 3 paths.
		 if(getCount()>position){
			 fb.display(view.img, "http://images.example/"+mImageUrl.get(position));
		 }
		 notifyDataSetChanged();
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView img;
	}

}
