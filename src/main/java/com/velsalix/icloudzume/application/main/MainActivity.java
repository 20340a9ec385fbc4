/*
 * Shows a pull-to-refresh, load-more list of shared design schemes, filtered by a sort mark chosen
 * with radio buttons and a room category chosen from a popup. Each of those choices, a pull, or
 * reaching the end of the list calls getCaseList. Its reply either replaces or extends
 * allSchemeList, and notifyAdapter then hands that list to the GridViewAdapter. Tapping a row
 * opens CaseDetailsActivity and stores the row in selectedPosition, so a later broadcast with new
 * favorite or comment counts can update that entry. The screen also fetches the device's city at
 * start and ends the process on a second back press within two seconds.
 */
package com.velsalix.icloudzume.application.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bidaround.youtui_template.YtTemplate;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.goods.model.TypeModel;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.adapter.GridViewAdapter;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;
import com.velsalix.icloudzume.framework.widget.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "unchecked" })
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private PullRefreshAndLoadMoreListView mPullToRefreshView;
	private Button rg_space;
	// Time in milliseconds of the last back press that showed the exit toast; 0 means there has
	// been none yet.
	private long firstTime = 0;
	private RadioGroup rg_select;
	private LinearLayout layout_gps;
	// Index into allSchemeList of the last tapped row; the broadcast receiver writes the returned
	// counts into this entry.
	public int selectedPosition = 0;
	private GridViewAdapter adapter;
	// 注册监听
	private String boradcast_action_name = "boradcast_action_name";
	// schemeList holds only the latest reply's page, while allSchemeList gathers every page since
	// the last refresh and is the list the adapter shows.
	private List<DesignScheme> schemeList = null, allSchemeList = null;
	// pageIndex counts the non-empty pages received since the last refresh; layoutTag is passed to
	// SelectPopupWindow.
	private int pageIndex = 0, pageSize = 10, layoutTag = 4;
	boolean isSuccess = false;
	// Values sent as "mark", in the same order as the first three radio buttons.
	private String[] markStr = { "comprehensive", "newest", "quality" };
	// 默认为综合排序 mark参数标识
	private String currentMark = "comprehensive", currentCategoryId;
	private SelectPopupWindow menuWindow;

	// Holds the category names in the same order as categoryList, so one popup position indexes
	// both lists.
	private ArrayList<String> categoryValueList = null;
	private List<Category> categoryList = null;

	@Override
	public void registerBoradcastReceiver() {
		// The base class's registration runs first, and this screen's own receiver is added after
		// it; onDestroy removes both.
		super.registerBoradcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(boradcast_action_name);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_fragment_contact);
		exitExceptionHandler();
		YtTemplate.init(this);
		initView();
	}

	private void initView() {
		// Starts the location request before the views are set up; its reply only updates
		// Configuration and touches no view.
		acquireLocationInfo();
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(this);
		rg_space = (Button) findViewById(R.id.rg_space);
		rg_space.setOnClickListener(this);
		findViewById(R.id.btn_tab_homepage).setBackgroundResource(
				R.drawable.tab_homepage_pressed);
		findViewById(R.id.btn_tab_homepage).setEnabled(false);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancle).setOnClickListener(this);
		findViewById(R.id.btn_gotop).setOnClickListener(this);

		layout_gps = (LinearLayout) findViewById(R.id.layout_gps);
		mPullToRefreshView = (PullRefreshAndLoadMoreListView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setDividerHeight(0);
		mPullToRefreshView.setCacheColorHint(0);
		// A pull reloads page 0 without the progress dialog, because the list shows its own
		// indicator; reaching the end asks for the next page.
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getCaseList(false, false);
			}
		});
		mPullToRefreshView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				getCaseList(false, true);
			}

		});
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The raw position goes to the list view's own adapter, while one less than it is
				// kept as this row's index into allSchemeList.
				selectedPosition = position - 1;
				getDesignShemeDetails((DesignScheme) mPullToRefreshView
						.getAdapter().getItem(position));
			}
		});
		// The receiver is registered before the first radio button is checked; the group listener
		// is already attached, so the check runs onCheckedChanged, which makes the first load.
		registerBoradcastReceiver();
		((RadioButton) rg_select.getChildAt(0)).setChecked(true);

		categoryList = TypeModel.getCategory();
		categoryValueList = new ArrayList<String>();
		for (int i = 0; i < categoryList.size(); i++) {
			categoryValueList.add(categoryList.get(i).cat_name);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Children 0 to 2 set a sort mark and reload page 0 with a progress dialog; child 3
		// returns without sending anything; any other id reloads with the current mark.
		if (checkedId == group.getChildAt(0).getId()) {
			currentMark = markStr[0];
		} else if (checkedId == group.getChildAt(1).getId()) {
			currentMark = markStr[1];
		} else if (checkedId == group.getChildAt(2).getId()) {
			currentMark = markStr[2];
		} else if (checkedId == group.getChildAt(3).getId()) {
			return;
		}
		getCaseList(true, false);
	}

	/**
	 * 获得案例详情
	 * 
	 * @param design
	 *            已分享的设计方案
	 */
	protected void getDesignShemeDetails(DesignScheme design) {
		Intent intent = new Intent(this, CaseDetailsActivity.class);
		intent.putExtra("CaseDetailsActivity", "CaseDetailsActivity");
		// CaseDetailsActivity receives the scheme's design_scheme_id; the extra named after that
		// activity carries the activity's name as its value.
		intent.putExtra("designSchemeId", design.design_scheme_id);
		startActivity(intent);
	}

	private void getCaseList(boolean isShowProgress, final boolean isLoadMore) {
		if (ConnectionManager.getInstance().hasNetwork()) {
			if (isShowProgress) {
				showProgressDialog("");
			}
			AjaxParams params = new AjaxParams();
			params.put("mark", currentMark);
			params.put("roomTypeId", StringUtil.parseObject2String(currentCategoryId));
			// A refresh asks for page 0. Load-more asks for the current pageIndex: after two pages
			// of 10, pageIndex 2. pageIndex is reset only when the refresh's reply comes, so a
			// failed refresh leaves load-more following the list still shown.
			params.put("pageIndex", StringUtil.parseObject2String(isLoadMore ? pageIndex : 0));
			params.put("pageSize", StringUtil.parseObject2String(pageSize));
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "onlineScheme/queryShareDesignScheme"),
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							// Both pull indicators are closed on every reply, whichever one
							// started the request.
							dismissDialog();
							mPullToRefreshView.onLoadMoreComplete();
							mPullToRefreshView.onRefreshComplete();
							try {
								// The list is created on the first reply and the same object is
								// kept after that: it is cleared on refresh and extended on
								// load-more.
								allSchemeList = allSchemeList == null ? new ArrayList<DesignScheme>()
										: allSchemeList;
								// 下拉刷新的时候
								if (!isLoadMore) {
									// Resetting to 0 here, followed by the increment below, leaves
									// pageIndex at 1 after a refresh that returns rows.
									pageIndex = 0;
									allSchemeList.clear();
								}
								schemeList = JSONHelper
										.parseCollection(result, List.class,
												DesignScheme.class);
								// A null or empty page neither advances pageIndex nor changes the
								// list, so the next load-more asks for the same page again.
								if (null != schemeList && schemeList.size() > 0) {
									for (int i = 0; i < schemeList.size(); i++) {
										schemeList.get(i).setCommentsList();
									}
									pageIndex++;
									allSchemeList.addAll(schemeList);
								}

								// Runs even when nothing was added, so a refresh that returns no
								// rows shows an empty list.
								notifyAdapter();
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.json_error));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// pageIndex and the list stay as they were, so the rows already shown
							// remain.
							showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail)
									: strMsg);
							dismissDialog();
							mPullToRefreshView.onLoadMoreComplete();
							mPullToRefreshView.onRefreshComplete();
						}
					});
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	protected void notifyAdapter() {
		// The first call builds the adapter around allSchemeList; later calls hand it the list
		// again and redraw.
		if (adapter == null) {
			adapter = new GridViewAdapter(MainActivity.this, allSchemeList);
			mPullToRefreshView.setAdapter(adapter);
		} else {
			adapter.setDesignSchemeList(allSchemeList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			acquireAllCities();
			break;
		case R.id.btn_cancle:
			layout_gps.setVisibility(View.GONE);
			break;
		case R.id.rg_space:
			// Opens the category popup; the starting selection of 0 applies only when the popup is
			// first built.
			showSelectPopupWindow(categoryValueList, 0);
			break;
		case R.id.btn_gotop:
			mPullToRefreshView.setSelection(0);
			break;
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup keeps its own selection, so reopening it shows the last pick.
			menuWindow.setSelectedPostition(position);
			// Both lookups are bounded by list size: a position past either list leaves that value
			// unchanged, and the list is still reloaded.
			if (null != categoryList && categoryList.size() > position) {
				currentCategoryId = categoryList.get(position).cat_id;
			}
			if (null != categoryValueList && categoryValueList.size() > position) {
				rg_space.setText(categoryValueList.get(position));
			}
			menuWindow.dismiss();
			getCaseList(true, false);
		}

	};

	/**
	 * 显示弹出框
	 * 
	 * @param list
	 * @param selectedPostition
	 *            选中位置
	 * 
	 */
	private void showSelectPopupWindow(ArrayList<String> list,
			int selectedPostition) {
		// The popup is built once, with the list and position given at that time; later calls only
		// show it again.
		if (menuWindow == null) {
			menuWindow = new SelectPopupWindow(this, itemsOnClick, list,
					layoutTag);
			menuWindow.setSelectedPostition(selectedPostition);
		}
		menuWindow.show();
	}

	/**
	 * 获取所有城市
	 */
	private void acquireAllCities() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "security/acquireAllCities"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					try {
						JSONObject obj = new JSONObject(result);
						// Shows the reply's "msg" only when it is not empty; nothing else is read
						// from the reply.
						if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
							ToastUtil.showToast(MainActivity.this, StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure only closes the dialog and shows no message.
					dismissDialog();
				}
			});
		} else {
			ToastUtil.showToast(MainActivity.this, R.string.toast_connection_fail);
		}
	}

	private void acquireLocationInfo() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "security/acquireLocationInfo"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						String cityCode = StringUtil.parseJson2String(obj, "cityCode");
						String cityName = StringUtil.parseJson2String(obj, "cityName");
						// The GPS city is always stored; the chosen city is filled from it only
						// while empty, so a city that is already set is kept.
						Configuration.setGpsCityCode(cityCode);
						Configuration.setGpsCityName(cityName);
						if (StringUtil.isEmptyString(Configuration.getCityCode())) {
							Configuration.setCityCode(cityCode);
						}
						if (StringUtil.isEmptyString(Configuration.getCityName())) {
							Configuration.setCityName(cityName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failure is ignored, and without a network no request is made.
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	/*
	 * Click event of homepage tab
	 */
	public void onClick_tabHomepage(View view) {
	}

	@Override
	public void doClick(View view) throws ZumeException {

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String action = intent.getAction();
			// Only this screen's action is handled. A "collection_num" extra updates the favorite
			// count and flag; otherwise a "comment_num" extra updates the comment count. Either
			// update goes to the entry at selectedPosition.
			if (action.equals(boradcast_action_name)) {
				if (intent.getExtras().containsKey("collection_num")) {
					allSchemeList.get(selectedPosition).favorite_count = intent
							.getStringExtra("collection_num");
					allSchemeList.get(selectedPosition).is_my_favorite = intent
							.getIntExtra("is_my_favorite", 0);
				}else if(intent.getExtras().containsKey("comment_num")){
					allSchemeList.get(selectedPosition).comment_count = intent.getStringExtra("comment_num");
				}
				adapter.setDesignSchemeList(allSchemeList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/*
	 * Click event for bottom tabview of goods
	 */
	public void onClick_tabGoods(View view) {
		// All four bottom tabs pass the clicked view to the base class's bottomNavigation.
		bottomNavigation(view);
	}

	/*
	 * Click event for bottom tabview of individual center
	 */
	public void onClick_tabIndividualcenter(View view) {
		bottomNavigation(view);
	}
	
	/*
	 * Click event for bottom tabview of community
	 */
	public void onClick_community(View view){
		bottomNavigation(view);
	}
	
	/*
	 * Click event for new design
	 */
	public void onClick_newdesign(View view) {
		bottomNavigation(view);
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers are unregistered and the adapter's bitmaps are cleared before the base
		// class's onDestroy runs.
		YtTemplate.release(this);
		unregisterBoradcastReceiver();
		unregisterReceiver(mBroadcastReceiver);
		if (adapter != null) {
			adapter.clearBitmap();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Two back presses within 2000 ms end the process. With firstTime at 5000, a press at
			// 6500 (1500 ms later) kills it. A press at 7100 (2100 ms later) instead shows the
			// toast again and restarts the window. A gap of exactly 2000 ms also kills.
			if (secondTime - firstTime > 2000) {
				showToast(getString(R.string.toast_exit));
				firstTime = secondTime;
				consumed = true;
			}else{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		}
		// Only the toast branch consumes the key; every other key goes to the default handling.
		return consumed ? consumed : super.onKeyUp(keyCode, event);
	}
}
