/*
 * Shows a titled dialog that holds a list of strings, with click handling supplied by the caller.
 * The constructor builds everything in one pass: layoutTag picks the title, the list feeds a
 * SimplePopViewAdapter, and the caller's listener is attached to the ListView.
 * setSelectedPostition later pushes a chosen index into that same adapter.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goods.adapter.SimplePopViewAdapter;

import java.util.List;

public class SelectPopupWindow extends Dialog {
	private View popView;
	private ListView lv_pop_content;
	private TextView tv_title;
	private SimplePopViewAdapter popViewAdapter;
	private int layoutTag = 0;
	private String[] typeStr={"颜色","风格","品牌","分类","空间"};
	private  int position = -1;
	/**
	 * layoutTag indexes typeStr directly, so it must be 0 to 4; for example 2 shows the third
	 * title, while 5 throws ArrayIndexOutOfBoundsException.
	 */
	public SelectPopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick,List<String> list,int layoutTag) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		popView = inflater.inflate(R.layout.select_popupwindow_layout, null);
		this.layoutTag = layoutTag;
		setContentView(popView);
		tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setText(typeStr[layoutTag]);
		lv_pop_content = (ListView) popView.findViewById(R.id.lv_pop_content);
		popViewAdapter = new SimplePopViewAdapter(context, list);
		lv_pop_content.setAdapter(popViewAdapter);
		lv_pop_content.setOnItemClickListener(itemsOnClick);
	}
	public void setSelectedPostition(int position){
		popViewAdapter.setSelectedPostition(position);
		// Redraws the list so the adapter's new selection shows at once.
		popViewAdapter.notifyDataSetChanged();
	}
	
}
