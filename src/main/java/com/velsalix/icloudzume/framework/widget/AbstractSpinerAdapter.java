/*
 * Keeps a list of items for a drop-down and shows each one as the String.valueOf text in
 * spiner_item_layout's textView. refreshData swaps the whole list and tells attached views to
 * redraw; subclasses add nothing the base needs.
 */
package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalix.icloudzume.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a drop-down list (SpinerPopWindow): each item is shown as its toString() in
 * spiner_item_layout.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** Told which row of the drop-down list was picked. */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context mContext;

	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		this.mContext = context;
	}

	/** Replaces the items shown. */
	public void refreshData(List<T> objects) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		mObjects = objects != null ? objects : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, so ids shift whenever the list changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated; recycled rows are reused and just get new text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(String.valueOf(mObjects.get(pos)));
		return convertView;
	}
}
