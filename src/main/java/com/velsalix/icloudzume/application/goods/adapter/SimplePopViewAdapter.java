/*
 * Lists strings in a popup and marks the row at selectedPosition with a checked background. Every
 * other row gets an unchecked background on each bind, so recycled rows stay correct.
 * selectedPosition defaults to 0, so the first row is checked until setSelectedPostition is
 * called. The list must be non-null, because getCount reads its size directly.
 */
package com.velsalix.icloudzume.application.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalix.icloudzume.R;

import java.util.List;

public class SimplePopViewAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater;
	private List<String> list;
	/**
	 * Java's int default of 0 makes the first row the initial selection.
	 */
	private int selectedPosition;
	
	public class ViewHolder {
		TextView tv_value;
		View cb_select;
	}

	public SimplePopViewAdapter(Context context, List<String> list) {
		mlayoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setSelectedPostition(int position){
		selectedPosition=position;
	}
	/**
	 * Only the reference is swapped, so rows update after the caller notifies the adapter.
	 */
	public void setList(List<String> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position-1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The value is read before the view is recycled or inflated, so every bind replaces the
		// old text.
		String value = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.simple_popview_item, null);
			holder = new ViewHolder();
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			holder.cb_select = convertView.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_value.setText(value);
		// For example, with selectedPosition 2, row 2 gets the checked background and rows 0, 1
		// and 3 get the unchecked one.
		if(selectedPosition==position){
			holder.cb_select.setBackgroundResource(R.drawable.checkbox_on_background);
		}else{
			holder.cb_select.setBackgroundResource(R.drawable.checkbox_off_background);
		}
		return convertView;
	}

}
