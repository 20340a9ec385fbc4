/*
 * Shows the user's followed users and followers in a two-tab RadioGroup, filling both lists from
 * one request to "membercenter/myAttentionOrFans" and keeping them in fields. Switching tabs
 * re-renders from those stored lists, and pull-to-refresh repeats the request. Each row's button
 * posts a follow or unfollow to "common/attentionDesigner". On success it flips that user's
 * is_attention, moves the follow count on the first tab and copies the new state to any entry with
 * the same user_id in the other list. userTag records the visible tab and decides which list a
 * button's row index points into.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 我的关注/粉丝
 *
 */

public class MyAttention extends BaseActivity implements
		OnCheckedChangeListener, OnRefreshListener {
	private RadioGroup rg_select;
	private LinearLayout layout_my_attention_orfans;
	private SwipeRefreshLayout swipeLayout;// 下拉控件
	private FinalBitmap fb;

	private List<User> attentionList = null;// 关注
	private List<User> fansList = null;// 粉丝
	/**
	 * Stays -1 until the first tab is checked. OnClick and attentionUser read it to pick
	 * attentionList or fansList.
	 */
	private int userTag = -1;// 0关注，1粉丝

	/**
	 * Both counts come from the server response and appear in the tab labels. attentionNum is also
	 * moved by one after each successful toggle, so it can differ from attentionList's size until
	 * the next load.
	 */
	private int attentionNum = 0;
	private int fansNum = 0;


	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.my_attention_orfans_activity);
		fb = FinalBitmap.create(this);
		initView();
	}

	private void initView() {
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		// The listener is attached before initView checks the first tab, so that check fires
		// onCheckedChanged and starts the initial load.
		rg_select.setOnCheckedChangeListener(this);
		layout_my_attention_orfans = (LinearLayout) findViewById(R.id.layout_my_attention_orfans);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(R.color.blue, R.color.color_light_yellow,
				R.color.blue, R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
		((RadioButton) rg_select.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 0=attention,1=fans
		if (checkedId == group.getChildAt(0).getId()) {
			// 我的关注
			userTag = 0;
			// A null attentionList means no response has filled the lists yet. If the server
			// answered with a "msg" error, the lists stay null and the next tab switch retries the
			// request.
			if (attentionList == null) {
				getMyAttentionAndFans(false);
			} else {
				showContent(userTag);
			}
		} else if (checkedId == group.getChildAt(1).getId()) {
			// 我的粉丝
			userTag = 1;
			// 关注和粉丝一次请求一起加载
			if (attentionList == null) {
				getMyAttentionAndFans(false);
			} else {
				showContent(userTag);
			}
		}
	}

	/**
	 * The created MyFinalHttp object is never kept or called, so building it is what sends the
	 * request. The anonymous subclass receives the outcome through doSuccess, doFailure or
	 * doConnectionFail.
	 */
	private void getMyAttentionAndFans(boolean isRefresh) {

		AjaxParams params = new AjaxParams();
		// 我的关注/粉丝
		new MyFinalHttp(this, params, "membercenter/myAttentionOrFans",
				isRefresh) {

			@Override
			public void doSuccess(String result) {
				try {
					// The spinner is stopped and the dialog dismissed before parsing, so a
					// JSONException further down still leaves the screen usable.
					swipeLayout.setRefreshing(false);
					dismissDialog();
					JSONObject obj = new JSONObject(result);

					// 处理错误信息
					if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
						// A non-empty "msg" counts as an error: only the toast is shown, and the
						// lists and counts keep their old values.
						showToast(StringUtil.parseJson2String(obj, "msg"));
					} else {
						// 关注
						JSONObject attentionsObj = new JSONObject(
								StringUtil.parseJson2String(obj, "attentions"));
						attentionNum = StringUtil.getCount(attentionsObj);

						attentionList = JSONHelper.parseCollection(
								StringUtil.parseJson2String(attentionsObj,
										"rows"), List.class, User.class);

						// Everyone in the followed list is marked "1", so each of their buttons
						// offers unfollow. Fans keep the server's is_attention, which decides
						// whether their button offers follow or unfollow.
						if (attentionList != null) {
							for (int i = 0; i < attentionList.size(); i++) {
								attentionList.get(i).is_attention = "1";
							}
						}

						// 粉丝
						JSONObject fansObj = new JSONObject(
								StringUtil.parseJson2String(obj, "fans"));
						fansNum = StringUtil.getCount(fansObj);

						fansList = JSONHelper.parseCollection(StringUtil
								.parseJson2String(fansObj, "rows"),
								List.class, User.class);

						// Renders whichever tab userTag names, so a pull-to-refresh redraws the
						// tab that is currently shown.
						showContent(userTag);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If parsing fails after attentionList was assigned, the attention data is
					// already new while fansList still holds the previous response.
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				// Falls back to the generic connection-failure text when the server gave no
				// message.
				showToast(StringUtil.isEmptyString(strMsg) ? MyAttention.this
						.getString(R.string.toast_connection_fail) : strMsg);
				swipeLayout.setRefreshing(false);
				dismissDialog();
			}

			
			@Override
			public void doConnectionFail() {
				// Only stops the pull spinner; no toast is shown here.
				swipeLayout.setRefreshing(false);
			}
		};
	}

	/***
	 * 显示内容
	 * 
	 */
	private void showContent(int position) {
		((RadioButton) rg_select.getChildAt(0)).setText("关注（"
				+ attentionNum + "）");

		((RadioButton) rg_select.getChildAt(1)).setText("粉丝（" + fansNum + "）");

		// Clearing the container first removes old rows and any no-data placeholder before the
		// chosen list is rebuilt.
		findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
		layout_my_attention_orfans.removeAllViews();

		// 0关注
		// 1粉丝
		switch (position) {
		case 0:
			// 我的关注
			if (attentionList != null && attentionList.size() > 0) {
				for (int i = 0; i < attentionList.size(); i++) {
					// The row index is passed so the row's button can find the same user in the
					// list later.
					addAttentionListView(attentionList.get(i), i);
				}
			} else {
				showNoData(getString(R.string.no_data));
			}
			break;
		case 1:
			// 我的粉丝
			if (fansList != null && fansList.size() > 0) {
				for (int i = 0; i < fansList.size(); i++) {
					addAttentionListView(fansList.get(i), i);
				}
			} else {
				showNoData(getString(R.string.no_data));
			}
			break;

		default:
			break;
		}
	}

	/****
	 * 添加数据
	 * 
	 * @param user
	 * @param i
	 */
	private void addAttentionListView(User user, int i) {
		LinearLayout rowView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.my_attention_orfans_item, null);

		
		TextView tv_userName = (TextView) rowView
				.findViewById(R.id.tv_userName);
		
		TextView tv_intro = (TextView) rowView.findViewById(R.id.tv_intro);

		CircleImageView iv_user_pic = (CircleImageView) rowView
				.findViewById(R.id.iv_user_pic);

		Button btn_attention = (Button) rowView
				.findViewById(R.id.btn_attention);

		tv_userName.setText(StringUtil.parseObject2String(user.nickname));

		tv_intro.setText(StringUtil.parseObject2String(user.introduce));

		fb.display(iv_user_pic,
				"http://images.photo-host.example/"
						+ StringUtil.parseObject2String(user.photo));

		if (user != null) {
			tv_userName.setText(user.nickname);
		}

		// For users without authentication, the badge background is hidden and the name's compound
		// drawables are removed.
		if (user != null && !user.is_authentication) {
			rowView.findViewById(R.id.iv_user_icon_bg).setVisibility(View.GONE);
			tv_userName.setCompoundDrawables(null, null, null, null);
		}

		// An is_attention of "1" shows the cancel-follow background; any other value, including
		// null, shows the follow background.
		btn_attention.setBackgroundResource(StringUtil.parseObject2String(
				user.is_attention).equals("1") ? R.drawable.btn_cancle_attention_selector
				: R.drawable.btn_attention_selector);

		btn_attention.setOnClickListener(new OnClick(btn_attention,
				user.user_id, i));

		layout_my_attention_orfans.addView(rowView);
	}

	/**
	 * Looks up the user at click time from the list of the current tab by row index. Rows are
	 * rebuilt on every tab switch, so index 2 on the fans tab resolves to fansList.get(2).
	 */
	class OnClick implements OnClickListener {
		private Button view;
		private String userId;
		private int position;

		public OnClick(Button view, String userId, int position) {
			this.view = view;
			this.userId = userId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			User user = null;
			if (userTag == 0 && attentionList != null) {
				user = attentionList.get(position);
			} else if (userTag == 1 && fansList != null) {
				user = fansList.get(position);
			}
			if (user != null) {
				attentionUser(view, userId, user, position);
			}
		}
	}

	/****
	 * 关注用户
	 * 
	 */
	private void attentionUser(final Button view, String userId,
			final User user, final int position) {
		
		// When no one is logged in, the login screen opens and no request is sent.
		if(!Configuration.getIsLogin()){
			startActivity(new Intent(MyAttention.this, LoginActivity.class));
			return;
		}
		
		
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			// The request asks for the opposite of the current state. A user marked "1" is sent
			// isAttention=false (unfollow); any other value sends true.
			params.put("isAttention",
					StringUtil.parseObject2String(user.is_attention).equals(
							"1") ? "false" : "true");
			params.put("designerUserId", StringUtil.parseObject2String(userId));
			new MyFinalHttp(MyAttention.this, params,
					"common/attentionDesigner") {

				@Override
				public void doSuccess(String result) {
					dismissDialog();
					try {
						JSONObject obj = new JSONObject(result);
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							// 设置关注图标
							// 如果已经关注就更新btn的图标
							if (StringUtil.parseObject2String(user.is_attention)
									.equals("1")) {
								// attentionNum changes even when the toggle happens on the fans
								// tab, because following a fan adds to the follow count.
								user.is_attention = "0";
								view.setBackgroundResource(R.drawable.btn_attention_selector);
								attentionNum--;
								((RadioButton) rg_select.getChildAt(0))
										.setText("关注（" + attentionNum + "）");
							} else {
								user.is_attention = "1";
								view.setBackgroundResource(R.drawable.btn_cancle_attention_selector);
								attentionNum++;
								((RadioButton) rg_select.getChildAt(0))
										.setText("关注（" + attentionNum + "）");
							}

							// 更新list数据
							if (userTag == 0 && attentionList != null) {
								// The same object is already at this position, so this set leaves
								// the list contents unchanged.
								attentionList.set(position, user);
							} else if (userTag == 1 && fansList != null) {
								fansList.set(position, user);
							}
							// A mutual follower has a copy in each list; the other copy takes the
							// same state, so its button does not send the change a second time.
							List<User> others = userTag == 0 ? fansList : attentionList;
							// Entries are compared by user_id string. parseObject2String is
							// applied to each stored id before the comparison.
							for (int i = 0; others != null && i < others.size(); i++) {
								if (StringUtil.parseObject2String(others.get(i).user_id).equals(user.user_id)) {
									others.get(i).is_attention = user.is_attention;
								}
							}

						} else {
							// 操作失败
							if (!StringUtil.isEmptyString(
									StringUtil.parseJson2String(obj, "msg"))) {
								// A failed result with no message gives no feedback, and the row
								// keeps its previous state.
								showToast(StringUtil.parseJson2String(obj, "msg"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(MyAttention.this
								.getString(R.string.json_error));

					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg) ? MyAttention.this
							.getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}
				

				@Override
				public void doConnectionFail() {
				}
			};
		} else {
			// With no network nothing is sent and the row is left as it was.
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	/**
	 * The placeholder is appended to the same container as rows, so the next showContent clears it
	 * with removeAllViews.
	 */
	private void showNoData(String noDataStr) {
		RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.no_data_layout, null);

		TextView tv_no_data = (TextView) rowView.findViewById(R.id.tv_no_data);
		tv_no_data.setText(noDataStr);
		layout_my_attention_orfans.addView(rowView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The FinalBitmap disk and memory caches are cleared when the screen is destroyed.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();

	}

	@Override
	public void doClick(View v) throws ZumeException {

	}

	@Override
	public void onRefresh() {
		// Reloads both lists and then redraws the current tab through doSuccess.
		getMyAttentionAndFans(true);
	}

}
