/*
 * Shows one shared design scheme (its picture, author, introduction, goods and comments) and lets
 * the viewer comment on it, favorite it, follow its author, leave the author a message, share it
 * or open it in the editor. doCreate binds the views, then loadFromIntent takes the scheme id, and
 * getDesignShemeDetails downloads a JSON file for it, reads the file back and fills designScheme,
 * commentsList, goodsList, user and the two counts that initData renders. The comment, favorite,
 * follow and message actions post to server endpoints through MyFinalHttp and change local state
 * and views only when the reply's success flag is true. Comment and favorite changes are also
 * announced by broadcast. Editing fetches the scheme's zip unless it is already on disk, and
 * handler carries the result back before the editor opens.
 */
package com.velsalix.icloudzume.application.socialcontact;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.application.schameeditor.SchameEditor;
import com.velsalix.icloudzume.application.socialcontact.entity.Comment;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.application.socialcontact.model.ReadWriteStyles;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileUtils;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DateUtil;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.ShareUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailsActivity extends BaseActivity{
	
	/**
	 * Parsed from the downloaded JSON; stays null until a load succeeds, and initData is only
	 * called once it is set.
	 */
	private DesignScheme designScheme = null;
	
	private List<Comment> commentsList = null;
	
	private List<Goods> goodsList =  null;
	
	/**
	 * Holds one inflated row per Taobao goods; showGoods empties it before rebuilding.
	 */
	private LinearLayout layout_goods1;
	
	/**
	 * Holds the comment rows; a comment posted here is inserted at index 0, so it appears above
	 * the server's list.
	 */
	private LinearLayout layout_show_comment;
	
	/**
	 * Message panel, shown by onClick_leaveWords and hidden by onClick_Cancle or by a successful
	 * send.
	 */
	private LinearLayout layout_leave_word;
	
	private ImageView iv_show;
	
	private Button btn_collection;
	
	private DownloadFileUtils downloadFileUtils = null;
	 
	/**
	 * Keeps the submitted comment text because doSuccess clears the input box before it fills the
	 * new row with this text.
	 */
	private String content = "";
	
	/**
	 * Count as a string from the server; addComment raises it by one after each successful post.
	 */
	private String commentsCount;
	
	/**
	 * Only used for the first display; favorite toggles later read the count back from
	 * tv_collection_num instead.
	 */
	private String favoriteCount;
	
	/**
	 * True when the viewer has favorited the scheme. It decides which request collectionDesign
	 * sends and is flipped only on a successful reply.
	 */
	private boolean collectionState = false;
	
	/**
	 * Message codes for handler; the download callback and downloadSingleDesignSchame post them.
	 */
	private final int downloadSuccess = 1;
	
	private final int downloadError = 2;
	
	/**
	 * Comes from the "isCollecion" extra; while true, showUserInfo does nothing.
	 */
	private boolean isCollection = false;
	
	/**
	 * Author data from the "userInfo" key. attentionUser and leaveWords read its userId, and
	 * attentionUser flips is_my_attention in place.
	 */
	private User user;
	
	/**
	 * Written by handleData and read by updateUI in getDesignShemeDetails; reset to false before
	 * each load so an earlier success is not reused.
	 */
	boolean isSuccess = false;
	
	/**
	 * The four message-panel views below are looked up on first use rather than in initView.
	 */
	private TextView tv_sendmessage_receiver;
	
	private TextView tv_sendmessage_userid;
	
	private EditText et_sendmessage_topic;
	
	private EditText et_leavewords_content;
	
	private EditText et_send_comment;
	
	/**
	 * Names the local JSON file and is sent with comments, shares and the details request; null
	 * when the intent has no such extra.
	 */
	private String designSchemeId = null;

	/**
	 * FinalBitmap loader created in doCreate, used for every image here, and its caches are
	 * cleared in onDestroy.
	 */
	private FinalBitmap fb;
	
	private TextView tv_introduce;
	
	private TextView tv_userName;
	
	private TextView tv_caseName;
	
	private TextView tv_publish_time;
	/**评论数*/
	private TextView tv_comment_num;
	/**收藏数*/
	private TextView tv_collection_num;
	
	private CircleImageView iv_user_pic;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		// The layout must be set before initView looks up views, and fb must exist before initData
		// displays images, which is why loadFromIntent, whose load ends in initData, comes last.
		setContentView(R.layout.case_details_activity);
		exitExceptionHandler();
		fb = FinalBitmap.create(this);
		initView();
		loadFromIntent();
	}

	/**
	 * Reads up to three extras. Without a non-empty designSchemeId nothing is loaded, and
	 * sv_content stays as the layout defines it, because only initData makes it visible.
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			// Only the key's presence matters; it shows the bottom tab bar and its value is
			// ignored.
			if(intent.getExtras().containsKey("CaseDetailsActivity")){
				findViewById(R.id.layout_casedetails_tab).setVisibility(View.VISIBLE);
			}
			if(intent.getExtras().containsKey("designSchemeId")){
				designSchemeId = intent.getStringExtra("designSchemeId");
			}
			if(intent.getExtras().containsKey("isCollecion")){
				isCollection = intent.getBooleanExtra("isCollecion", false);
			}
		}
		if(!StringUtil.isEmptyString(designSchemeId)){
			getDesignShemeDetails(designSchemeId);
		}
	}
	
	/**
	 * Runs through a ProgressDialogHandle: handleData fetches the file and records success in
	 * isSuccess, and updateUI parses and renders. updateUI relies on handleData having finished
	 * first.
	 */
	protected void getDesignShemeDetails(final String designSchemeId) {
		isSuccess = false;
		if(ConnectionManager.getInstance().hasNetwork()){
			new ProgressDialogHandle(this,true,true) {
				@Override
				public void updateUI() {
					if (isSuccess) {
						// Reads the same path handleData wrote; for id "42" that is
						// CASE_FILES_PATH + "42.json".
						String designStr = ReadWriteStyles.ReadTxtFile(AppConstant.CASE_FILES_PATH
								+ designSchemeId + ".json");
						try {
							// The top-level map holds designScheme, comments, manifast, userInfo,
							// favoriteCount and commentsCount. Each nested value is turned back
							// into a string and then parsed into its type.
							Map<String, Object> mapUser = JSONHelper.parseObject(designStr,
									HashMap.class);
							designScheme = JSONHelper.parseObject(StringUtil.parseMap2String(mapUser, "designScheme"),
									DesignScheme.class);
							commentsList = (List<Comment>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapUser, "comments"),
									List.class, Comment.class);
							
							goodsList = (List<Goods>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapUser, "manifast"),
									List.class, Goods.class);
							user = JSONHelper.parseObject(StringUtil.parseMap2String(mapUser, "userInfo"), User.class);
							
							// Authenticated authors get the badge view next to their picture.
							if(user != null && user.isIs_authentication()){
								findViewById(R.id.iv_user_icon_bg).setVisibility(View.VISIBLE);
							}
							// An is_my_attention of "1" means the viewer already follows the
							// author, so the button shows its cancel style; attentionUser reads
							// the same flag.
							if(user != null && StringUtil.parseObject2String(user.is_my_attention).equals("1")){
								findViewById(R.id.btn_attention).setBackgroundResource(R.drawable.btn_cancle_attention_selector);
							}
							favoriteCount = StringUtil.parseMap2String(mapUser,"favoriteCount");
							commentsCount = StringUtil.parseMap2String(mapUser, "commentsCount");
							// With no scheme in the reply nothing is rendered and no message is
							// shown.
							if (designScheme != null) {
								initData();
							}
						} catch (JSONException e) {
							ToastUtil.showToast(CaseDetailsActivity.this,
									getString(R.string.json_error));
							e.printStackTrace();
						}
					} else {
						ToastUtil.showToast(CaseDetailsActivity.this,getString(R.string.case_loading_fail));
					}
				}
				@Override
				public void handleData() {
					if(downloadFileUtils != null){
						downloadFileUtils = null;
					}
					// Builds the details URL from the endpoint and id and saves the reply as
					// "<id>.json" under CASE_FILES_PATH; downloadFileNoCallback reports success as
					// a boolean.
					downloadFileUtils = new DownloadFileUtils(WebServiceConstant
							.getSingleDesignSchame(
									"onlineScheme/designSchemeDetail",
									designSchemeId), AppConstant.CASE_FILES_PATH,
							designSchemeId + ".json", 1, null);
					isSuccess = downloadFileUtils.downloadFileNoCallback();
				}
				
				@Override
				public String initialContent() {
					return "";
				}
			}.show();
		}else{
			// With no network no dialog opens; the toast is the only feedback.
			ToastUtil.showToast(this, getString(R.string.toast_connection_fail));
		}
	
	}

	private void initView() {
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_caseName = (TextView) findViewById(R.id.tv_caseName);
		tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		tv_collection_num = (TextView) findViewById(R.id.tv_collection_num);
		iv_user_pic = (CircleImageView) findViewById(R.id.iv_user_pic);
		// tv_show_details and btn_collection use the activity as listener, which routes taps to
		// doClick.
		findViewById(R.id.tv_show_details).setOnClickListener(this);
		et_send_comment = (EditText) findViewById(R.id.et_send_comment);
		et_send_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!StringUtil.isEmptyString(et_send_comment.getText().toString())){
					findViewById(R.id.btn_send).setEnabled(true);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_pressed);
				}else{
					findViewById(R.id.btn_send).setEnabled(false);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_normal);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		layout_goods1 = (LinearLayout) findViewById(R.id.layout_goods1);
		layout_show_comment = (LinearLayout) findViewById(R.id.layout_show_comment);
		layout_leave_word = (LinearLayout) findViewById(R.id.layout_leave_word);
		iv_show = (ImageView) findViewById(R.id.iv_show);
		DensityUtil.setRelativeLayoutParams(this ,iv_show ,1.3333);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		btn_collection.setOnClickListener(this);
	}
	
	/**
	 * Expects designScheme to be non-null, as its one caller ensures; user may still be null, and
	 * each use of it is guarded.
	 */
	private void initData(){
		findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
		fb.display(iv_show, "http://images.photohost.example/"+(designScheme != null ? StringUtil.parseObject2String(designScheme.picture) : ""));
		fb.display(iv_user_pic, "http://images.photohost.example/"+(user != null ? StringUtil.parseObject2String(user.photo) : ""));
		// The introduction view becomes visible only when the scheme has intro text.
		if(!StringUtil.isEmptyString(designScheme.intro)){
			tv_introduce.setVisibility(View.VISIBLE);
			tv_introduce.setText(StringUtil.parseObject2String(designScheme.intro));
		}
		if(user != null){
			tv_userName.setText(user.nickname);
		}
		// Authors who are not authenticated have the drawables removed from their name view.
		if(user != null && !user.is_authentication){
			tv_userName.setCompoundDrawables(null, null, null, null);
		}
		tv_caseName.setText(StringUtil.parseObject2String(designScheme.name));
		tv_publish_time.setText(StringUtil.parseObject2String(designScheme.designer_share_time));
		tv_comment_num.setText(StringUtil.parseObject2String(commentsCount));
		tv_collection_num.setText(StringUtil.parseObject2String(favoriteCount));
		// An is_my_favorite of "1" marks the scheme as favorited; this sets collectionState, which
		// collectionDesign reads to choose its request.
		if(StringUtil.parseObject2String(designScheme.is_my_favorite).equals("1")){
			collectionState = true;
			btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
		}else{
			collectionState = false;
		}
		showGoods();
		showComments();
	}
	
	
	/**
	 * Returns early on a null or empty list and leaves any earlier rows in place.
	 */
	private void showGoods(){
		if(goodsList == null || goodsList.size() <= 0){
			return;
		}
		layout_goods1.removeAllViews();
		for (int i = 0; i < goodsList.size(); i++) {
			RelativeLayout goodsView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.goods_list_item1, null);
			Goods goods = goodsList.get(i);
			// Goods whose is_taobao is "0" get no row at all.
			if(!goods.is_taobao.equals("0")){
				ImageView iv_show_goods = (ImageView) goodsView.findViewById(R.id.iv_show_goods);
				TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
				TextView tv_goods_originalprice = (TextView) goodsView.findViewById(R.id.tv_goods_originalprice);
				TextView tv_goods_price = (TextView) goodsView.findViewById(R.id.tv_goods_price);
				View view_show_backicon = goodsView.findViewById(R.id.view_show_backicon);
				Button btn_gotoTaobao = (Button) goodsView.findViewById(R.id.btn_gotoTaobao);
				tv_goods_name.setText(StringUtil.parseObject2String(goods.goods_name));
				String salePrice = "";
				String cashReturn = "";
				String originalPrice = "";
				try {
					// goods.prices is itself a JSON string with originalPrice, salePrice and
					// cashReturn; if it fails to parse, all three stay empty.
					JSONObject obj = new JSONObject(StringUtil.parseObject2String(goods.prices));
					originalPrice = StringUtil.parseJson2String(obj, "originalPrice");
					salePrice = StringUtil.parseJson2String(obj, "salePrice");
					cashReturn = StringUtil.parseJson2String(obj, "cashReturn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An original price that StringUtil treats as empty is hidden; otherwise it is
				// struck through and shown with the currency prefix.
				if(StringUtil.isEmptyPriceString(originalPrice)){
					tv_goods_originalprice.setVisibility(View.GONE);
				}else {
					tv_goods_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
					tv_goods_originalprice.setText(getString(R.string.common_yuan)+originalPrice);
				}
				// Every row here is a Taobao goods: it shows its sale price, or 暂无报价 without one.
				if(!goods.is_taobao.equals("0")){
					tv_goods_price.setText(StringUtil.isEmptyPriceString(salePrice) ? getString(R.string.common_no_price) : (getString(R.string.common_yuan)+salePrice));
				}
				// Without a cash return, the sale price shown above is replaced by goods.price and
				// the rebate icon is hidden. Example: prices {"salePrice":"99","cashReturn":""}
				// with price "120" first sets the currency prefix plus 99, then overwrites it with
				// the prefix plus 120.
				if(StringUtil.isEmptyPriceString(cashReturn)){
					tv_goods_price.setText(StringUtil.isEmptyPriceString(goods.price) ? "" : (getString(R.string.common_yuan)+goods.price));
					view_show_backicon.setVisibility(View.GONE);
				}
				// Each row's button gets its own listener holding that goods' open_iid.
				btn_gotoTaobao.setOnClickListener(new OnClick(StringUtil.parseObject2String(goods.open_iid)));
				fb.display(iv_show_goods, "http://images.photohost.example/"+goods.goods_img);
				layout_goods1.addView(goodsView);
			}
		}
		
	}
	
	/**
	 * Keeps one goods' open_iid so that every row's button opens its own item through
	 * openTaobaoUrl.
	 */
	class OnClick implements View.OnClickListener{
		
		private String open_iid;
		
		public OnClick(String open_iid){
			this.open_iid = open_iid;
		}

		@Override
		public void onClick(View v) {
			openTaobaoUrl(CaseDetailsActivity.this, open_iid);
		}
	}
	
	/**
	 * Keeps a commenter's user id and opens IndividualCenterActivity with it as the "userId"
	 * extra.
	 */
	class CommenterOnClick implements View.OnClickListener{
		
		private String userId;
		
		public CommenterOnClick(String userId){
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CaseDetailsActivity.this, IndividualCenterActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}
	}
	
	/**
	 * Adds one row per comment in list order. The avatar is loaded only when a photo is set,
	 * otherwise the layout's default stays. Tapping the avatar opens the commenter's profile.
	 */
	private void showComments(){
		if(commentsList == null || commentsList.size() <=0){
			return;
		}
		layout_show_comment.removeAllViews();
		for (int i = 0; i < commentsList.size(); i++) {
			Comment comment = commentsList.get(i);
			RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.comment_item, null);
			ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
			TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
			TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
			TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
			comment_username.setText(StringUtil.parseObject2String(comment.getNickname()));
			tv_comment_time.setText(StringUtil.parseObject2TimeStr(comment.getComment_time()));
			tv_comment_content.setText(comment.getContent());
			if(!StringUtil.isEmptyString(comment.getPhoto())){
				fb.display(iv_show_usericon, "http://images.photohost.example/"+comment.getPhoto());
			}
			iv_show_usericon.setOnClickListener(new CommenterOnClick(StringUtil.parseObject2String(comment.getUser_id())));
			layout_show_comment.addView(commentView);
		}
	}
	
	/**
	 * Checks run in order: a guest is sent to LoginActivity with nothing posted, then there must
	 * be a network, then the text must be non-empty. The request carries the session id, the text
	 * and designSchemeId.
	 */
	private void addComment() {
		if(!Configuration.getIsLogin()){
			startActivity( new Intent(this,LoginActivity.class));
		}else{
			if (ConnectionManager.getInstance().hasNetwork()) {
				content =et_send_comment.getText().toString();
				if(!StringUtil.isEmpty(content)){
					showProgressDialog(getString(R.string.add_comment));
					AjaxParams params = new AjaxParams();
					params.put("sessionId", Configuration.getSessionId());
					params.put("content", content);
					params.put("designSchemeId", StringUtil.parseObject2String(designSchemeId));
					new MyFinalHttp(CaseDetailsActivity.this, params,
							"onlineScheme/addUserComment") {
						@Override
						public void doSuccess(String result) {
							// The dialog closes before parsing, so it goes away even when the
							// reply is malformed.
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(result);
								if (StringUtil.parseJson2Boolean(obj, "success")) {
									MainApp mainApp = (MainApp)getApplication();
									et_send_comment.setText("");
									// On success the new row is built locally from the current
									// user, not from a reload of the list.
									RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(CaseDetailsActivity.this).inflate(R.layout.comment_item, null);
									ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
									TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
									TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
									TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
									comment_username.setText(mainApp.getCurrentUser().nickName);
									// The row shows today's date from DateUtil with each hyphen
									// replaced by a dot.
									tv_comment_time.setText(DateUtil.currentDateStr().replaceAll("-", "."));
									tv_comment_content.setText(content);
									if(!StringUtil.isEmptyString(mainApp.getCurrentUser().photo)){
										fb.display(iv_show_usericon, "http://images.photohost.example/"+mainApp.getCurrentUser().photo);
									}
									String s;
									if(StringUtil.isEmptyString(commentsCount)){
										s = "0";
									}else{
										s = commentsCount;
									}
									// An empty count is treated as "0", so the first comment shows
									// "1", and "7" becomes "8". The stored count rises too, so the
									// next comment counts on from it. Any other non-numeric value
									// throws NumberFormatException.
									commentsCount = String.valueOf(Integer.parseInt(s)+1);
									tv_comment_num.setText(commentsCount);
									// Carries the new count under "comment_num" for any receiver
									// of this action; collectionDesign sends the same action.
									Intent intent = new Intent("boradcast_action_name");
									intent.putExtra("comment_num", commentsCount);
									sendBroadcast(intent);
									layout_show_comment.addView(commentView,0);
								}
								// The server's msg is shown whether or not the post succeeded.
								showToast(StringUtil.parseJson2String(obj, "msg"));
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.json_error));
							}
						}
	
						@Override
						public void doFailure(Throwable t, int errorNo,
								String strMsg) {
							showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
							dismissDialog();
						}

						@Override
						public void doConnectionFail() {
						}
					};
				}else{
					showToast(getString(R.string.toast_comment_empty));
				}
				
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}	
	
	public void onClick_AddComment(View view){
		addComment();
	}
	
	/**
	 * Sends no login or network check first. On success, ShareUtil.shareDesign gets the reply's
	 * content, schemePicture and url.
	 */
	public void onClick_Share(View view) {
		AjaxParams params = new AjaxParams();
		params.put("id", designSchemeId);
		params.put("type", "designSchemeId");
		new MyFinalHttp(CaseDetailsActivity.this, params,
				"onlineScheme/shareToSocial") {
			@Override
			public void doSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if (StringUtil.parseJson2Boolean(obj, "success")) {
						ShareUtil.shareDesign(CaseDetailsActivity.this, StringUtil.parseJson2String(obj, "content"), 
								StringUtil.parseJson2String(obj, "schemePicture"), StringUtil.parseJson2String(obj, "url"), 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo,
					String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				showToast(getString(R.string.toast_connection_fail));
			}
		};
	}
	
	@Override
	public void doClick(View v) throws ZumeException {
		// Only the two views given the activity as listener in initView reach this switch.
		switch (v.getId()) {
		case R.id.tv_show_details:
			showUserInfo();
			break;
		case R.id.btn_collection:
			collectionDesign();
			break;
		default:
			break;
		}
	}

	/**
	 * isFavorite is the state being requested: "true" when the scheme is not yet favorited,
	 * "false" when it is. A guest is sent to LoginActivity instead.
	 */
	private void collectionDesign() {
		if(!Configuration.getIsLogin()){
			startActivity( new Intent(this,LoginActivity.class));
		}else{
			AjaxParams params = new AjaxParams();
			// Sends an empty id if the scheme never loaded.
			params.put("designSchemeId", designScheme != null ? designScheme.design_scheme_id : "");
			params.put("isFavorite", collectionState ? "false": "true");
			new MyFinalHttp(CaseDetailsActivity.this, params,
					"onlineScheme/favoritesDesignScheme") {
				@Override
				public void doSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						// The msg toast comes before the success check, so it appears on failure
						// too.
						showToast(StringUtil.parseJson2String(obj, "msg"));
						if(StringUtil.parseJson2Boolean(obj, "success")){
							Intent intent = new Intent("boradcast_action_name");
							// The new count comes from the displayed text parsed as an integer.
							// Example: "12" becomes "13" when favoriting and "11" when removing,
							// and the broadcast carries is_my_favorite 1 or 0 and that text.
							String collection = tv_collection_num.getText().toString().trim();
							if(collectionState){
								collectionState = false;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_normal);
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection)  - 1));
								intent.putExtra("is_my_favorite", 0);
							}else{
								collectionState = true;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection)  + 1));
								intent.putExtra("is_my_favorite", 1);
							}
							intent.putExtra("collection_num",tv_collection_num.getText().toString());
							sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}
			
				@Override
				public void doFailure(Throwable t, int errorNo,
						String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}

				@Override
				public void doConnectionFail() {
				}
			};
		}
	}
	
	public void onClick_showDesign(View view){
		Intent intent = new Intent(CaseDetailsActivity.this,ShowImageActivity.class);
		// Before a load there is no pic_url extra, but ShowImageActivity still opens.
		if(designScheme != null){
			intent.putExtra("pic_url", designScheme.picture);
		}
		startActivity(intent);
	}

	
	public void onClick_Comment(View view){
		// Focus is dropped and then asked for again, so the request is made fresh even when the
		// box already has focus.
		et_send_comment.clearFocus();
		et_send_comment.requestFocus();
	}
	
	public void onClick_attention(View view){
		attentionUser();
	}
	
	/**
	 * Fills the receiver name and a userId view from the author before showing the panel; if the
	 * author has not loaded, they keep their previous text.
	 */
	public void onClick_leaveWords(View view ){
		tv_sendmessage_receiver = tv_sendmessage_receiver == null ? (TextView)findViewById(R.id.tv_sendmessage_receiver) : tv_sendmessage_receiver;
		tv_sendmessage_userid = tv_sendmessage_userid == null ? (TextView)findViewById(R.id.tv_sendmessage_userid) : tv_sendmessage_userid;
		if(user != null){
			tv_sendmessage_receiver.setText(user.nickname);
			tv_sendmessage_userid.setText(user.userId);
		}
		if(!layout_leave_word.isShown()){
			layout_leave_word.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClick_Cancle(View view){
		if(layout_leave_word.isShown()){
			layout_leave_word.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Topic and content must both be non-empty before leaveWords runs; each missing one has its
	 * own toast.
	 */
	public void onClick_sendLeaveWords(View view){
		et_sendmessage_topic = et_sendmessage_topic == null ? (EditText)findViewById(R.id.et_sendmessage_topic) :et_sendmessage_topic;
		et_leavewords_content = et_leavewords_content == null ? (EditText)findViewById(R.id.et_leavewords_content) :et_leavewords_content;
		if(StringUtil.isEmptyString(et_sendmessage_topic.getText().toString())){
			showToast(getString(R.string.toast_input_your_subject));
			return;
		}
		if(StringUtil.isEmptyString(et_leavewords_content.getText().toString())){
			showToast(getString(R.string.toast_input_your_content));
			return;
		}
		leaveWords();
	}
	
	
	/**
	 * The five tab handlers below each pass the tapped view to bottomNavigation.
	 */
	public void onClick_tabHomepage(View view){
		bottomNavigation(view);
	}
	
	public void onClick_tabGoods(View view){
		bottomNavigation(view);
	}
	
	public void onClick_tabIndividualcenter(View view){
		bottomNavigation(view);
	}
	
	public void onClick_community(View view){
		bottomNavigation(view);
	}
	
	public void onClick_newdesign(View view){
		bottomNavigation(view);
	}
	
	public void onClick_showUserInfo(View view){
		showUserInfo();
	}
	
	/**
	 * Does nothing until the author has loaded, or when the screen was opened with isCollecion
	 * true.
	 */
	private void showUserInfo(){
		if(user== null ||isCollection){
			return ;
		}
		Intent intent = new Intent(CaseDetailsActivity.this,IndividualCenterActivity.class);
		intent.putExtra("userId", user.userId);
		startActivity(intent);
	}
	
	public void onClick_EditSchame(View view){
		downloadSingleDesignSchame();
	}
	
	@SuppressWarnings("deprecation")
	private void leaveWords() {
		if(!Configuration.getIsLogin()){
			startActivity( new Intent(this,LoginActivity.class));
		}else{
			if (ConnectionManager.getInstance().hasNetwork()) {
				showProgressDialog(getString(R.string.add_comment));
				AjaxParams params = new AjaxParams();
				params.put("subject", StringUtil.parseObject2String(et_sendmessage_topic.getText()));
				params.put("words", StringUtil.parseObject2String(et_leavewords_content.getText()));
				params.put("designerUserId", StringUtil.parseObject2String(user.userId));
				new MyFinalHttp(CaseDetailsActivity.this, params,
						"common/leaveWords") {
					@Override
					public void doSuccess(String result) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(result);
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
					public void doFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
						dismissDialog();
					}

					@Override
					public void doConnectionFail() {
					}
				};
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}
	
	
	/**
	 * Requests the opposite of the current flag: an is_my_attention of "1" sends isAttention
	 * "false" (unfollow), anything else sends "true". A guest is sent to LoginActivity.
	 */
	private void attentionUser() {
		if(!Configuration.getIsLogin()){
			startActivity( new Intent(this,LoginActivity.class));
		}else{
			if (ConnectionManager.getInstance().hasNetwork()) {
				showProgressDialog(getString(R.string.add_comment));
				AjaxParams params = new AjaxParams();
				params.put("isAttention", StringUtil.parseObject2String(user.is_my_attention).equals("1") ? "false" : "true");
				params.put("designerUserId", StringUtil.parseObject2String(user.userId));
				new MyFinalHttp(CaseDetailsActivity.this, params,
						"common/attentionDesigner") {
					@Override
					public void doSuccess(String result) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(result);
							if(StringUtil.parseJson2Boolean(obj, "success")){
								// Flips the local flag between "1" and "0" and sets the matching
								// button style, so the next tap sends the reverse request.
								user.is_my_attention = StringUtil.parseObject2String(user.is_my_attention).equals("1") ? "0" : "1";
								findViewById(R.id.btn_attention).setBackgroundResource(StringUtil.parseObject2String(user.is_my_attention).equals("1") ? R.drawable.btn_cancle_attention_selector :R.drawable.btn_attention_selector);
							}else{
								// On failure, a toast appears only when the server gave a
								// non-empty msg.
								if(!StringUtil.isEmptyString(StringUtil.parseJson2String(obj, "msg"))){
									showToast(StringUtil.parseJson2String(obj, "msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.json_error));
						}
					}

					@Override
					public void doFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
						dismissDialog();
					}

					@Override
					public void doConnectionFail() {
					}
				};
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}
	
	
	/**
	 * Created as a field with the no-argument Handler constructor, so it uses the looper of the
	 * thread that builds the activity. Success opens SchameEditor with designSchemeId, and an
	 * error deletes the zip and shows a toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case downloadSuccess:
				Intent intent = new Intent(CaseDetailsActivity.this,SchameEditor.class);
				intent.putExtra("designSchemeId", designSchemeId);
				startActivity(intent);
				break;
			case downloadError:
				deleteSchame();
				showToast(getString(R.string.toast_download_fail));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Does not touch views; it only posts the result code to handler, which handles it on
	 * handler's thread.
	 */
	DownloadFileCallback callback = new DownloadFileCallback() {
		@Override
		public void downloadSuccess(Object obj) {
			handler.sendEmptyMessage(downloadSuccess);
		}
		
		@Override
		public void downloadError(Exception e, String msg) {
			handler.sendEmptyMessage(downloadError);
		}
	};
	
	/**
	 * Needs a network and a loaded designScheme even when the zip is already on disk, since both
	 * checks come first. For id "42" the path is CASE_FILES_EDIT_PATH + "42/42.zip".
	 */
	private void downloadSingleDesignSchame() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			String design_scheme_id = designScheme.design_scheme_id;
			File file = new File(AppConstant.CASE_FILES_EDIT_PATH
					+ design_scheme_id + "/"
					+ design_scheme_id
					+ ".zip");
			if (!file.exists()) {
				showDownLoadDesignSchemeDialog(
						getString(R.string.download_case_ing),
						WebServiceConstant
								.getSingleDesignSchame(
										"ipad/downloadSingleDesignScheme",
										design_scheme_id),
						design_scheme_id + ".zip", callback, design_scheme_id);
			} else {
				// An existing zip skips the download and goes straight to the success branch.
				handler.sendEmptyMessage(downloadSuccess);
			}
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}
	
	/**
	 * Removes the zip at the same path downloadSingleDesignSchame checks, so a failed download is
	 * not later taken as a finished one.
	 */
	private void deleteSchame() {
		String design_scheme_id = designScheme.design_scheme_id;
		File file = new File(AppConstant.CASE_FILES_EDIT_PATH
				+ design_scheme_id + "/"
				+ design_scheme_id
				+ ".zip");
		if (file != null) {
			file.delete();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both of the loader's caches, then unregisters the activity's broadcast receiver.
		if(fb != null){
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}
}
