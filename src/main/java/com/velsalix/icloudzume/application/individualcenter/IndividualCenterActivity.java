/*
 * Shows a personal center screen in one of two modes: the signed-in member's own center, or
 * another user's public profile when the start intent carries a "userId" extra. doCreate builds
 * the views and calls initData, which posts to one of two server methods through MyFinalHttp. Its
 * success callback parses the JSON into the three lists and the User, refreshes the header, and
 * hands off to changeContent, which binds the right adapter to the shared grid. Section taps in
 * doClick and pull to refresh set sectionTag and call initData again, and the callback reads that
 * tag to decide what to parse and what to show. The QR code image, follow, and leave-a-message
 * actions hang off the same screen.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.TopicDetails;
import com.velsalix.icloudzume.application.community.adapter.CommunityAdapter;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.adapter.SimpleImageAdapter;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;
import com.velsalix.icloudzume.framework.widget.ScrollGridView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces point at this activity: grid row taps arrive in onItemClick and swipe
 * gestures arrive in onRefresh.
 */
public class IndividualCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/** GridView of design schemes */
	private ScrollGridView gv_show_design;
	/** Container */
	private LinearLayout layout_user_menu, layout_show_user_info, individual_center_user_info, layout_for_userinfo,
			layout_my_design, layout_my_collection, layout_show_topic, layout_leave_word, layout_user_nick,
			layout_user_email, layout_user_phone, layout_user_qq, layout_user_introduce, layout_company_name,
			layout_company_introduce;
	/**
	 * Starts hidden and is made visible by the first successful load in initData.
	 */
	private ScrollView sv_content;
	/** Text of nick_name */
	private TextView tv_nick;
	/** User avatars */
	private CircleImageView iv_user_icon;
	private TextView tv_user_city, tv_design_num, tv_my_collection, tv_topic_num;
	/** Detailed user information */
	private TextView tv_show_nick, tv_show_email, tv_show_phone, tv_show_qq, tv_show_introduce, tv_company_name,
			tv_company_introduce;
	/** Receiver nickname, receiver userId */
	private TextView tv_sendmessage_receiver, tv_sendmessage_userid;
	/** Message to theme and content */
	private EditText et_sendmessage_topic, et_leavewords_content;
	/** Titles of design, collection and topic */
	private TextView tv_design_title, tv_my_collection_title, tv_my_topic_title;

	/**
	 * Its spinner is stopped in every initData outcome: success, failure and connection failure.
	 */
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Image loader created in init_content before any view is filled; its caches are cleared in
	 * onDestroy.
	 */
	private FinalBitmap fb;
	/**
	 * Created lazily on the first design or collection bind and reused after that, so only its
	 * mark and lists change between sections.
	 */
	private SimpleImageAdapter simpleAdapter;
	/**
	 * Null until the first successful load; own mode may replace just one list per request (see
	 * the sectionTag switch in initData).
	 */
	private List<DesignScheme> myDesignlist = null, collectionDesignlist = null;
	private List<Topic> topiclist = null;	
	/**
	 * Lazily created like simpleAdapter; the single grid switches between these two adapters.
	 */
	private CommunityAdapter topicAdapter;
	/**
	 * Set only in other-user mode, from the response's userInfo, so it stays null on the member's
	 * own center.
	 */
	private User user;
	/**
	 * Filled only in other-user mode; fansNum is also adjusted locally after a follow or unfollow
	 * succeeds.
	 */
	private int attentionNum = 0, fansNum = 0;
	/**
	 * Read by initData's callback, changeContent, onItemClick and onRefresh, so it must be
	 * assigned before a reload starts. Values 0 to 2 index marks.
	 */
	private int sectionTag = -1;// -1 represent user info, 0 represent collection design, 1 represent my design 2 represent my topic
	/**
	 * Indexed by sectionTag. The chosen entry is sent as the "mark" request parameter and is also
	 * the response key read back. For example, tag 2 sends "myTopic" and parses
	 * mapInfo.get("myTopic").
	 */
	private String[] marks = { "myFavoriteSchemes", "myDesignSchemes", "myTopic" };
	/** User ID */
	private String otherUserId;
	/**
	 * Decided once in init_content and never changed; it selects the server method, the response
	 * keys and the layout variant.
	 */
	private boolean showOtherUserInfo = false;

	/**
	 * Must match the action added in registerBoradcastReceiver, because both places use this
	 * field.
	 */
	private String updateUserIconAction = "update_usericon";

	/** Broadcast receiver */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(updateUserIconAction)) {
				// The new avatar is taken from the bitmap held on MainApp rather than fetched
				// again over the network.
				iv_user_icon.setImageBitmap(((MainApp) getApplication()).getUserInfobitmap());
			} else if (action.equals("finish_activity")) {
				finish();
			}
		}
	};
	boolean isSuccess = false;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		// The layout has to be set first, because init_content and initView look up views from it.
		setContentView(R.layout.individual_center_fragment);
		setFinishBoradCast(false);
		exitExceptionHandler();
		init_content();
		// Registered after the views exist, because the receiver writes to iv_user_icon; onDestroy
		// unregisters it.
		registerBoradcastReceiver();
	}

	@Override
	public void registerBoradcastReceiver() {
		// One filter for both actions: an avatar update and a request to close this screen.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(updateUserIconAction);
		myIntentFilter.addAction("finish_activity");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void init_content() {
		// Created before init(), because showUserInfo later displays the avatar through it.
		fb = FinalBitmap.create(this);
		Intent intent = getIntent();
		// Only the key's presence decides the mode, so a "userId" extra with an empty value still
		// opens other-user mode.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("userId")) {
			showOtherUserInfo = true;
			otherUserId = intent.getStringExtra("userId");
			// In other-user mode the bottom tab bar is removed and the design section gets its own
			// fixed title text.
			findViewById(R.id.layout_bottom_tab).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_design_title)).setText("设计案例");
		} else {
			// On the member's own center the matching bottom tab is drawn pressed and disabled, so
			// it cannot reopen this screen.
			findViewById(R.id.btn_tab_individualcenter).setBackgroundResource(R.drawable.tab_individualcenter_pressed);
			findViewById(R.id.btn_tab_individualcenter).setEnabled(false);
		}
		init();
	}

	private void init() {
		initView();
		// An empty mark with the cache allowed requests the full first load; sectionTag is still
		// -1, so every list and the header get filled.
		initData(false, "");
	}

	private void initView() {
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		layout_show_user_info = (LinearLayout) findViewById(R.id.layout_show_user_info);
		layout_leave_word = (LinearLayout) findViewById(R.id.layout_leave_word);
		tv_design_title = (TextView) findViewById(R.id.tv_design_title);
		tv_my_collection_title = (TextView) findViewById(R.id.tv_my_collection_title);
		tv_my_topic_title = (TextView) findViewById(R.id.tv_my_topic_title);
		iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_user_city = (TextView) findViewById(R.id.tv_user_city);
		tv_design_num = (TextView) findViewById(R.id.tv_design_num);
		tv_my_collection = (TextView) findViewById(R.id.tv_my_collection);
		tv_topic_num = (TextView) findViewById(R.id.tv_topic_num);
		gv_show_design = (ScrollGridView) findViewById(R.id.gv_show_design);
		// Grid row taps are handled in onItemClick according to the current sectionTag.
		gv_show_design.setOnItemClickListener(this);
		layout_for_userinfo = (LinearLayout) findViewById(R.id.layout_for_userinfo);
		layout_my_design = (LinearLayout) findViewById(R.id.layout_my_design);
		layout_my_collection = (LinearLayout) findViewById(R.id.layout_my_collection);
		layout_show_topic = (LinearLayout) findViewById(R.id.layout_show_topic);
		layout_user_menu = (LinearLayout) findViewById(R.id.layout_user_menu);
		individual_center_user_info = (LinearLayout) findViewById(R.id.individual_center_user_info);
		layout_user_nick = (LinearLayout) findViewById(R.id.layout_user_nick);
		layout_user_email = (LinearLayout) findViewById(R.id.layout_user_email);
		layout_user_phone = (LinearLayout) findViewById(R.id.layout_user_phone);
		layout_user_qq = (LinearLayout) findViewById(R.id.layout_user_qq);
		layout_user_introduce = (LinearLayout) findViewById(R.id.layout_user_introduce);
		layout_company_name = (LinearLayout) findViewById(R.id.layout_company_name);
		layout_company_introduce = (LinearLayout) findViewById(R.id.layout_company_introduce);
		tv_show_nick = (TextView) findViewById(R.id.tv_show_nick);
		tv_show_email = (TextView) findViewById(R.id.tv_show_email);
		tv_show_phone = (TextView) findViewById(R.id.tv_show_phone);
		tv_show_qq = (TextView) findViewById(R.id.tv_show_qq);
		tv_show_introduce = (TextView) findViewById(R.id.tv_show_introduce);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_introduce = (TextView) findViewById(R.id.tv_company_introduce);
		// These four layouts act as the section tabs; their ids are the cases switched on in
		// doClick.
		layout_for_userinfo.setOnClickListener(this);
		layout_my_design.setOnClickListener(this);
		layout_my_collection.setOnClickListener(this);
		layout_show_topic.setOnClickListener(this);
		// Other-user mode swaps the member menu for the public info panel, shows the leave-message
		// and follow buttons, and shortens the three section titles.
		if (showOtherUserInfo) {
			layout_user_menu.setVisibility(View.GONE);
			individual_center_user_info.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_leaveword).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_attention).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_my_individual_address).setVisibility(View.GONE);
			findViewById(R.id.layout_other_individual_info).setVisibility(View.VISIBLE);
			tv_my_collection_title.setText("收藏");
			tv_design_title.setText("设计");
			tv_my_topic_title.setText("话题");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("我的筑梦家");
		}
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Two colors alternate in the refresh spinner.
		swipeLayout.setColorScheme(R.color.blue, R.color.color_light_yellow, R.color.blue, R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the design section (1) and the topic section (2) react to taps; taps in sections 0
		// and -1 fall through. The position is used as an index into the list bound for that
		// section, so the adapter rows must keep the list order.
		switch (sectionTag) {
		case 1: // Single design
			getDesignShemeDetails(myDesignlist.get(position));
			break;
		case 2: // Topic
			Intent topicIntent = new Intent(this, TopicDetails.class);
			topicIntent.putExtra("topic_id", topiclist.get(position).topic_id);
			startActivity(topicIntent);
			break;
		}
	}

	/**
	 * Initialize data and get data from the server
	 * */
	private void initData(boolean noCache, final String markStr) {
		// The application object is captured as final because the anonymous callback reads and
		// writes its shared user.
		final MainApp mainApp = (MainApp) getApplication();
		AjaxParams params = new AjaxParams();
		String methodName;
		// Other-user mode sends only the user id and ignores markStr; own mode sends the mark, and
		// an empty mark asks for every section.
		if (showOtherUserInfo) {
			params.put("userId", otherUserId);
			methodName = "onlineScheme/getOtherDesignerUserInfo";
		} else {
			params.put("mark", StringUtil.parseObject2String(markStr));
			methodName = "membercenter/queryMembercenter";
		}
		// The instance is not stored, so the request is issued when it is constructed, and results
		// come back only through the three overrides below.
		new MyFinalHttp(this, params, methodName, noCache) {

			@Override
			public void doSuccess(String result) {
				// The content is hidden until the first successful response, so a failed first
				// load never shows empty sections.
				if (!sv_content.isShown()) {
					sv_content.setVisibility(View.VISIBLE);
				}
				// Turned off here and in both failure callbacks, so the spinner never stays on
				// after a response.
				swipeLayout.setRefreshing(false);
				try {
					Map<String, Object> mapInfo = JSONHelper.parseObject(result, HashMap.class);
					// The shared user on MainApp is replaced on every success. showUserInfo,
					// initUserInfoView and onClick_setUserInfo all read it from there.
					mainApp.setIndividualCenterUser(JSONHelper.parseObject(
							StringUtil.parseObject2String(mapInfo.get("userInfo")), User.class));
					// Other-user mode always replaces all three lists, whatever sectionTag is,
					// because its response uses its own key names.
					if (showOtherUserInfo) {
						collectionDesignlist = JSONHelper.parseCollection(
								StringUtil.parseObject2String(mapInfo.get("favoriteSchemes")), List.class,
								DesignScheme.class);
						myDesignlist = JSONHelper.parseCollection(
								StringUtil.parseObject2String(mapInfo.get("shareSchemes")), List.class, DesignScheme.class);
						topiclist = JSONHelper.parseCollection(
								StringUtil.parseObject2String(mapInfo.get("userTopics")), List.class, Topic.class);
						// Attentions and fans arrive as JSON objects and only their counts are
						// kept, for display in the header.
						JSONObject attentionsObj = new JSONObject(StringUtil.parseObject2String(mapInfo.get("attentions")));
						attentionNum = StringUtil.getCount(attentionsObj);
						JSONObject fansObj = new JSONObject(StringUtil.parseObject2String(mapInfo.get("fans")));
						fansNum = StringUtil.getCount(fansObj);
						// Parsed a second time into a separate User object, which the follow and
						// leave-message actions read and modify.
						user = JSONHelper.parseObject(StringUtil.parseObject2String(mapInfo.get("userInfo")), User.class);
					} else {
						// With tag -1 (the first load or the user info tab), the empty mark
						// returned every section, so all three lists are parsed.
						if (sectionTag == -1) {// Initialize
							collectionDesignlist = JSONHelper.parseCollection(
									StringUtil.parseObject2String(mapInfo.get("myFavoriteSchemes")), List.class,
									DesignScheme.class);
							myDesignlist = JSONHelper.parseCollection(
									StringUtil.parseObject2String(mapInfo.get("myDesignSchemes")), List.class,
									DesignScheme.class);
							topiclist = JSONHelper.parseCollection(
									StringUtil.parseObject2String(mapInfo.get("myTopic")), List.class, Topic.class);
						} else {
							// A tab reload replaces only its own list. For example, tag 1 sent
							// "myDesignSchemes" and only myDesignlist changes; the other two lists
							// keep their earlier data.
							switch (sectionTag) {
							case 0:
								collectionDesignlist = JSONHelper.parseCollection(
										StringUtil.parseObject2String(mapInfo.get("myFavoriteSchemes")), List.class,
										DesignScheme.class);
								break;
							case 1:
								myDesignlist = JSONHelper.parseCollection(
										StringUtil.parseObject2String(mapInfo.get("myDesignSchemes")), List.class,
										DesignScheme.class);
								break;
							case 2:
								topiclist = JSONHelper.parseCollection(
										StringUtil.parseObject2String(mapInfo.get("myTopic")), List.class, Topic.class);
								break;
							}
						}
					}
					// The header and counters are refreshed only while the user info tab is
					// current, and only when a user was parsed.
					if (sectionTag == -1 && mainApp.getIndividualCenterUser() != null) {
						showUserInfo();
						// The counter keys depend on the mode: own mode reads the my* counts,
						// other-user mode reads shareNum, favoriteNum and userTopicNum.
						tv_design_num.setText(StringUtil.parseObject2String(mapInfo.get(showOtherUserInfo ? "shareNum"
								: "myDesignSchemeCount")));
						tv_my_collection.setText(StringUtil.parseObject2String(mapInfo
								.get(showOtherUserInfo ? "favoriteNum" : "myFavoriteSchemeCount")));
						tv_topic_num.setText(StringUtil.parseObject2String(mapInfo.get(showOtherUserInfo ? "userTopicNum"
								: "myTopicCount")));
						if (showOtherUserInfo) {
							((TextView) findViewById(R.id.tv_fans_num)).setText(String.valueOf(fansNum));
							((TextView) findViewById(R.id.tv_attention_num)).setText(String.valueOf(attentionNum));
							((TextView) findViewById(R.id.tv_address)).setText(user != null ? StringUtil.parseObject2String(user.location) : "");
							((TextView) findViewById(R.id.tv_last_onlinetime)).setText(user != null ? StringUtil.parseObject2String(user.last_time) : "");
							// The follow button shows its cancel state when is_my_attention is
							// "1", and its follow state for any other value.
							findViewById(R.id.btn_attention).setBackgroundResource(
									StringUtil.parseObject2String(user.is_my_attention).equals("1") ? R.drawable.btn_cancle_attention_selector : R.drawable.btn_attention_selector);
						}
					}
					// Runs after every successful parse, so the visible section rebinds to the
					// lists that were just loaded.
					changeContent();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				// A message from the server is preferred; an empty message falls back to the
				// generic connection failure text.
				swipeLayout.setRefreshing(false);
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
			}

			@Override
			public void doConnectionFail() {
				// Only the spinner is reset here; no toast is shown.
				swipeLayout.setRefreshing(false);
			}
		};
	}

	/**
	 * Mark 2 binds the topic adapter, and any other mark binds the image adapter. The topic branch
	 * is skipped while topiclist is still null.
	 */
	private void notifyAdapter(int mark) {
		if (mark == 2) {// Notify adapter of topics
			if (topiclist != null)
				notifyTopicAdapter();
		} else {
			// The adapter is reused across reloads; only its mark and lists are refreshed below.
			simpleAdapter = simpleAdapter == null ? new SimpleImageAdapter(this, fb, false) : simpleAdapter;
			// In other-user mode the adapter is told the rows are not the viewer's own and is
			// given the profile user.
			if (showOtherUserInfo) simpleAdapter.setOwner(false, user);
			setAdapterData();
			// The adapter is set again every time, because the topic section may have put the
			// topic adapter on this same grid.
			gv_show_design.setAdapter(simpleAdapter);
		}
	}

	/**
	 * Notification Topic Adapter
	 * */
	protected void notifyTopicAdapter() {
		// setAdapter runs in both branches so the grid returns to topics after showing designs;
		// after that the existing adapter gets the new list.
		if (topicAdapter == null) {
			topicAdapter = new CommunityAdapter(this, topiclist);
			gv_show_design.setAdapter(topicAdapter);
		} else {
			gv_show_design.setAdapter(topicAdapter);
			topicAdapter.setList(topiclist);
			topicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set data for the adapter
	 * */
	private void setAdapterData() {
		// Precondition: sectionTag is 0, 1 or 2. With -1 this throws
		// ArrayIndexOutOfBoundsException. changeContent never routes tag -1 here.
		simpleAdapter.setMark(marks[sectionTag]);
		// A single column layout is used for the design and collection rows.
		gv_show_design.setNumColumns(1);
		// Both lists are handed over, and the mark set above tells the adapter which one to show.
		simpleAdapter.setFavoriteList(collectionDesignlist, null, myDesignlist);
	}

	// 设置头布局中显示的用户信息
	private void showUserInfo() {
		// The avatar is loaded only when a photo path exists; otherwise the image view keeps
		// whatever it showed before.
		MainApp mainApp = (MainApp) getApplication();
		if (!StringUtil.isEmptyString(mainApp.getIndividualCenterUser().photo))
			fb.display(iv_user_icon, "http://images.example/"
					+ mainApp.getIndividualCenterUser().photo);
		// The text fields are filled whether or not a photo was loaded.
		initUserInfoView();
	}

	/**
	 * Initialize user information
	 * */
	private void initUserInfoView() {
		final MainApp mainApp = (MainApp) getApplication();
		User userObj = mainApp.getIndividualCenterUser();
		// With no parsed user, the whole header is left unchanged.
		if (userObj != null) {
			tv_nick.setText(userObj.nickname);
			// Unauthenticated users have the drawables removed from the nickname text.
			if (!userObj.is_authentication) { // Not authentication
				tv_nick.setCompoundDrawables(null, null, null, null);
			}
			// Authentication badge behind the avatar
			findViewById(R.id.iv_user_icon_bg).setVisibility(userObj.is_authentication ? View.VISIBLE : View.INVISIBLE);
			// The city comes from the app configuration, not from the user record;
			// onActivityResult refreshes it the same way.
			tv_user_city.setText(Configuration.getCityName());
			// Each detail row is hidden when its field is empty and filled otherwise; the same
			// rule applies to the six rows below.
			if (StringUtil.isEmptyString(userObj.nickname)) {
				layout_user_nick.setVisibility(View.GONE);
			} else {
				tv_show_nick.setText(StringUtil.parseObject2String(userObj.nickname));
			}
			if (StringUtil.isEmptyString(userObj.email)) {
				layout_user_email.setVisibility(View.GONE);
			} else {
				tv_show_email.setText(StringUtil.parseObject2String(userObj.email));
			}
			if (StringUtil.isEmptyString(userObj.mobile)) {
				layout_user_phone.setVisibility(View.GONE);
			} else {
				tv_show_phone.setText(StringUtil.parseObject2String(userObj.mobile));
			}
			if (StringUtil.isEmptyString(userObj.qq)) {
				layout_user_qq.setVisibility(View.GONE);
			} else {
				tv_show_qq.setText(StringUtil.parseObject2String(userObj.qq));
			}
			if (StringUtil.isEmptyString(userObj.introduce)) {
				layout_user_introduce.setVisibility(View.GONE);
			} else {
				tv_show_introduce.setText(StringUtil.parseObject2String(userObj.introduce));
			}
			if (StringUtil.isEmptyString(userObj.corporationName)) {
				layout_company_name.setVisibility(View.GONE);
			} else {
				tv_company_name.setText(StringUtil.parseObject2String(userObj.corporationName));
			}
			if (StringUtil.isEmptyString(userObj.corporationIntroduce)) {
				layout_company_introduce.setVisibility(View.GONE);
			} else {
				tv_company_introduce.setText(StringUtil.parseObject2String(userObj.corporationIntroduce));
			}
			// In other-user mode the email, phone and QQ rows are set explicitly both ways, so a
			// row can appear again when a later load brings a value.
			if (showOtherUserInfo) {
				layout_user_email.setVisibility(StringUtil.isEmptyString(userObj.email)?View.GONE:View.VISIBLE);
				layout_user_phone.setVisibility(StringUtil.isEmptyString(userObj.mobile)?View.GONE:View.VISIBLE);
				layout_user_qq.setVisibility(StringUtil.isEmptyString(userObj.qq)?View.GONE:View.VISIBLE);
			}
		}
	}

	@Override
	public void doClick(View v) throws ZumeException {
		// Each tab first switches the visible container and the highlight, then sets the tag that
		// the reload below depends on.
		switch (v.getId()) {
		case R.id.layout_for_userinfo: // User information
			// false selects info mode: the grid is hidden and the menu or profile panel is shown.
			changeContentView(false);
			setSelectedLayout(-1);
			sectionTag = -1;
			break;
		// MyCollection is a screen of its own: the tag keeps the section still shown here, so its
		// taps and pull to refresh go on working on return, and nothing is reloaded below.
		case R.id.layout_my_collection: { // My collection
			// The viewed user's id is forwarded in other-user mode, so the collection screen can
			// show that user's favorites instead of the member's own.
			Intent intent = new Intent(this, MyCollection.class);
			if (showOtherUserInfo)
			    intent.putExtra("userId", otherUserId);
			startActivity(intent);
			return;
		}
		case R.id.layout_my_design: // Shared
			// true selects list mode for the grid; the reload and changeContent then bind the
			// adapter.
			changeContentView(true);
			setSelectedLayout(1);
			sectionTag = 1;
			break;
		case R.id.layout_show_topic: // Topic
			changeContentView(true);
			setSelectedLayout(2);
			sectionTag = 2;
			break;
		}
		// The tag is assigned above this line because initData and its callback read it.
		if (sectionTag != 0) {
			// For example, the topic tab gives tag 2 and the mark "myTopic", and the user info tab
			// sends "" for a full reload. The cache is allowed here, unlike onRefresh.
			initData(false, sectionTag != -1 ? marks[sectionTag] : "");
		}
	}

	/**
	 * Show data
	 * */
	private void changeContent() {
		// Maps the current tag to its tab layout; -1 and any other value fall to the user info
		// case, which binds nothing.
		switch (sectionTag) {
		case 0:
			changeContentView(layout_my_collection);
			break;
		case 1:
			changeContentView(layout_my_design);
			break;
		case 2:
			changeContentView(layout_show_topic);
			break;
		default:
			changeContentView(layout_for_userinfo);
			break;
		}
	}

	/**
	 * Defined Content View
	 * */
	private void changeContentView(View v) {
		// The layout's id picks the case; the three list cases call notifyAdapter with the current
		// tag.
		switch (v.getId()) {
		case R.id.layout_for_userinfo:
			break;
		case R.id.layout_my_collection:
			notifyAdapter(sectionTag);
			break;
		case R.id.layout_my_design:
			// An empty or missing design list shows the download QR code panel and renders its
			// image before binding the empty adapter.
			if (myDesignlist == null || myDesignlist.size() == 0) {
				findViewById(R.id.layout_show_ipadcode).setVisibility(View.VISIBLE);
				createImage();
			}
			notifyAdapter(sectionTag);
			break;
		case R.id.layout_show_topic:
			notifyAdapter(sectionTag);
			break;
		}
	}

	/**
	 * Defined entry selection layout after checked
	 * 
	 * @param position
	 */
	private void setSelectedLayout(int position) {
		// The chosen section's title and count turn blue and the other two pairs turn white; -1
		// and any other value make all six white.
		switch (position) {
		case 0: // My collection
			tv_my_collection_title.setTextColor(getResources().getColor(R.color.color_blue));
			tv_my_collection.setTextColor(getResources().getColor(R.color.color_blue));
			tv_design_title.setTextColor(getResources().getColor(R.color.white));
			tv_design_num.setTextColor(getResources().getColor(R.color.white));
			tv_my_topic_title.setTextColor(getResources().getColor(R.color.white));
			tv_topic_num.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1: // Shared
			tv_design_title.setTextColor(getResources().getColor(R.color.color_blue));
			tv_design_num.setTextColor(getResources().getColor(R.color.color_blue));
			tv_my_collection_title.setTextColor(getResources().getColor(R.color.white));
			tv_my_collection.setTextColor(getResources().getColor(R.color.white));
			tv_my_topic_title.setTextColor(getResources().getColor(R.color.white));
			tv_topic_num.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2: // Topic
			tv_my_topic_title.setTextColor(getResources().getColor(R.color.color_blue));
			tv_topic_num.setTextColor(getResources().getColor(R.color.color_blue));
			tv_design_title.setTextColor(getResources().getColor(R.color.white));
			tv_design_num.setTextColor(getResources().getColor(R.color.white));
			tv_my_collection_title.setTextColor(getResources().getColor(R.color.white));
			tv_my_collection.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			tv_my_topic_title.setTextColor(getResources().getColor(R.color.white));
			tv_topic_num.setTextColor(getResources().getColor(R.color.white));
			tv_design_title.setTextColor(getResources().getColor(R.color.white));
			tv_design_num.setTextColor(getResources().getColor(R.color.white));
			tv_my_collection_title.setTextColor(getResources().getColor(R.color.white));
			tv_my_collection.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Change the display of the container view
	 * 
	 * @param flag
	 */
	private void changeContentView(boolean flag) {
		// Called before each reload. It also hides the QR panel, which changeContentView(View)
		// shows again after the load if the design list is empty.
		if (flag) {
			if (!gv_show_design.isShown()) {
				gv_show_design.setVisibility(View.VISIBLE);
			}
			layout_user_menu.setVisibility(View.GONE);
			layout_show_user_info.setVisibility(View.GONE);
		} else {
			// Info mode restores the panel that belongs to the current mode and hides the grid.
			if (showOtherUserInfo) {
				layout_show_user_info.setVisibility(View.VISIBLE);
			} else {
				layout_user_menu.setVisibility(View.VISIBLE);
			}
			gv_show_design.setVisibility(View.GONE);
		}
		findViewById(R.id.layout_show_ipadcode).setVisibility(View.GONE);
	}

	/**
	 * Open the details of a design scheme
	 * 
	 * @param design
	 */
	protected void getDesignShemeDetails(DesignScheme design) {
		// Only the scheme id is passed; the details screen works from that id alone.
		Intent intent = new Intent(this, CaseDetailsActivity.class);
		intent.putExtra("designSchemeId", design.design_scheme_id);
		startActivity(intent);
	}

	/**
	 * Click event, set personal information
	 * 
	 * @param v
	 */
	public void onClick_setUserInfo(View v) {
		Intent mIntent = new Intent(this, UserInfoActivity.class);
		Bundle mBundle = new Bundle();
		// The shared user from MainApp is passed as a Serializable, so User must stay
		// serializable.
		mBundle.putSerializable("userInfo", ((MainApp) getApplication()).getIndividualCenterUser());
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	/**
	 * Click event, my evaluation
	 * 
	 * @param v
	 */
	public void onClick_myComment(View v) {
		startActivity(new Intent(this, MyComment.class));
	}

	/**
	 * Click event, my message
	 * 
	 * @param v
	 */
	public void onClick_MyMessage(View v) {
		startActivity(new Intent(this, MyMessage.class));
	}

	/**
	 * Click event, back to bond
	 * 
	 * @param v
	 */
	public void onClick_backBond(View v) {
		startActivity(new Intent(this, MyBackBond.class));
	}

	/**
	 * Click event, user settings
	 * 
	 * @param v
	 */
	public void onClick_userSetting(View v) {
		startActivity(new Intent(this, UserSetting.class));
	}

	/**
	 * Click event, my account
	 * 
	 * @param v
	 */
	public void onClick_myAccount(View v) {
		startActivity(new Intent(this, MyAccount.class));
	}

	/**
	 * Click event, interest,attention or fans 
	 * 
	 * @param v
	 */
	public void onClick_MyAttentionOrFans(View v) {
		// The same screen is opened for both the attention count and the fans count.
		startActivity(new Intent(this, MyAttention.class));
	}

	/**
	 * Click event, certification 
	 * 
	 * @param v
	 */
	public void onClick_certifiedDesigner(View v) {
		startActivity(new Intent(this, CertifiedDesigner.class));
	}

	/**
	 * Click event, about 
	 * 
	 * @param v
	 */
	public void onClick_about(View v) {
		startActivity(new Intent(this, AboutMain.class));
	}

	/**
	 * Click event, leave a message
	 * 
	 * @param v
	 */
	public void onClick_leaveWords(View v) {
		// The leave-message views are looked up on first use and then cached in their fields.
		tv_sendmessage_receiver = tv_sendmessage_receiver == null ? (TextView) findViewById(R.id.tv_sendmessage_receiver)
				: tv_sendmessage_receiver;
		tv_sendmessage_userid = tv_sendmessage_userid == null ? (TextView) findViewById(R.id.tv_sendmessage_userid)
				: tv_sendmessage_userid;
		// user is set only in other-user mode; otherwise the receiver name and id are left as they
		// were.
		if (user != null) {
			tv_sendmessage_receiver.setText(user.nickname);
			tv_sendmessage_userid.setText(user.userId);
		}
		// Shows the message panel; onClick_Cancle and a successful send hide it again.
		if (!layout_leave_word.isShown()) layout_leave_word.setVisibility(View.VISIBLE);
	}

	/**
	 * Click event, cancel 
	 * 
	 * @param v
	 */
	public void onClick_Cancle(View v) {
		if (layout_leave_word.isShown()) layout_leave_word.setVisibility(View.GONE);
	}

	/**
	 * Click the message remaining theme comments sent to the designer
	 * 
	 * @param v
	 */
	public void onClick_sendLeaveWords(View v) {
		et_sendmessage_topic = et_sendmessage_topic == null ? (EditText) findViewById(R.id.et_sendmessage_topic)
				: et_sendmessage_topic;
		et_leavewords_content = et_leavewords_content == null ? (EditText) findViewById(R.id.et_leavewords_content)
				: et_leavewords_content;
		// The subject is checked before the content, so at most one prompt toast appears per tap.
		if (StringUtil.isEmptyString(et_sendmessage_topic.getText().toString())) {
			showToast(getString(R.string.toast_input_your_subject));
		} else if (StringUtil.isEmptyString(et_leavewords_content.getText().toString())) {
			showToast(getString(R.string.toast_input_your_content));
		} else {
			leaveWords();
		}
	}

	/**
	 * Click event, follow or unfollow the designer
	 * 
	 * @param v
	 */
	public void onClick_attention(View v) {
		// The follow button is shown only in other-user mode, which is the only mode that sets
		// user.
		attentionUser();
	}

	/**
	 * Pay attention to the designer
	 */
	private void attentionUser() {
		// The order is login first, then network, then the request; without login the user is sent
		// to the login screen and nothing is posted.
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			// Toggles the relationship: a current "1" sends isAttention "false" to unfollow, and
			// any other value sends "true".
			params.put("isAttention", StringUtil.parseObject2String(user.is_my_attention).equals("1") ? "false"
					: "true");
			params.put("designerUserId", StringUtil.parseObject2String(user.userId));
			new MyFinalHttp(this, params, "common/attentionDesigner") {

				@Override
				public void doSuccess(String result) {
					dismissDialog();
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							// On success the local flag flips, the button state changes and the
							// fan count is adjusted without a reload, for example 10 becomes 9
							// after an unfollow.
							if (StringUtil.parseObject2String(user.is_my_attention).equals("1")) {
								user.is_my_attention = "0";
								findViewById(R.id.btn_attention).setBackgroundResource(R.drawable.btn_attention_selector);
								fansNum--;
								((TextView) findViewById(R.id.tv_fans_num)).setText(String.valueOf(fansNum));
							} else {
								user.is_my_attention = "1";
								findViewById(R.id.btn_attention).setBackgroundResource(R.drawable.btn_cancle_attention_selector);
								fansNum++;
								((TextView) findViewById(R.id.tv_fans_num)).setText(String.valueOf(fansNum));
							}
						} else {
							// On a rejected request the server message is shown only if it is
							// non-empty.
							if (!StringUtil.isEmptyString(StringUtil.parseJson2String(obj, "msg")))
								showToast(StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void doConnectionFail() {

				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}
			};
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	/**
	 * Leave a message to the designer
	 */
	private void leaveWords() {
		// Uses the same login, then network, gate as attentionUser; the subject and content were
		// already checked as non-empty by onClick_sendLeaveWords.
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog(getString(R.string.add_comment));
			AjaxParams params = new AjaxParams();
			params.put("subject", StringUtil.parseObject2String(et_sendmessage_topic.getText()));
			params.put("words", StringUtil.parseObject2String(et_leavewords_content.getText()));
			params.put("designerUserId", StringUtil.parseObject2String(user.userId));
			new MyFinalHttp(this, params, "common/leaveWords") {

				@Override
				public void doSuccess(String result) {
					dismissDialog();
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// The inputs are cleared and the panel hidden only on success; the server
						// message is shown in both cases.
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							et_sendmessage_topic.setText("");
							et_leavewords_content.setText("");
							layout_leave_word.setVisibility(View.GONE);
						}
						showToast(StringUtil.parseJson2String(obj, "msg"));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void doConnectionFail() {

				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}
			};
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	@Override
	public void onRefresh() {
		// Uses the same mark rule as doClick but bypasses the cache, so a pull always fetches
		// fresh data.
		if (sectionTag != 0) {
			initData(true, sectionTag != -1 ? marks[sectionTag] : "");
		}
	}

	/**
	 * All bottom tab handlers delegate to the shared bottomNavigation with the tapped view.
	 */
	public void onClick_tabHomepage(View v) {
		bottomNavigation(v);
	}

	public void onClick_tabGoods(View v) {
		bottomNavigation(v);
	}

	public void onClick_tabIndividualcenter(View v) {
		bottomNavigation(v);
	}

	public void onClick_community(View v) {
		bottomNavigation(v);
	}

	public void onClick_newdesign(View v) {
		bottomNavigation(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// Only result code 100 is checked, and the request code is ignored; the city label is
		// reread from the configuration.
		if (resultCode == 100) {
			((TextView) findViewById(R.id.tv_user_city)).setText(StringUtil.parseObject2String(Configuration.getCityName()));
		}
	}

    /**
     * Generate two-dimensional code pictures
     */
    private void createImage() {
        // Renders the fixed download link as a QR code bitmap into the QR panel's image view.
        try {
            // Generate the image from encode (),
            int QR_WIDTH = 400;
            int QR_HEIGHT = 400;
            ImageView iv_show_ipadcode = (ImageView) findViewById(R.id.iv_show_ipadcode);
            // The string in a two-dimensional code parameters
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // To generate a two-dimensional code parameters, this parameter is optional encoding
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
            // Generate a matrix
            BitMatrix bitMatrix = new QRCodeWriter().encode(AppConstant.IPAD_DOWNLOAD_URL,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Matrix -> Picture
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                    	// Unset modules get this value, whose top (alpha) byte is zero, so in an
                    	// ARGB_8888 bitmap those pixels are fully transparent and the view's
                    	// background shows through.
                    	pixels[y * QR_WIDTH + x] = 0xfafafa;
                    }

                }
            }
            // The bitmap has the same size as the buffer, so setPixels copies every row using
            // QR_WIDTH as the stride.
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv_show_ipadcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the image view is left with whatever it showed before.
            e.printStackTrace();
        }

    }
	
	@Override
	protected void onDestroy() {
		// Matches the registration in doCreate; without it the receiver would still be registered
		// after this activity ends.
		unregisterReceiver(mBroadcastReceiver);
		if (fb != null) {
			// Both the image loader's disk cache and its memory cache are cleared before the base
			// class finishes destruction.
			fb.clearCache();
			fb.clearMemoryCache();
		}
		super.onDestroy();
	}
}
