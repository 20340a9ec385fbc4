/*
 * Hosts a grid inside a scroll view and, below it, a bottom area that shows either a clickable
 * load button, a loading indicator or a finished label. Each constructor calls initLayout, which
 * inflates the layout and keeps references to the grid and to the bottom views. The listener
 * setter picks the mode: a click listener means manual loading, and a scroll-to-bottom listener
 * means automatic loading. The caller then reports progress through setStatus, which shows or
 * hides views according to the mode and the status.
 */
package com.velsalix.icloudzume.application.socialcontact.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.widget.BottomScrollView;
import com.velsalix.icloudzume.framework.widget.MyGridView;

/**
 * 自定义控件（有加载更多Button的GridView）
 * 
 */
public class GridViewWithLoad extends LinearLayout {
	
	/** 能否自动加载 */
	private boolean autoLoad = false;
	/** 列数(3列)*/
	private int numColums = 3;
	/** 滚动加载父控件 */
	private BottomScrollView scrollView;
	/** GridView */
	private MyGridView gridView;
	/** 正常状态 */
	public static final int STATUS_NORMAL = 0;
	/** 正在加载状态 */
	public static final int STATUS_LOADING = 1;
	/** 加载完成状态 */
	public static final int STATUS_FINISH = 2;
	/** 当前状态 */
	private int curStatus = STATUS_NORMAL;
	/** 可点击显示 大按钮 */
	private TextView itemOnClick;
	/** 正在加载... 小加载图标 */
	private LinearLayout itemLoading;
	/** 加载完成... 正常大按钮图标 */
	private TextView itemFinish;
	/**
	 * In auto mode this container is the only view setStatus toggles: it is visible for
	 * STATUS_LOADING and gone for STATUS_NORMAL and STATUS_FINISH.
	 */
	public RelativeLayout layoutLoading;

	public GridViewWithLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	@SuppressLint("NewApi")
	public GridViewWithLoad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public GridViewWithLoad(Context context) {
		super(context);
		initLayout(context);
	}

	/** 为GridView设置适配器 */
	public void setAdapter(BaseAdapter listAdapter) {
		// The grid is the one found inside the inflated scroll view by initLayout, so the adapter
		// fills the cells shown above the bottom area.
		gridView.setAdapter(listAdapter);
	}

	/**
	 * 设置不自动加载时的加载按钮的监听器
	 */
	public void setBottomOnClick(OnClickListener listener) {
		// Choosing a click listener switches to manual mode, so later setStatus calls toggle the
		// three bottom items instead of layoutLoading.
		autoLoad = false;
		itemOnClick.setOnClickListener(listener);
	}

	/**
	 * 设置自动加载时的BottomScrollView的监听器
	 */
	public void setOnScrollToBottomLintener(
			BottomScrollView.OnScrollToBottomListener listener) {
		// In auto mode the button and the finished label are hidden and only the loading item
		// stays visible inside its container; for example, setStatus(STATUS_LOADING) then shows
		// the container and setStatus(STATUS_FINISH) hides it.
		autoLoad = true;
		itemOnClick.setVisibility(View.GONE);
		itemFinish.setVisibility(View.GONE);
		itemLoading.setVisibility(View.VISIBLE);
		// The scroll view, not this layout, detects reaching the bottom and calls the listener.
		scrollView.setOnScrollToBottomLintener(listener);
	}

	/**
	 * 根据当前的传入的状态,设置对应的外观
	 */
	public void setStatus(int status) {
		// Each grid keeps its own status, which getStatus returns.
		curStatus = status;
		if (autoLoad) {
			switch (curStatus) {
			// Any other value changes no view.
			case STATUS_NORMAL:
				layoutLoading.setVisibility(View.GONE);
				break;
			case STATUS_LOADING:
				layoutLoading.setVisibility(View.VISIBLE);
				break;
			case STATUS_FINISH:
				layoutLoading.setVisibility(View.GONE);
				break;
			}
		} else {
			// In manual mode exactly one of the three bottom items is visible for each known
			// status.
			switch (curStatus) {
			case STATUS_NORMAL:
				itemOnClick.setVisibility(View.VISIBLE);
				itemFinish.setVisibility(View.GONE);
				itemLoading.setVisibility(View.GONE);
				break;
			case STATUS_LOADING:
				itemOnClick.setVisibility(View.GONE);
				itemFinish.setVisibility(View.GONE);
				itemLoading.setVisibility(View.VISIBLE);
				break;
			case STATUS_FINISH:
				itemOnClick.setVisibility(View.GONE);
				itemFinish.setVisibility(View.VISIBLE);
				itemLoading.setVisibility(View.GONE);
				break;
			}
		}
	}

	/** 返回当前状态 */
	public int getStatus() {
		return curStatus;
	}

	/**
	 * 初始化布局显示布局
	 */
	private void initLayout(Context context) {
		// Clearing the children first leaves the inflated scroll view as the only child.
		removeAllViews();
		// The view is inflated with no parent, so its size comes from the fill-parent params
		// passed to addView below.
		scrollView = (BottomScrollView) LayoutInflater.from(context).inflate(
				R.layout.gridview_with_load, null);
		gridView = (MyGridView) scrollView.findViewById(R.id.widget_gridview);
        // 动态适配屏幕
		if(numColums != 3){
		    LayoutParams layoutParams =  (LayoutParams) gridView.getLayoutParams();
		    layoutParams.leftMargin = 23;
		    layoutParams.rightMargin = 23;
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(numColums);
		}
		layoutLoading =(RelativeLayout)scrollView.findViewById(R.id.layoutLoading);
		itemOnClick = (TextView) scrollView.findViewById(R.id.itemOnClick);
		itemLoading = (LinearLayout) scrollView.findViewById(R.id.itemLoading);
		itemFinish = (TextView) scrollView.findViewById(R.id.itemFinish);
		if (autoLoad) { // 自动加载
			itemOnClick.setVisibility(View.GONE);
			itemFinish.setVisibility(View.GONE);
			itemLoading.setVisibility(View.VISIBLE);
		}
		// 显示布局
		addView(scrollView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}
}
