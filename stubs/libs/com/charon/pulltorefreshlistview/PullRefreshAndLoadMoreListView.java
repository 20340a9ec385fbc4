/*
 * Stand-in for Charon's PullRefreshAndLoadMoreListView widget: a PullToRefreshListView that also
 * loads more. When scrolling stops with the last row showing and no load running, it shows a footer
 * row and calls the OnLoadMoreListener; onLoadMoreComplete hides the footer and allows the next
 * load. The list is its own scroll listener.
 */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullRefreshAndLoadMoreListView extends PullToRefreshListView implements
		AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final TextView footerText;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loading;

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		// The text sits in a holder so that hiding it collapses the row to no height.
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setText("正在加载...");
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Ends a load and hides the footer.
	 */
	public void onLoadMoreComplete() {
		loading = false;
		footerText.setVisibility(View.GONE);
	}

	/**
	 * When scrolling stops with the last data row showing and no load running, starts loading more.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastDataRow = getCount() - getFooterViewsCount() - 1;
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMoreListener != null
				&& lastDataRow >= getHeaderViewsCount() && getLastVisiblePosition() >= lastDataRow) {
			loading = true;
			footerText.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
