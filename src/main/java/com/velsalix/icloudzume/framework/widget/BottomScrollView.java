package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom of its content.
 */
public class BottomScrollView extends ScrollView {

	/** Told when the view reaches the bottom of its content. */
	public interface OnScrollToBottomListener {
		void onScrollBottom();
	}

	private OnScrollToBottomListener onScrollToBottomListener;

	public BottomScrollView(Context context) {
		super(context);
	}

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		if (onScrollToBottomListener != null && content != null && t > oldt
				&& t + getHeight() >= content.getMeasuredHeight()) {
			onScrollToBottomListener.onScrollBottom();
		}
	}
}
