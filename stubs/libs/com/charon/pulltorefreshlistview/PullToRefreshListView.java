/*
 * Stand-in for Charon's PullToRefreshListView widget: a ListView whose first row is a header that
 * tells the pull state. Pulling down while the top of the list shows, past a threshold, and letting
 * go calls the OnRefreshListener; onRefreshComplete hides the header again. Because of that header
 * row, item positions are one more than the adapter's indices.
 */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** How far the header must be pulled out, in dp, before letting go refreshes. */
	private static final int REFRESH_DISTANCE_DP = 60;

	private final TextView headerText;
	private final int refreshDistance;
	private final int headerPadding;
	private OnRefreshListener onRefreshListener;
	private int state = STATE_IDLE;
	private boolean tracking;
	private float startY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		refreshDistance = (int) (REFRESH_DISTANCE_DP * density);
		headerPadding = (int) (10 * density);
		// The text sits in a holder so that hiding it collapses the row to no height.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Ends a refresh (or any pull) and hides the header.
	 */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != STATE_REFRESHING) {
				showPull((int) ((ev.getY() - startY) / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_RELEASE_TO_REFRESH) {
				refresh();
			} else if (state == STATE_PULLING) {
				onRefreshComplete();
			}
			tracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != STATE_REFRESHING) {
				onRefreshComplete();
			}
			tracking = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True when the first data row shows with its top at the top of the list (the header row has
	 * no height while idle, so the list may count that first row as its first visible one).
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() <= 1
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/**
	 * Shows the header pulled out by distance pixels (half the finger's travel).
	 */
	private void showPull(int distance) {
		if (distance <= 0) {
			onRefreshComplete();
			return;
		}
		state = distance >= refreshDistance ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
		headerText.setText(state == STATE_RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		headerText.setPadding(0, distance, 0, headerPadding);
		headerText.setVisibility(View.VISIBLE);
	}

	private void refresh() {
		state = STATE_REFRESHING;
		headerText.setText("正在刷新...");
		headerText.setPadding(0, headerPadding, 0, headerPadding);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		} else {
			onRefreshComplete();
		}
	}
}
