/*
 * Shows Category names as a selectable list, giving the row at selectedPosition a selected
 * background and white text and the other rows no background and content-text colour. Row 0 is
 * highlighted until setSelectedPosition is called. The highlight moves on screen only after the
 * list is redrawn.
 */
package com.velsalix.icloudzume.application.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ListMsgViewAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;
	/**
	 * Index of the highlighted row. With the default of 0, the first row is highlighted.
	 */
	private int selectedPosition = 0;

	public class ViewHolder {
		TextView groupItem;
		ImageView producetypeBG;
		View tv_show_bg;
	}

	public ListMsgViewAdapter(Context context, ArrayList<Category> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater;
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.show_produce_type_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_show_bg = convertView.findViewById(R.id.tv_show_bg);
			holder.groupItem = (TextView) convertView.findViewById(R.id.tv_show_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupItem.setText(StringUtil.parseObject2String(list.get(index).cat_name));
		// Both branches set the background and the text colour, so a recycled row never keeps a
		// previous row's highlight.
		if (index == selectedPosition) {
			holder.tv_show_bg.setBackgroundResource(R.drawable.item_selected_bg);
			holder.groupItem.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			// Resource 0 removes the background altogether.
			holder.tv_show_bg.setBackgroundResource(0);
			holder.groupItem.setTextColor(context.getResources().getColor(R.color.color_content_text));
		}
		return convertView;
	}

	/**
	 * Only the index is stored, with no bounds check. An index outside the list matches no row, so
	 * no row is highlighted.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

}
