/*
 * Shows DesignScheme items as rows with the author nickname, scheme name, comment and favorite
 * counts, a favorite button and a picture loaded through this adapter's own FinalBitmap instance.
 * The constructor builds the inflater and the loader once. getView sets every view on each call,
 * so a recycled row never keeps a value from the item it showed before. getSelectedBitmap rebuilds
 * the image URL with the same host prefix as getView to find the cached bitmap.
 */
package com.velsalix.icloudzume.application.schameeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PopViewAdapter extends BaseAdapter{
	
	/**
	 * Held by reference; getCount, getItem and getView read it directly, so it must be set and not
	 * null before the list is shown.
	 */
	private List<DesignScheme> list;
	private LayoutInflater mlayoutInflater;
	private FinalBitmap fb;

	public PopViewAdapter(Context context, List<DesignScheme> list) {
		mlayoutInflater=LayoutInflater.from(context);
		this.list = list;
		this.fb = FinalBitmap.create(context);
	}
	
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
		// On first use the list_item layout is inflated and its six views are kept in a holder; a
		// recycled row reads that holder back from its tag.
		if(convertView == null){
			convertView=mlayoutInflater.inflate(R.layout.list_item,null );
			view = new ViewHolder();
			view.tv_userName=(TextView) convertView.findViewById(R.id.tv_userName);
			view.tv_case_name=(TextView) convertView.findViewById(R.id.tv_case_name);
			view.tv_comment_num=(TextView) convertView.findViewById(R.id.tv_comment_num);
			view.tv_collection_num=(TextView) convertView.findViewById(R.id.tv_collection_num);
			view.img=(ImageView) convertView.findViewById(R.id.img);
			view.btn_collection=(Button) convertView.findViewById(R.id.btn_collection);
			//将ViewHolder放进convertView  
			convertView.setTag(view);
		}else{
			view = (ViewHolder)convertView.getTag();
		}
		
		view.tv_userName.setText(l.getNickname());
		view.tv_case_name.setText(l.getName());
		view.tv_comment_num.setText(StringUtil.parseObject2String(l.getComment_count()));
		view.tv_collection_num.setText(StringUtil.parseObject2String(l.getFavorite_count()));
		// Any is_my_favorite value other than 0 shows the pressed icon. Both branches set a
		// background, so a recycled row never shows the previous item's icon.
		if (l.getIs_my_favorite()==0) {
			view.btn_collection.setBackgroundResource(R.drawable.ic_collection_normal);
		}else{
			view.btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
		}
		// The URL is the host prefix plus getPicture(), so a caller of getSelectedBitmap must pass
		// that same path to find the cached image.
		fb.display(view.img, "http://images.example/"+l.getPicture());
		convertView.setBackgroundResource(R.drawable.list_item_selector);
		return convertView;
	}
	
	/**
	 * Returns null only when fb is null; otherwise it returns whatever the loader's cache holds
	 * for the rebuilt URL.
	 */
	public Bitmap getSelectedBitmap(String img_path){
		if(fb!=null){
			return fb.getBitmapFromCache("http://images.example/"+img_path);
		}
		return null;
	}

	public class ViewHolder{
		TextView tv_userName;
		TextView tv_case_name;
		TextView tv_comment_num;
		TextView tv_collection_num;
		ImageView img;
		Button btn_collection;
	}

}
