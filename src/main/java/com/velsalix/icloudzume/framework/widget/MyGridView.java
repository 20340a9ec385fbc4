package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of GridViewWithLoad: like ScrollGridView, it takes the full height of all its rows
 * inside the BottomScrollView, which then does the scrolling.
 */
public class MyGridView extends ScrollGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
