package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of the adapter's views, starting at the left edge, that scrolls sideways. A
 * tap on a view tells the item listener its position. The row is rebuilt when the adapter reports
 * a change.
 */
public class AlignLeftGallery extends HorizontalScrollView {

	/** Told the position of the view tapped. */
	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	private LinearLayout container;

	private BaseAdapter adapter;

	private IOnItemClickListener onItemClickListener;

	/** Set while the row is filled, so change reports from getView do not start another fill. */
	private boolean filling = false;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public AlignLeftGallery(Context context) {
		super(context);
		init(context);
	}

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void fill() {
		if (filling) {
			return;
		}
		filling = true;
		container.removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, container);
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(position);
						}
					}
				});
				container.addView(view);
			}
		}
		filling = false;
	}
}
