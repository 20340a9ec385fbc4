/*
 * Community home screen. It first loads the column list from topic/loadColumns. Once a non-empty
 * list arrives, it shows the content view and loads a page of hot topics from topic/queryTopic
 * into the grid. Pull-to-refresh reloads only the topics when the content view is showing, and
 * otherwise starts again from the columns. The five category tiles find their column by matching
 * its value against infoValues and open ZoneTopic with that column's info_code. Grid items open
 * TopicDetails. columnsList and topicList are set by the network callbacks and read by the click
 * handlers.
 */
package com.velsalix.icloudzume.application.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.adapter.CommunityAdapter;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.ScrollGridView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class CommunityMain extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private ScrollGridView gv_hottopic;
	private List<Topic> topicList;
	/**
	 * Index 0 to 4 here matches the index each tile passes to openColumnTopics. A label must equal
	 * a server column's value exactly for its tile to find a column.
	 */
	private String[] infoValues = new String[]{"全部话题","潮流动态","软装欣赏","软装知识","设计交流"};
	/**
	 * Nothing shown here changes it, so each query asks for page 0.
	 */
	private int pageIndex = 0;
	/**
	 * A full page of exactly 10 topics is what reveals the all-topics button.
	 */
	private int pageSize = 10;
	private List<Topic> columnsList = null;
	/**
	 * Only overwritten on a match, so when no column matches, the value from an earlier tap is
	 * sent again.
	 */
	private String infoCode;
	
	private SwipeRefreshLayout swipeLayout;
	
	private CommunityAdapter communityAdapter;
	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.community_main_activity);
		exitExceptionHandler();
		initView();
		
		initData();
	}

	private void initView() {
		ImageView iv_all_topic = (ImageView) findViewById(R.id.iv_all_topic);
		ImageView iv_trendof_dynamic = (ImageView) findViewById(R.id.iv_trendof_dynamic);
		ImageView iv_soft_appreciate = (ImageView) findViewById(R.id.iv_soft_appreciate);
		ImageView iv_soft_use_bg = (ImageView) findViewById(R.id.iv_soft_use_bg);
		ImageView iv_design_exchange = (ImageView) findViewById(R.id.iv_design_exchange);
		// Each of the five icons is sized with the tile count infoValues.length, which is 5.
		DensityUtil.setLinearLayoutSquareParams(this, iv_all_topic, infoValues.length);
		DensityUtil.setLinearLayoutSquareParams(this, iv_trendof_dynamic, infoValues.length);
		DensityUtil.setLinearLayoutSquareParams(this, iv_soft_appreciate, infoValues.length);
		DensityUtil.setLinearLayoutSquareParams(this, iv_soft_use_bg, infoValues.length);
		DensityUtil.setLinearLayoutSquareParams(this, iv_design_exchange, infoValues.length);
		
		((TextView) findViewById(R.id.tv_title)).setText("社区");
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);
		// The community tab is this screen, so it is drawn pressed and disabled; onClick_community
		// is empty for the same reason.
		findViewById(R.id.btn_tab_community).setBackgroundResource(R.drawable.tab_community_pressed);
		findViewById(R.id.btn_tab_community).setEnabled(false);
		gv_hottopic = (ScrollGridView) findViewById(R.id.gv_hottopic);
		swipeLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The four colour resources are what the pull-to-refresh spinner cycles through.
		swipeLayout.setColorScheme(R.color.blue,R.color.color_light_yellow,R.color.blue,R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
		gv_hottopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				Intent intent = new Intent(CommunityMain.this,TopicDetails.class);
				// The position indexes topicList, the same list handed to the adapter, so grid
				// cells and list entries line up.
				intent.putExtra("topic_id", topicList.get(position).topic_id);
				startActivity(intent);
			}
		});
	}
	
	//网络请求
	private void initData(){
		// Without a network it shows a toast and stops the refresh spinner; no progress dialog is
		// opened.
		if(ConnectionManager.getInstance().hasNetwork()){
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "topic/loadColumns"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					// The spinner is stopped here too because onRefresh can call initData.
					swipeLayout.setRefreshing(false);
					try {
						columnsList = JSONHelper.parseCollection(result, List.class, Topic.class);
						// A null or empty list leaves sv_content hidden and loads no topics, so
						// the next pull-to-refresh retries this request.
						if(columnsList != null && columnsList.size() > 0){
							findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
							// The first dialog is already dismissed, so getHotTopic(true) opens
							// its own progress dialog.
							getHotTopic(true);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
					swipeLayout.setRefreshing(false);
				};
			}); 
		}else{
			showToast(getString(R.string.toast_connection_fail));
			swipeLayout.setRefreshing(false);
		}
	}
	//获取热门话题
	private void getHotTopic(boolean isShowProgress){
		if(ConnectionManager.getInstance().hasNetwork()){
			// Refresh passes false because the swipe spinner already shows progress.
			if(isShowProgress){
				showProgressDialog("");
			}
			
			AjaxParams params = new AjaxParams();
			params.put("pageIndex", StringUtil.parseObject2String(pageIndex));
			params.put("pageSize", StringUtil.parseObject2String(pageSize));
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "topic/queryTopic"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					swipeLayout.setRefreshing(false);
					try {
						// Each response replaces the whole list rather than appending to it.
						topicList = JSONHelper.parseCollection(result, List.class, Topic.class);
						if(topicList != null){
							notifyAdapter();
							
							// The button is shown only when exactly pageSize (10) topics come
							// back, and nothing here hides it again.
							if(topicList.size()==pageSize)
								findViewById(R.id.btn_all_topics).setVisibility(View.VISIBLE);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					swipeLayout.setRefreshing(false);
					dismissDialog();
				};
			}); 
		}else{
			showToast(getString(R.string.toast_connection_fail));
			swipeLayout.setRefreshing(false);
		}
	}
	
	/**
	 * The adapter is built on the first result; later results swap its list and redraw.
	 */
	protected void notifyAdapter() {
		if(communityAdapter == null){
			communityAdapter = new CommunityAdapter(this, topicList);
			gv_hottopic.setAdapter(communityAdapter);
		}else{
			communityAdapter.setList(topicList);
			communityAdapter.notifyDataSetChanged();
		}
	}

	public void onClick_allTopics(View src) {
		switch (src.getId()) {
		// The five layouts map to infoValues indices 0 to 4.
		case R.id.layout_type_one:
			openColumnTopics(0);
			break;
		case R.id.layout_type_two:
			openColumnTopics(1);
			break;
		case R.id.layout_type_three:
			openColumnTopics(2);
			break;
		case R.id.layout_type_four:
			openColumnTopics(3);
			break;
		case R.id.layout_type_five:
			openColumnTopics(4);
			break;
		}
	}
	/**
	 * Does nothing until columns have loaded. Example: position 1 takes infoValues[1], scans
	 * columnsList for the first column whose value equals it, and sends that column's info_code.
	 */
	private void openColumnTopics(int position){
		if(columnsList != null && columnsList.size() > 0){
			for (int i = 0; i < columnsList.size(); i++) {
				// Matching is by value, not by list order, so the server may return columns in any
				// order.
				if(columnsList.get(i).value.equals(infoValues[position])){
					infoCode = columnsList.get(i).info_code;
					break;
				}
			}
			Intent intent = new Intent(this,ZoneTopic.class);
			intent.putExtra("info_code", StringUtil.parseObject2String(infoCode));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// sv_content becomes visible only after initData gets a non-empty column list, so a
		// refresh before that retries the columns instead.
		if(findViewById(R.id.sv_content).isShown()){
			getHotTopic(false);
		}else{
			initData();
		}
	}

	public void onClick_tabHomepage(View src) {
		bottomNavigation(src);
	}

	public void onClick_tabGoods(View src) {
		bottomNavigation(src);
	}

	public void onClick_tabIndividualcenter(View src) {
		bottomNavigation(src);
	}

	public void onClick_newdesign(View src) {
		bottomNavigation(src);
	}

	public void onClick_community(View src) {
	}

	@Override
	public void doClick(View src) throws ZumeException {
		switch (src.getId()) {
		case R.id.btn_right:
				startActivity(new Intent(CommunityMain.this, SendTopic.class));
			break;
		}
	}
	
	public void onClick_moreTopics(View src){
		// Index 0 is the all-topics label.
		openColumnTopics(0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if topics were ever loaded.
		if(communityAdapter != null)
			communityAdapter.clearFinalBitmap();
		unregisterBoradcastReceiver();
	}
}
