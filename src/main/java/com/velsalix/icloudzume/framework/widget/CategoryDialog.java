/*
 * Shows a title-less dialog whose expandable list has one group per top-level Category and, under
 * each, the Categories in that Category's own categorysList. Clicks on children go straight to the
 * listener the caller passed in. The adapter reads the dialog's categorysList field on every call
 * rather than copying it, and both group and child rows show StringUtil.parseObject2String of
 * cat_name.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.List;

/**
 * Lists the categories as groups with their sub-categories (categorysList) as children; a click on
 * a child goes to the caller's listener, which closes the dialog itself.
 */
public class CategoryDialog extends Dialog {

	private List<Category> categorysList;

	public CategoryDialog(Context context, ExpandableListView.OnChildClickListener childClickListener,
			List<Category> categorysList) {
		super(context);
		this.categorysList = categorysList;
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_dialog);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setAdapter(new CategoryAdapter(context));
		list.setOnChildClickListener(childClickListener);
	}

	private class CategoryAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private List<Category> children(int groupPosition) {
			// Throws for a groupPosition outside the list; it returns null when a Category has no
			// sub-list.
			return categorysList.get(groupPosition).categorysList;
		}

		@Override
		public int getGroupCount() {
			// A null list shows no groups.
			return categorysList != null ? categorysList.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<Category> children = children(groupPosition);
			// A null sub-list counts as zero children, so the list never asks getChild for that
			// group.
			return children != null ? children.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categorysList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups; hasStableIds returning false tells the list not to
			// rely on them.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// This layout's root is a TextView, which the cast below relies on.
				convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			((TextView) convertView).setText(StringUtil.parseObject2String(categorysList.get(groupPosition).cat_name));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The indent is applied only when a row is inflated; recycled rows keep it.
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
				// Children sit further in than their group: 48dp.
				int indent = (int) (48 * parent.getResources().getDisplayMetrics().density);
				convertView.setPadding(indent, convertView.getPaddingTop(),
						convertView.getPaddingRight(), convertView.getPaddingBottom());
			}
			((TextView) convertView).setText(StringUtil.parseObject2String(children(groupPosition).get(childPosition).cat_name));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// If this returned false, the list would treat children as disabled and would not pass
			// their clicks to the listener.
			return true;
		}
	}
}
