/*
 * Lists cash-return records in three tabs: unused, used and expired. Each tab selection requests
 * "cash/getMyCashReturnInfo" with that tab's entry from marks. The response fills all three lists,
 * and the list chosen by userTag is rendered into layout_user_backbond. Tapping a row toggles its
 * explanation text against a down arrow. Rows outside the used tab get a delete area that posts
 * "cash/delMyCashReturn" and removes the row on success. Pull-to-refresh repeats the request for
 * the current tab.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.individualcenter.entity.BackBond;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的返现
 * 
 */

public class MyBackBond extends BaseActivity implements OnCheckedChangeListener,OnRefreshListener {
	private List<BackBond> unUsedList = null;// 未使用返现保证金
	private List<BackBond> expiredList = null;// 已过期的返现保证金
	private List<BackBond> usedList = null; // 已使用的返现保证金

	private LinearLayout layout_user_backbond;

	
	private RadioGroup rg_select;
	private SwipeRefreshLayout swipeLayout;//下拉控件
	private FinalBitmap fb;
	/**
	 * Indexes marks and selects the list in showMyBackBond. It is -1 until a tab is checked;
	 * onRefresh indexes marks with it, so it relies on initView having checked the first tab.
	 */
	private int userTag = -1;
	/**
	 * The order matches the tab order (0 unused, 1 used, 2 expired) and the keys that carry each
	 * list in the response.
	 */
	private String[] marks = { "unUsed", "used", "expired" };

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.individual_center_mybackbond);
		exitExceptionHandler();

		fb = FinalBitmap.create(this);
		initView();
	}

	private void initView() {
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		// The listener is set before initView checks the first tab, so that check runs
		// onCheckedChanged and loads tab 0.
		rg_select.setOnCheckedChangeListener(this);
		layout_user_backbond = (LinearLayout) findViewById(R.id.layout_user_backbond);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(R.color.blue,
				R.color.color_light_yellow, R.color.blue,
				R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
		((RadioButton) rg_select.getChildAt(0)).setText("未使用");
		((RadioButton) rg_select.getChildAt(1)).setText("已使用");
		((RadioButton) rg_select.getChildAt(2)).setText("已过期");
		((RadioButton) rg_select.getChildAt(0)).setChecked(true);
	}

	/******
	 * 获取会员返现保证金
	 * 
	 */
	private void getMyBackBondInfo(String userMark,final boolean isRefresh) {
		AjaxParams params = new AjaxParams();
		// Only the selected tab's mark is sent, but doSuccess reads all three keys from whatever
		// the response contains.
		params.put("mark", userMark);
		
		// 返现保证金

		new MyFinalHttp(MyBackBond.this, params, "cash/getMyCashReturnInfo",isRefresh) {

			@Override
			public void doSuccess(String result) {
				try {
					
					// Stopping the spinner and dialog before parsing keeps the screen usable if
					// the JSON is malformed.
					swipeLayout.setRefreshing(false);
					
					dismissDialog();
					JSONObject obj = new JSONObject(result);
					// The three strings are read before the error check; they are used only when
					// "msg" is empty.
					String unUsed = StringUtil.parseJson2String(obj, "unUsed");
					String expired = StringUtil
							.parseJson2String(obj, "expired");
					String used = StringUtil.parseJson2String(obj, "used");

					// 处理错误信息
					if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
						showToast(StringUtil.parseJson2String(obj, "msg"));
					} else {
						// All three lists are replaced on each successful response. A list left
						// null or empty shows that tab's own empty-state text.
						unUsedList = JSONHelper.parseCollection(unUsed,
								List.class, BackBond.class);
						expiredList = JSONHelper.parseCollection(expired,
								List.class, BackBond.class);
						usedList = JSONHelper.parseCollection(used, List.class,
								BackBond.class);
						// Renders the tab selected when the response arrives, using the lists from
						// this response.
						showMyBackBond(userTag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? MyBackBond.this
						.getString(R.string.toast_connection_fail) : strMsg);
				swipeLayout.setRefreshing(false);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				swipeLayout.setRefreshing(false);
			}
		};
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unlike a stored-list approach, each tab switch sends a new request, even back to a tab
		// already seen.
		if (checkedId == group.getChildAt(0).getId()) {
			userTag = 0;
			getMyBackBondInfo(marks[0],false);
		} else if (checkedId == group.getChildAt(1).getId()) {
			userTag = 1;
			getMyBackBondInfo(marks[1],false);
		} else if (checkedId == group.getChildAt(2).getId()) {
			userTag = 2;
			getMyBackBondInfo(marks[2],false);
		}
	}

	/****
	 * 展示我的返现保证金
	 * 
	 */
	private void showMyBackBond(int position) {
		// Clears earlier rows and any placeholder before the selected list is added.
		layout_user_backbond.removeAllViews();
		switch (position) {
		case 0:
			if (unUsedList != null && unUsedList.size() > 0) {
				for (int i = 0; i < unUsedList.size(); i++) {
					addBackbondListView(unUsedList.get(i), i, marks[0]);
				}
			} else {
				showNoData(getString(R.string.no_unused));
			}
			break;
		case 1:
			if (usedList != null && usedList.size() > 0) {
				for (int i = 0; i < usedList.size(); i++) {
					addBackbondListView(usedList.get(i), i, marks[1]);
				}
			} else {
				showNoData(getString(R.string.no_used));
			}
			break;
		case 2:
			if (expiredList != null && expiredList.size() > 0) {
				for (int i = 0; i < expiredList.size(); i++) {
					addBackbondListView(expiredList.get(i), i, marks[2]);
				}
			} else {
				showNoData(getString(R.string.no_expired));
			}
			break;

		default:
			break;
		}
	}

	private void showNoData(String noDataStr) {
		RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.no_data_layout, null);

		TextView tv_no_data = (TextView) rowView.findViewById(R.id.tv_no_data);
		tv_no_data.setText(noDataStr);
		layout_user_backbond.addView(rowView);
	}

	/**
	 * Captures the record id and its row view, so a successful delete can remove exactly that row.
	 */
	class OnClickDelete implements OnClickListener {
		private String cashReturnId;

		private LinearLayout layout;

		public OnClickDelete(String cashReturnId, LinearLayout layout) {
			this.cashReturnId = cashReturnId;
			this.layout = layout;
		}

		@Override
		public void onClick(View v) {
			deleteBackBond(cashReturnId, layout);
		}
	}

	/*****
	 * 添加一条返现保证金
	 * 
	 */
	private void addBackbondListView(BackBond backBond, int i, String usedTag) {

		LinearLayout rowView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.goods_backbond_item1, null);

		TextView tv_goods_name = (TextView) rowView
				.findViewById(R.id.tv_goods_name);

		TextView tv_cashback = (TextView) rowView
				.findViewById(R.id.tv_cashback);

		TextView tv_return_code = (TextView) rowView
				.findViewById(R.id.tv_return_code);

		TextView tv_store_name = (TextView) rowView
				.findViewById(R.id.tv_store_name);

		TextView tv_show_time = (TextView) rowView
				.findViewById(R.id.tv_show_time);

		TextView tv_cashback_explain = (TextView) rowView
				.findViewById(R.id.tv_cashback_explain);

		ImageView iv_show_goods = (ImageView) rowView
				.findViewById(R.id.iv_show_goods);

		ImageView iv_left = (ImageView) rowView.findViewById(R.id.iv_left);

		tv_goods_name.setText(StringUtil.parseObject2String(backBond.goods_name));

		// 返现金额
		tv_cashback.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(backBond.amount));

		// 返现码
		tv_return_code
				.setText(StringUtil.parseObject2String(backBond.cash_code));

		// 有效期
		tv_show_time.setText(StringUtil.parseObjectTimeStr(backBond.startTime)
				+ "-" + StringUtil.parseObjectTimeStr(backBond.endTime));

		tv_store_name.setText(StringUtil.parseObject2String(backBond.name));

		tv_cashback_explain.setText(StringUtil
				.parseObject2String(backBond.introduction));


		// goods_thumb is joined to the host directly, without the parseObject2String conversion
		// used for the other fields.
		fb.display(iv_show_goods,
				"http://images.photo-host.example/"
						+ backBond.goods_thumb);

		LinearLayout layout_delete_cashbond = (LinearLayout) rowView
				.findViewById(R.id.layout_delete_cashbond);

		
		ImageView iv_down = (ImageView) rowView.findViewById(R.id.iv_down);

		// Tapping anywhere on the row switches between the explanation text and the down arrow.
		rowView.setOnClickListener(new OnClick(tv_cashback_explain, iv_down));

		// The left icon follows the tab. Expired rows also get a different amount icon, a
		// different background and grey text.
		if (usedTag.equals(marks[0])) {

			iv_left.setBackgroundResource(R.drawable.ic_left_unused);
		} else if (usedTag.equals(marks[1])) {

			iv_left.setBackgroundResource(R.drawable.ic_left_used);

		} else if (usedTag.equals(marks[2])) {

			iv_left.setBackgroundResource(R.drawable.ic_left_expired);
			Drawable nav_drawable = getResources().getDrawable(
					R.drawable.ic_backcash_two);
			// 这一步必须要做,否则不会显示.
			nav_drawable.setBounds(0, 0, nav_drawable.getMinimumWidth(),
					nav_drawable.getMinimumHeight());
			tv_cashback.setCompoundDrawables(nav_drawable, null, null, null);
			tv_cashback
					.setBackgroundResource(R.drawable.ic_backbond_one_bg);
			tv_cashback.setTextColor(getResources().getColor(
					R.color.color_gray));
		}
		// isUsed
		if (usedTag.equals("used")) {

			// Used rows keep the delete area's space (INVISIBLE, not GONE) and get no delete
			// handler. They show return_status instead. "used" is the same value as marks[1].
			layout_delete_cashbond.setVisibility(View.INVISIBLE);
			
			
			// The return-status field is made visible only on used rows.
			TextView tv_return_status = (TextView)rowView.findViewById(R.id.tv_return_status);
			
			tv_return_status.setVisibility(View.VISIBLE);
			
			tv_return_status.setText(StringUtil
					.parseObject2String(backBond.return_status));
			
		} else {
			// Unused and expired rows get the delete handler, with rowView as the view to remove.
			layout_delete_cashbond.setOnClickListener(new OnClickDelete(
					backBond.cashReturnId, rowView));
		}
		layout_user_backbond.addView(rowView);
	}

	
	
	class OnClick implements OnClickListener {
		private TextView tv;
		private ImageView iv_down;

		public OnClick(TextView tv, ImageView iv_down) {
			this.tv = tv;
			this.iv_down = iv_down;
		}

		@Override
		public void onClick(View v) {
			// isShown is true only while the arrow and all its ancestors are visible. A shown
			// arrow is swapped for the text, otherwise the text is hidden and the arrow returns.
			if(iv_down.isShown()){
				tv.setVisibility(View.VISIBLE);
				iv_down.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.GONE);
				iv_down.setVisibility(View.VISIBLE);
			}
		}
	}
	

	/******
	 * 删除我的返现保证金
	 * 
	 */
	private void deleteBackBond(String cashReturnId, final LinearLayout layout) {
		// 返现保证金
		AjaxParams params = new AjaxParams();
		// The record id is the only parameter sent.
		params.put("cashReturnId", cashReturnId);
		new MyFinalHttp(MyBackBond.this, params, "cash/delMyCashReturn") {

			@Override
			public void doSuccess(String result) {
				try {
					dismissDialog();
					JSONObject obj = new JSONObject(result);
					// Only the row view is removed on success; the stored lists keep the record
					// until the next load. "msg" is toasted whether or not the delete succeeded.
					if (StringUtil.parseJson2Boolean(obj, "success")) {
						if (layout_user_backbond != null && layout != null) {
							layout_user_backbond.removeView(layout);
						}
					}
					showToast(StringUtil.parseJson2String(obj, "msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? MyBackBond.this
						.getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}
			
			@Override
			public void doConnectionFail() {
				// Only stops the pull spinner; no toast is shown here.
				swipeLayout.setRefreshing(false);
			}
		};
	}
	
	
	

	@Override
	public void doClick(View v) throws ZumeException {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The FinalBitmap disk and memory caches are cleared when the screen is destroyed.
		if(fb!=null){
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();

	}
	@Override
	public void onRefresh() {
		// Refetches the visible tab, using userTag to choose its mark.
		getMyBackBondInfo(marks[userTag],true);
	}

}
