/*
 * Shows one community topic, looked up by the "topic_id" extra of the launching Intent, and lets
 * the user comment, leave a private message for its author, follow the author, favourite the topic
 * and share it. doCreate binds the views and then calls queryTopicDetails, whose success handler
 * replaces the topic field with the parsed server object, keeps the comment HTML, and calls
 * showContent to fill the header and load both HTML strings into two WebViews. The action handlers
 * post to server endpoints through MyFinalHttp. When the reply has a true success flag, they
 * change local state in place (follow flag, favourite toggle, comment and favourite counts) rather
 * than fetching the topic again. The topic, collectionState and the numbers shown in the count
 * views are shared state that these handlers read and rewrite.
 */
package com.velsalix.icloudzume.application.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DateUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ShareUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 */

public class TopicDetails extends BaseActivity {
	private TextView tv_topic_title, tv_userName, tv_publish_time, tv_comment_num, tv_collection_num, tv_sendmessage_receiver, tv_sendmessage_userid;
	private EditText et_send_comment, et_sendmessage_topic, et_leavewords_content;
	private LinearLayout layout_leave_word, layout_show_comment;
	private WebView webView_show_details, webView_show_comments;
	private Topic topic;
	/**
	 * content keeps the exact text sent by addComment so its success callback can show it after
	 * the input box is cleared; comment holds the comments HTML returned with the topic and later
	 * loaded into webView_show_comments.
	 */
	private String content = "", comment;
	private Button btn_collection;
	private CircleImageView iv_user_pic;
	private FinalBitmap fb;
	/**
	 * Mirrors whether the current user has favourited this topic: showContent sets it from the
	 * server, collectTopic flips it after a successful request, and it decides which isFavorite
	 * value is sent next.
	 */
	private boolean collectionState = false;
	/**
	 * MIME type and encoding passed to both WebViews' loadDataWithBaseURL; encoding is also their
	 * default text encoding.
	 */
	private String mimetype = "text/html";
	private String encoding = "utf-8";

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		this.setContentView(R.layout.community_topic_details);
		exitExceptionHandler();
		fb = FinalBitmap.create(this.getApplicationContext());
		// A placeholder Topic carrying only the id exists before the request so queryTopicDetails
		// can read topic_id; a successful query replaces the whole object.
		topic = new Topic();
		topic.topic_id = getIntent().getStringExtra("topic_id");
		initView();
		// The request starts only after initView because its callback writes into the views looked
		// up there.
		queryTopicDetails();
	}

	private void initView() {
		tv_topic_title = ((TextView) findViewById(R.id.tv_topic_title));
		tv_userName = ((TextView) findViewById(R.id.tv_userName));
		tv_publish_time = ((TextView) findViewById(R.id.tv_publish_time));
		tv_comment_num = ((TextView) findViewById(R.id.tv_comment_num));
		tv_collection_num = ((TextView) findViewById(R.id.tv_collection_num));
		layout_leave_word = (LinearLayout) findViewById(R.id.layout_leave_word);
		iv_user_pic = (CircleImageView) findViewById(R.id.iv_user_pic);
		et_send_comment = (EditText) findViewById(R.id.et_send_comment);
		webView_show_details = (WebView) findViewById(R.id.webView_show_details);
		webView_show_comments = (WebView) findViewById(R.id.webView_show_comments);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		btn_collection.setOnClickListener(this);
		// The send button is enabled, with the pressed background, only while the comment box
		// holds non-empty text by StringUtil.isEmptyString, and is disabled again when it is
		// emptied.
		et_send_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtil.isEmptyString(et_send_comment.getText().toString())) {
					findViewById(R.id.btn_send).setEnabled(true);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_pressed);
				} else {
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
		layout_show_comment = (LinearLayout) findViewById(R.id.layout_show_comment);
		findViewById(R.id.tv_show_details).setOnClickListener(this);
	}

	/**
	 * 请求话题信息
	 */
	private void queryTopicDetails() {
		// Without a network only a toast is shown, and sv_content is never made visible, because
		// that happens only in showContent.
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			params.put("topicId", StringUtil.parseObject2String(topic.topic_id));
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "topic/queryTopicDetail"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					try {
						JSONObject obj = new JSONObject(result);
						// The same body is read twice: as a JSONObject for the msg check, and as a
						// Map from which the nested topic and comment values are taken as strings.
						Map mapTopic = JSONHelper.parseObject(result, HashMap.class);
						// A non-empty msg is shown as a toast and the content is not displayed, so
						// topic stays the placeholder holding only the id.
						if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
							showToast(StringUtil.parseJson2String(obj, "msg"));
						} else {
							// If parsing yields null, showContent skips every header step but
							// still loads empty content.
							topic = JSONHelper.parseObject(StringUtil.parseMap2String(mapTopic, "topic"), Topic.class);
							comment = StringUtil.parseMap2String(mapTopic, "comment");
							showContent();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}
			});
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void showContent() {
		// sv_content becomes visible only when a topic object is present.
		if (topic != null) {
			findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
			if (topic.is_authentication) {
				findViewById(R.id.iv_user_icon_bg).setVisibility(View.VISIBLE);
			} else {
				tv_userName.setCompoundDrawables(null, null, null, null);
			}
			// The follow flag is compared as the string "1"; any other value, including null,
			// keeps the layout's default button background.
			if (StringUtil.parseObject2String(topic.is_my_attention).equals("1")) {
				findViewById(R.id.btn_attention).setBackgroundResource(R.drawable.btn_cancle_attention_selector);
			}
			fb.display(iv_user_pic, "http://images.photohost.example/" + StringUtil.parseObject2String(topic.photo));
			if (!StringUtil.isEmptyString(topic.title)) {
				SpannableStringBuilder style = new SpannableStringBuilder("[设计交流] " + topic.title);
				// The prefix "[设计交流] " is seven characters; the span from 0 to 6 colours the six
				// characters of the bracketed tag blue and leaves the space and the title in the
				// default colour.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_topic_title.setText(style);
			}
			tv_userName.setText(StringUtil.parseObject2String(topic.nickname));
			tv_publish_time.setText(StringUtil.parseObject2String(topic.topic_time));
			tv_comment_num.setText(StringUtil.parseObject2String(topic.comment_count));
			tv_collection_num.setText(StringUtil.parseObject2String(topic.favorite_count));
			// Any non-zero is_my_favorite counts as favourited and sets the local toggle state
			// used by collectTopic.
			if (topic.is_my_favorite != 0) {
				collectionState = true;
				btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
			} else {
				collectionState = false;
			}
		}
		webView_show_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// With no topic, an empty document is loaded into the details view.
		String topicContent = topic != null ? topic.content : "";
		// 在这些系统版本上让图片宽度适应屏幕
		if (Build.VERSION.RELEASE.startsWith("4.0") || Build.VERSION.RELEASE.startsWith("4.4") || Build.VERSION.RELEASE.startsWith("5."))
		{
			// On these release prefixes, each empty alt attribute becomes width 100% and auto
			// height so images fit the column. An image written as border="0" alt="" first becomes
			// border="0" width="100%"  height="auto", and the next line turns that back into just
			// border="0", so such images get no width rule.
			String adapterStr = "width=\"100%\"  height=\"auto\"";
			topicContent = topicContent.replaceAll("alt=\"\"", adapterStr);
			topicContent = topicContent.replaceAll("border=\"0\" " + adapterStr, "border=\"0\"");
			String alt = "\" alt=\"\"";
			// Only on the same releases, comments HTML containing the sequence quote, space,
			// alt="" switches the comments view to a wide viewport and the largest text size.
			if (comment.contains(alt)) {
				webView_show_comments.getSettings().setUseWideViewPort(true);
				webView_show_comments.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			}
		}
		// The cache is cleared before each load, and both views use single-column layout so the
		// HTML wraps to the screen width.
		webView_show_details.clearCache(true);
		webView_show_details.getSettings().setDefaultTextEncodingName(encoding);
		webView_show_details.loadDataWithBaseURL(null, topicContent, mimetype, encoding, null);
		webView_show_comments.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView_show_comments.getSettings().setLoadWithOverviewMode(true);
		webView_show_comments.clearCache(true);
		webView_show_comments.getSettings().setDefaultTextEncodingName(encoding);
		webView_show_comments.loadDataWithBaseURL(null, comment, mimetype, encoding, null);
	}

	/** 评论点击事件 */
	public void onClick_Comment(View view) {
		// Clearing focus first makes requestFocus move focus again even if the comment box already
		// had it.
		et_send_comment.clearFocus();
		et_send_comment.requestFocus();
	}

	/** 关注点击事件 */
	public void onClick_attention(View view) {
		attentionUser();
	}

	/** 留言点击事件 */
	public void onClick_leaveWords(View view) {
		// Both views are looked up on the first tap and then reused from the fields.
		tv_sendmessage_receiver = tv_sendmessage_receiver == null ? (TextView) findViewById(R.id.tv_sendmessage_receiver) : tv_sendmessage_receiver;
		tv_sendmessage_userid = tv_sendmessage_userid == null ? (TextView) findViewById(R.id.tv_sendmessage_userid) : tv_sendmessage_userid;
		// The receiver's nickname and user id are filled in from the current topic every time the
		// panel opens.
		if (topic != null) {
			tv_sendmessage_receiver.setText(topic.nickname);
			tv_sendmessage_userid.setText(topic.user_id);
		}
		if (!layout_leave_word.isShown()) {
			layout_leave_word.setVisibility(View.VISIBLE);
		}
	}

	/** 取消留言点击事件 */
	public void onClick_Cancle(View view) {
		if (layout_leave_word.isShown()) {
			layout_leave_word.setVisibility(View.GONE);
		}
	}

	/** 发送留言点击事件 */
	public void onClick_sendLeaveWords(View view) {
		// The subject and content boxes are found lazily on first use and cached in the fields.
		et_sendmessage_topic = et_sendmessage_topic == null ? (EditText) findViewById(R.id.et_sendmessage_topic) : et_sendmessage_topic;
		et_leavewords_content = et_leavewords_content == null ? (EditText) findViewById(R.id.et_leavewords_content) : et_leavewords_content;
		// The subject is checked before the content, so only the first missing field is reported.
		if (StringUtil.isEmptyString(et_sendmessage_topic.getText().toString())) {
			showToast(getString(R.string.toast_input_your_subject));
		} else if (StringUtil.isEmptyString(et_leavewords_content.getText().toString())) {
			showToast(getString(R.string.toast_input_your_content));
		} else {
			leaveWords();
		}
	}

	/** 添加评论点击事件 */
	public void onClick_AddComment(View view) {
		addComment();
	}

	/**
	 * Opens the author's individual centre with the topic's user_id, the same action as the
	 * tv_show_details click in doClick.
	 */
	public void onClick_showUserInfo(View view) {
		if (topic != null) {
			Intent intent = new Intent(this, IndividualCenterActivity.class);
			intent.putExtra("userId", topic.user_id);
			startActivity(intent);
		}
	}

	/** 添加评论 */
	private void addComment() {
		// Without a login, the user is sent to LoginActivity and nothing is posted. The same rule
		// applies to leaveWords, attentionUser and collectTopic.
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if (ConnectionManager.getInstance().hasNetwork()) {
				content = et_send_comment.getText().toString();
				if (!StringUtil.isEmpty(content)) {
					showProgressDialog(getString(R.string.add_comment));
					AjaxParams params = new AjaxParams();
					params.put("content", content);
					params.put("mark", "topic");
					// When topic is null the comment is sent with an empty targetId.
					params.put("targetId", topic != null ? topic.topic_id : "");
					new MyFinalHttp(this, params, "common/addUserComment") {
						public void doSuccess(String result) {
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(result);
								// On success a comment_item row for the current user is inflated
								// and inserted as the first child of layout_show_comment. The
								// comments WebView is not reloaded.
								if (StringUtil.parseJson2Boolean(obj, "success")) {
									MainApp mainApp = (MainApp) getApplication();
									et_send_comment.setText("");
									RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(TopicDetails.this).inflate(R.layout.comment_item, null);
									ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
									TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
									TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
									TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
									comment_username.setText(mainApp.getCurrentUser().nickName);
									// Each '-' in the current date string is replaced by '.' for
									// the new comment's time.
									tv_comment_time.setText(DateUtil.currentDateStr().replaceAll("-", "."));
									tv_comment_content.setText(content);
									if (!StringUtil.isEmptyString(mainApp.getCurrentUser().photo)) {
										fb.display(iv_show_usericon, "http://images.photohost.example/" + mainApp.getCurrentUser().photo);
									}
									String commentNum = StringUtil.parseObject2String(tv_comment_num.getText());
									// The count is increased from the text currently shown, for
									// example "12" becomes "13", so it relies on that text being
									// an integer string.
									tv_comment_num.setText(String.valueOf(Integer.parseInt(commentNum) + 1));
									layout_show_comment.addView(commentView, 0);
								}
								// The server's msg is shown whether or not the call succeeded.
								showToast(StringUtil.parseJson2String(obj, "msg"));
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.json_error));
							}
						}

						public void doFailure(Throwable t, int errorNo, String strMsg) {
							showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
							dismissDialog();
						}

						public void doConnectionFail() {
						};
					};
				} else {
					showToast(getString(R.string.toast_comment_empty));
				}
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}

	/** 添加留言 */
	private void leaveWords() {
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if (ConnectionManager.getInstance().hasNetwork()) {
				showProgressDialog(getString(R.string.add_comment));
				AjaxParams params = new AjaxParams();
				params.put("subject", StringUtil.parseObject2String(et_sendmessage_topic.getText()));
				params.put("words", StringUtil.parseObject2String(et_leavewords_content.getText()));
				// The message goes to the topic author's user_id, read from the loaded topic.
				params.put("designerUserId", StringUtil.parseObject2String(topic.user_id));
				new MyFinalHttp(this, params, "common/leaveWords") {
					public void doSuccess(String result) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(result);
							if (StringUtil.parseJson2Boolean(obj, "success")) {
								et_sendmessage_topic.setText("");
								et_leavewords_content.setText("");
								// The boxes are cleared and the panel is hidden only on success;
								// after a failure the typed text stays in place for another
								// attempt.
								layout_leave_word.setVisibility(View.GONE);
							}
							showToast(StringUtil.parseJson2String(obj, "msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.json_error));
						}
					}

					public void doFailure(Throwable t, int errorNo, String strMsg) {
						showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
						dismissDialog();
					}

					public void doConnectionFail() {
					};
				};
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}

	/**
	 * 关注
	 */
	private void attentionUser() {
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if (ConnectionManager.getInstance().hasNetwork()) {
				showProgressDialog("");
				AjaxParams params = new AjaxParams();
				// The request asks for the opposite of the current state: a flag of "1" sends
				// "false" (unfollow), and any other value sends "true".
				params.put("isAttention", StringUtil.parseObject2String(topic.is_my_attention).equals("1") ? "false" : "true");
				params.put("designerUserId", StringUtil.parseObject2String(topic.user_id));
				new MyFinalHttp(this, params, "common/attentionDesigner") {
					public void doSuccess(String result) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(result);
							if (StringUtil.parseJson2Boolean(obj, "success")) {
								// The local flag flips only after the server reports success, and
								// the button background is then chosen from the new value.
								topic.is_my_attention = (StringUtil.parseObject2String(topic.is_my_attention).equals("1") ? "0" : "1");
								findViewById(R.id.btn_attention).setBackgroundResource(StringUtil.parseObject2String(topic.is_my_attention).equals("1") ? R.drawable.btn_cancle_attention_selector
										: R.drawable.btn_attention_selector);
							} else {
								// After an unsuccessful follow request a toast appears only if the
								// server sent a non-empty msg.
								if (!StringUtil.isEmptyString(StringUtil.parseJson2String(obj, "msg")))
									showToast(StringUtil.parseJson2String(obj, "msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.json_error));
						}
					}

					public void doFailure(Throwable t, int errorNo, String strMsg) {
						showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
						dismissDialog();
					}

					public void doConnectionFail() {

					};
				};
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}

	/** 分享点击事件 */
	public void onClick_Share(View view) {
		// Unlike the other actions, sharing runs no login or network check before posting.
		AjaxParams params = new AjaxParams();
		params.put("id", StringUtil.parseObject2String(topic.topic_id));
		params.put("type", "topic");
		new MyFinalHttp(this, params, "onlineScheme/shareToSocial") {

			@Override
			public void doSuccess(String result) {
				try {
					dismissDialog();
					JSONObject obj = new JSONObject(result);
					if (StringUtil.parseJson2Boolean(obj, "success")) {
						// On success the content, schemePicture and url fields of the reply are
						// handed to ShareUtil.shareDesign; an unsuccessful reply shows nothing.
						ShareUtil.shareDesign(TopicDetails.this, StringUtil.parseJson2String(obj, "content"), StringUtil.parseJson2String(obj, "schemePicture"), StringUtil.parseJson2String(obj, "url"), 2);
					}
				} catch (JSONException e) {
					showToast(getString(R.string.json_error));
					e.printStackTrace();
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {

			}
		};
	}

	/** 收藏设计 */
	private void collectTopic() {
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("mark", "topic");
			params.put("targetId", topic.topic_id);
			// isFavorite is the inverse of collectionState, so a topic already favourited sends
			// "false" to remove it.
			params.put("isFavorite", collectionState ? "false" : "true");
			new MyFinalHttp(this, params, "common/addUserFavorite") {
				public void doSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						showToast(StringUtil.parseJson2String(obj, "msg"));
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							// After a successful toggle, a broadcast on this action string carries
							// the new is_my_favorite value (0 or 1) and the updated count text.
							Intent intent = new Intent("boradcast_action_name");
							String collection = tv_collection_num.getText().toString().trim();
							if (collectionState) {
								collectionState = false;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_normal);
								// The count comes from the number shown, for example "5" becomes
								// "4" when unfavouriting and "6" when favouriting.
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection) - 1));
								intent.putExtra("is_my_favorite", 0);
							} else {
								collectionState = true;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection) + 1));
								intent.putExtra("is_my_favorite", 1);
							}
							intent.putExtra("collection_num", tv_collection_num.getText().toString());
							sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}

				public void doConnectionFail() {
				};
			};
		}
	}

	@Override
	public void doClick(View v) throws ZumeException {
		// Handles the clicks registered in initView: the author link opens the individual centre,
		// and the favourite button toggles the favourite.
		switch (v.getId()) {
		case R.id.tv_show_details:
			if (topic != null) {
				Intent intent = new Intent(TopicDetails.this, IndividualCenterActivity.class);
				intent.putExtra("userId", topic.user_id);
				startActivity(intent);
			}
			break;
		case R.id.btn_collection:
			collectTopic();
			break;
		}
	}

	/**
	 * Click listener that opens IndividualCenterActivity for the user id it was built with.
	 */
	class CommenterOnClick implements View.OnClickListener {
		private String userId;

		public CommenterOnClick(String userId) {
			this.userId = userId;
		}

		public void onClick(View v) {
			Intent intent = new Intent(TopicDetails.this, IndividualCenterActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the bitmap caches and destroys both WebViews. Setting the fields to null makes
		// later null checks treat the views as gone.
		super.onDestroy();
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		if (webView_show_details != null) {
			webView_show_details.clearCache(true);
			webView_show_details.destroy();
			webView_show_details = null;
		}
		if (webView_show_comments != null) {
			webView_show_comments.clearCache(true);
			webView_show_comments.destroy();
			webView_show_comments = null;
		}
		unregisterBoradcastReceiver();// 解除广播接收
	}
}
