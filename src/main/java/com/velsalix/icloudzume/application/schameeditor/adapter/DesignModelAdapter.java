/*
 * Shows a list of DesignScheme items as rows, each with the scheme's name and a picture loaded by
 * FinalBitmap from a fixed image host plus the item's web_picture path. The constructor creates
 * the inflater and the loader once, and getView reuses rows through a ViewHolder kept in the view
 * tag. getSelectedBitmap and clearBitmap use the same loader, and once clearBitmap has run,
 * getSelectedBitmap returns null.
 */
package com.velsalix.icloudzume.application.schameeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DesignModelAdapter extends BaseAdapter{
	
	private List<DesignScheme> list;
	private Context context;
	private LayoutInflater mlayoutInflater;
	private FinalBitmap fb;

	public DesignModelAdapter(Context context, List<DesignScheme> list) {
		this.context=context;
		mlayoutInflater=LayoutInflater.from(context);
		this.list = list;
		this.fb = FinalBitmap.create(context);
	}
	
	/**
	 * Only swaps the list reference, and this method does not call notifyDataSetChanged, so the
	 * rows on screen stay the same until the caller does.
	 */
	public void setDesignSchemeList(List<DesignScheme> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position - 1;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DesignScheme l=list.get(position);
		
		ViewHolder view;
		// A row is inflated and its views looked up only when no recycled row is offered; a
		// recycled row gets its holder back from the tag.
		if(convertView == null){
			convertView=mlayoutInflater.inflate(R.layout.design_model_item,null );
			view = new ViewHolder();
			view.tv_case_name=(TextView) convertView.findViewById(R.id.tv_case_name);
			view.img=(ImageView) convertView.findViewById(R.id.img);
			// Runs only when a row is first inflated, so a recycled row keeps the size set here.
			DensityUtil.setRelativeLayoutParams(context, view.img , 1.3333);
			//将ViewHolder放进convertView  
			convertView.setTag(view);
		}else{
			view = (ViewHolder)convertView.getTag();
		}
		
		view.tv_case_name.setText(StringUtil.parseObject2String(l.getName()));
		// getSelectedBitmap builds the same prefix-plus-path URL, so both must change together or
		// cache lookups will miss.
		fb.display(view.img, "http://images.example/"+l.web_picture);
		convertView.setBackgroundResource(R.drawable.list_item_selector);
		return convertView;
	}
	
	public Bitmap getSelectedBitmap(String img_path){
		if(fb!=null){
			return fb.getBitmapFromCache("http://images.example/"+img_path);
		}
		return null;
	}
	
	/**
	 * Clears both caches the loader exposes and then drops it; a second call does nothing because
	 * of the null check.
	 */
	public void clearBitmap(){
		if(fb!=null){
			fb.clearCache();
			fb.clearMemoryCache();
			fb = null;
		}
	}

	public class ViewHolder{
		TextView tv_case_name;
		ImageView img;
	}

}
