/*
 * Shows saved favorites in one grid with three tabs: schemes, goods and topics. When a "userId"
 * extra is given, the favorites of that user are requested. Checking a tab stores its index in
 * userTag and asks membercenter/queryMyFavorite for that tab's mark. The reply refills all three
 * lists, and changeContent then draws the list for userTag and copies that index into shownTag,
 * which item taps read. Schemes and goods share one SimpleImageAdapter and topics use a
 * CommunityAdapter; each is created on first use and reused after that.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.charon.pulltorefreshlistview.LoadMoreGridView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.TopicDetails;
import com.velsalix.icloudzume.application.community.adapter.CommunityAdapter;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.adapter.SimpleImageAdapter;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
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

public class MyCollection extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/** 定义FinalBitmap 方法 fb加载显示图片的处理工具 **/
	private FinalBitmap fb;
	private RadioGroup rg_select;
	private SimpleImageAdapter simpleAdapter;
	/**社区适配器**/
	private CommunityAdapter topicAdapter;
	private List<DesignScheme> collectionDesignlist = null;
	private List<Goods> collectionGoodslist = null;
	private List<Topic> topicList = null;
	/**
	 * Index of the checked tab into marks. It stays -1 until initView checks the first tab, and it
	 * changes before the matching reply arrives.
	 */
	private int userTag = -1;
	/**
	 * The tab whose list the grid shows; it follows userTag when changeContent draws.
	 */
	private int shownTag = -1;
	private String[] marks = new String[] { "scheme", "goods", "topic" };
	private LoadMoreGridView gv_mycollection;
	boolean isSuccess = false;
	/**
	 * Set only from a "userId" extra. When it is null or empty, getMyCollection sends the mark
	 * alone.
	 */
	private String otherUserId;
	
	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.my_collection_activity);
		/** 初始化fb加载显示图片的处理工具 对象 **/
		fb = FinalBitmap.create(this);
		exitExceptionHandler();
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// An activity started without extras leaves otherUserId null.
		if(intent!=null&&intent.getExtras()!=null){
			if(intent.getExtras().containsKey("userId")){
				otherUserId = intent.getStringExtra("userId");
			}
		}
		
		gv_mycollection = (LoadMoreGridView) findViewById(R.id.gv_mycollection);
		gv_mycollection.setOnItemClickListener(this);
		/** 设置选中标记值 **/
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		// The listener is registered before the first tab is checked below, so that check fires
		// onCheckedChanged and loads scheme favorites at startup. Reversing the order would leave
		// the grid empty until a tab is tapped.
		rg_select.setOnCheckedChangeListener(this);
		((RadioButton) rg_select.getChildAt(0)).setText("案例");
		((RadioButton) rg_select.getChildAt(1)).setText("产品");
		((RadioButton) rg_select.getChildAt(2)).setText("话题");
		((RadioButton) rg_select.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tabs are matched by child position, so child order must match marks. Each userTag
		// value doubles as the index into marks.
		if (checkedId == group.getChildAt(0).getId()) {
			userTag = 0;
			getMyCollection(marks[0], false);
		} else if (checkedId == group.getChildAt(1).getId()) {
			userTag = 1;
			getMyCollection(marks[1], false);
		} else if (checkedId == group.getChildAt(2).getId()) {
			userTag = 2;
			getMyCollection(marks[2], false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list the grid shows, which until a tab switch's response is
		// drawn is still the previous tab's.
		switch (shownTag) {
		case 0:
			getDesignShemeDetails(collectionDesignlist.get(position));
			break;
		case 1:
			Goods goods = collectionGoodslist.get(position);
			// Any is_taobao value other than "0" (for example "1") passes the item's open_iid to
			// openTaobaoUrl. "0" opens GoodsDetailsActivity with the goods id.
			if(!goods.is_taobao.equals("0")){
				openTaobaoUrl(this, goods.open_iid);
			}else{
				Intent intent = new Intent(this,GoodsDetailsActivity.class);
				intent.putExtra("goods_id", collectionGoodslist.get(position).id);
				startActivity(intent);
			}
			break;
		case 2:
			Intent topicIntent = new Intent(this,TopicDetails.class);
			topicIntent.putExtra("topic_id", topicList.get(position).topic_id);
			startActivity(topicIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void doClick(View v) throws ZumeException {
	}

	@Override
	public void onRefresh() {
		// Re-requests the checked tab with isChange true, where tab switches pass false. userTag
		// must already be 0 to 2, which holds once initView has checked the first tab.
		getMyCollection(marks[userTag], true);
	}

	private void getMyCollection(final String userMark, boolean isChange) {
		AjaxParams params = new AjaxParams();
		params.put("mark", userMark);
		// Adds userId only when otherUserId is non-empty; otherwise only the mark goes out.
		if(!StringUtil.isEmptyString(otherUserId)){
			params.put("userId", otherUserId);
		}
		new MyFinalHttp(this, params, "membercenter/queryMyFavorite",isChange) {
			@Override
			public void doSuccess(String t) {
				try {
					// The dialog is dismissed before parsing, so a JSONException further down
					// still leaves it closed.
					dismissDialog();
					JSONObject object = new JSONObject(t);
					String myFavoriteSchemes = StringUtil.parseJson2String(
							object, "myFavoriteSchemes");
					String myFavoriteGoods = StringUtil.parseJson2String(
							object, "myFavoriteGoods");
					String myFavoriteTopic = StringUtil.parseJson2String(
							object, "myFavoriteTopic");
					String msg = StringUtil.parseJson2String(object, "msg");
					// A non-empty msg is shown as a toast and leaves the three lists as they were,
					// yet changeContent below still redraws from them.
					if (!msg.equals("")) {
						showToast(StringUtil
								.parseJson2String(object, "msg"));
					} else {
						// All three lists are replaced from this one reply, whichever mark was
						// requested.
						collectionDesignlist = JSONHelper
								.parseCollection(myFavoriteSchemes, List.class,
										DesignScheme.class);
						collectionGoodslist = JSONHelper
								.parseCollection(myFavoriteGoods, List.class,
										Goods.class);
						topicList = JSONHelper
								.parseCollection(myFavoriteTopic, List.class,
										Topic.class);
					}
					// Not reached when the reply is not valid JSON, so shownTag and the grid then
					// stay as they were.
					changeContent();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				// A blank server message falls back to the generic connection-failure string.
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
			}
		};
	}

	private void changeContent() {
		String userTagStr = "";
		// This is the only place that copies userTag into shownTag, so item taps stay aligned with
		// the list actually drawn.
		shownTag = userTag;
		switch (userTag) {
		case 0:
			userTagStr = "myFavoriteSchemes";
			if (collectionDesignlist == null
					|| collectionDesignlist.size() == 0) {
				// A null list and an empty list both hide the grid and show layout_no_data
				// instead.
				isNoData(true);
			} else {
				isNoData(false);
				notifyAdapter(userTagStr);
			}
			break;
		case 1:
			userTagStr = "myFavoriteGoods";
			if (collectionGoodslist == null || collectionGoodslist.size() == 0) {
				isNoData(true);
			} else {
				isNoData(false);
				notifyAdapter(userTagStr);
			}
			break;
		case 2:
			if (topicList == null
					|| topicList.size() == 0) {
				isNoData(true);
			} else {
				isNoData(false);
				notifyTopicAdapter();
			}
			break;
		default:
			break;
		}
	}
	
	//显示无内容页
	private void isNoData(boolean isNoData){
		if (isNoData) {
			gv_mycollection.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
		} else {
			gv_mycollection.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
		}
	}

	private void notifyAdapter(String markStr) {
		// Built once and reused for both the scheme and goods tabs; setAdapterData re-targets it
		// by mark.
		simpleAdapter = simpleAdapter == null ? new SimpleImageAdapter(this,
				fb, false) : simpleAdapter;
		setAdapterData(markStr);
		// Setting the adapter again is needed because the topic tab may have put its own adapter
		// on the grid.
		gv_mycollection.setAdapter(simpleAdapter);
	}

	private void notifyTopicAdapter() {
		// Topics use a single column; otherwise the two columns left by the goods tab would stay.
		gv_mycollection.setNumColumns(1);
		if (topicAdapter == null) {
			topicAdapter = new CommunityAdapter(this,topicList);
			gv_mycollection.setAdapter(topicAdapter);
		} else {
			// Re-attaching before setList covers a return from the scheme or goods tab, when the
			// simple adapter is the one on the grid.
			gv_mycollection.setAdapter(topicAdapter);
			topicAdapter.setList(topicList);
			topicAdapter.notifyDataSetChanged();
		}
	}

	private void setAdapterData(String markStr) {
		simpleAdapter.setMark(markStr);
		// For example, "myFavoriteGoods" gives 2 columns and "myFavoriteSchemes" gives 1.
		gv_mycollection.setNumColumns(markStr.equals("myFavoriteGoods") ? 2
				: 1);
		// The adapter receives both lists on every call, along with the mark set above; the third
		// argument is null here.
		simpleAdapter.setFavoriteList(collectionDesignlist, collectionGoodslist,
				null);
	}

	/**
	 * 进入到设计方案详情
	 * 
	 * @param design
	 */
	protected void getDesignShemeDetails(DesignScheme design) {
		Intent intent = new Intent(this, CaseDetailsActivity.class);
		intent.putExtra("designSchemeId", design.design_scheme_id);
		intent.putExtra("isCollecion", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Drops the adapter reference and clears FinalBitmap's caches before the base class's
		// onDestroy runs.
		if (simpleAdapter != null) {
			simpleAdapter = null;
		}
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		super.onDestroy();
	}
}
