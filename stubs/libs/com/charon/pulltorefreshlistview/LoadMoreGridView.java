/*
 * Stand-in for Charon's LoadMoreGridView widget: a GridView that loads more. When scrolling stops
 * with the last cell showing and no load running, it calls the OnLoadMoreListener; the next load
 * waits for onLoadMoreComplete. The grid is its own scroll listener.
 */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loading;

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		loading = false;
	}

	/**
	 * When scrolling stops with the last cell showing and no load running, starts loading more.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMoreListener != null
				&& getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
			loading = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
