/*
 * Shows one message passed in the launching Intent under the key "message" and lets the user reply
 * to it. initView fills the header fields from that message and hides the reply trigger when the
 * message has no sender id. The trigger reveals the input and button row; cancel hides them and
 * clears the text. Sending posts a subject, the typed words and the sender id to
 * common/leaveWords, and on success clears and hides the input. The details link opens the other
 * user's profile, picking the id by the same rule as the displayed user ID.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.individualcenter.entity.Message;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails extends BaseActivity {

	
	private TextView tv_user_name;
	private TextView tv_userid;
	private TextView tv_topic;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_details;
	private EditText et_reply_content;
	
	private LinearLayout layout_reply;
	private LinearLayout layout_reply_for_btn;
	private Button btn_reply;
	private Button  btn_cancle;
	
	
	private Message message;
	

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.mymessage_details_activity);
		
		// Null when the extra is absent; initView and the details click then skip their
		// message-based work, and a reply sends an empty designer id.
		message = (Message) getIntent().getSerializableExtra("message");
		
		initView();
		
		
		
	}

	private void initView() {
		
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.my_message));
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_userid=(TextView)findViewById(R.id.tv_userid);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_details = (TextView) findViewById(R.id.tv_details);
		et_reply_content = (EditText) findViewById(R.id.et_reply_content);
		tv_details.setOnClickListener(this);
		layout_reply=(LinearLayout)findViewById(R.id.layout_reply);
		layout_reply.setOnClickListener(this);
		layout_reply_for_btn=(LinearLayout)findViewById(R.id.layout_reply_for_btn);
		btn_reply=(Button)findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(this);
		btn_cancle=(Button)findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		
		if(message!=null){
			tv_user_name.setText(StringUtil.parseObject2String(message.nickname));
			tv_topic.setText(StringUtil.parseObject2String(message.subject));
			tv_time.setText(StringUtil.parseObject2TimeStr(message.send_message_time));
			tv_content.setText(StringUtil.parseObject2String(message.content));
			// A message with no sender id gets no reply trigger; INVISIBLE keeps its space in the
			// layout.
			if(StringUtil.isEmptyString(message.send_user_id)){
				layout_reply.setVisibility(View.INVISIBLE);
			}
			// Falls back to the receiver id when the sender id is empty; the details click picks
			// the profile to open by the same rule.
			tv_userid.setText("(用户ID"+(StringUtil.isEmptyString(message.send_user_id)?message.receive_user_id:message.send_user_id)+")");
		}
	}

	@Override
	public void doClick(View v) throws ZumeException {
		
		// Cancel both hides the reply controls and discards the typed text, while the reply
		// trigger only reveals them and keeps any text.
		switch (v.getId()) {
		case R.id.btn_cancle:
			showOrHideReply(false);
			et_reply_content.setText("");
			break;
		case R.id.layout_reply:
			showOrHideReply(true);
			break;
		case R.id.tv_details:
			if(message!=null){
				Intent intent=new Intent(MessageDetails.this, IndividualCenterActivity.class);
				intent.putExtra("userId", StringUtil.isEmptyString(message.send_user_id)?message.receive_user_id:message.send_user_id);
				startActivity(intent);
			}
			break;
		case R.id.btn_reply:
			replyMessage();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Toggles the input and its button row together; the isShown checks only skip changes that
	 * would not alter anything, and isShown also needs every ancestor to be visible.
	 */
	private void showOrHideReply(boolean isShow){
		if (isShow) {
			if (!et_reply_content.isShown()) {
				et_reply_content.setVisibility(View.VISIBLE);
			}
			if (!layout_reply_for_btn.isShown()) {
				layout_reply_for_btn.setVisibility(View.VISIBLE);
			}
		} else {
			if (et_reply_content.isShown()) {
				et_reply_content.setVisibility(View.INVISIBLE);
			}
			if (layout_reply_for_btn.isShown()) {
				layout_reply_for_btn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	
	private void replyMessage(){
		// Empty input is rejected before any network check, so no progress dialog opens for it.
		if (StringUtil.isEmptyString(et_reply_content.getText().toString())) {
			showToast(getString(R.string.toast_input_your_content));
			return;
		} else if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog(getString(R.string.add_comment));
			AjaxParams params = new AjaxParams();
			// Wraps the displayed topic in the reply prefix and full-width brackets, e.g. topic Hi
			// is sent as 回复（Hi）.
			params.put("subject", "回复（"+StringUtil.parseObject2String(tv_topic.getText())+"）");
			params.put("words", StringUtil.parseObject2String(et_reply_content.getText()));
			// With no message an empty id is sent; the reply trigger is hidden when the sender id
			// is empty, so a normal reply carries a non-empty id.
			params.put("designerUserId",message!=null?message.send_user_id:"");
			
			// The anonymous subclass supplies the success and failure handlers for the post to
			// common/leaveWords.
			new MyFinalHttp(MessageDetails.this,params,"common/leaveWords" ){

				@Override
				public void doSuccess(String t) {
					dismissDialog();
					try {
						JSONObject obj = new JSONObject(t);
						// The input is cleared and hidden only when success is true; the server's
						// msg is toasted either way.
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							et_reply_content.setText("");
							showOrHideReply(false);
						}
						showToast(StringUtil.parseJson2String(obj,"msg"));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					// Uses the server's failure text when present, otherwise the generic
					// connection-failure string.
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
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
