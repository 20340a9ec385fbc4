/*
 * Lists the member's private messages in an inbox tab and an outbox tab, with pull-to-refresh, a
 * delete area on each row and tap-through to a detail screen. Checking a radio button records the
 * tab in userTag and requests that box from the server. Each reply is parsed into both lists, and
 * the tab selected at that moment is rebuilt into layout_user_message. Each row keeps the box it
 * was drawn for as its view tag, so a delete posts the right mark. Until that request succeeds,
 * each successful load also asks the server to mark all messages read.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.individualcenter.entity.Message;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息界面
 */
public class MyMessage extends BaseActivity implements RadioGroup.OnCheckedChangeListener,SwipeRefreshLayout.OnRefreshListener {
	
	private LinearLayout layout_user_message;
	/**
	 * Both lists are replaced together on every successful load, whichever box was requested;
	 * until the first load they are null, which showMessages treats as empty.
	 */
	private List<Message> inBoxList=null;
	private List<Message> outBoxList=null;
	private RadioGroup rg_select;
	private SwipeRefreshLayout  swipeLayout;
	/**
	 * Stays -1 until a button is checked; initView checks the first one, which sets 0 before
	 * onRefresh or deleteMessage index marks with it.
	 */
	private int userTag=-1;
	/**
	 * Box names sent as the mark parameter and stored as row tags; userTag indexes this array, 0
	 * for inbox and 1 for outbox.
	 */
	private String[] marks={"inbox","outbox"};
	private boolean isFirst=true;//区分是否是初次进入界面
	
	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.my_message_activity);
		initView();
	}
	
	/**
	 * Listeners on rg_select and swipeLayout are set before the first button is checked, because
	 * that check fires onCheckedChanged, which sends the first inbox request whose callbacks use
	 * swipeLayout.
	 */
	private void initView() {
		rg_select=(RadioGroup)findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(this);
		layout_user_message=(LinearLayout)findViewById(R.id.layout_user_message);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(R.color.blue, R.color.color_light_yellow, R.color.blue, R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
		((RadioButton)rg_select.getChildAt(0)).setText(getString(R.string.user_inbox));
		((RadioButton)rg_select.getChildAt(1)).setText(getString(R.string.user_outbox));
		((RadioButton)rg_select.getChildAt(0)).setChecked(true);
	}

	@Override
	public void doClick(View v) throws ZumeException {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Matches by the child's view id, so the first child is the inbox and the second the
		// outbox; any other id leaves userTag and the screen unchanged.
		if(checkedId==group.getChildAt(0).getId()){
			userTag=0;
			getMyMessageInfo(marks[0],false);
		}else if(checkedId==group.getChildAt(1).getId()){
			userTag=1;
			getMyMessageInfo(marks[1],false);
		}
	}
	
	/**
	 * 获取我的消息详情
	 */
	private void getMyMessageInfo(String userMark,boolean isSwipeRefresh) {
		AjaxParams params = new AjaxParams();
		params.put("mark", userMark);
		// The request object is built and not kept; its callbacks run later, so userTag is read
		// when the reply arrives, not when the request was sent.
		new MyFinalHttp(this, params, "membercenter/myMessage",isSwipeRefresh) {
			@Override
			public void doSuccess(String t) {
				try {
					// The spinner and dialog are stopped before parsing, so a malformed reply that
					// throws still leaves neither showing.
					swipeLayout.setRefreshing(false);
					dismissDialog();
					JSONObject obj = new JSONObject(t);
					String inBoxMessage=StringUtil.parseJson2String(obj, "inbox");
					String outBoxMessage=StringUtil.parseJson2String(obj, "outbox");
					// A non-empty msg field is treated as an error reply: only the toast is shown,
					// and the lists and rows keep their previous contents.
					if(!StringUtil.parseJson2String(obj, "msg").equals("")){
						MyMessage.this.showToast(StringUtil.parseJson2String(obj, "msg"));
					}else{
						inBoxList=JSONHelper.parseCollection(inBoxMessage, List.class, Message.class);
						outBoxList=JSONHelper.parseCollection(outBoxMessage, List.class, Message.class);
						// Draws the tab selected now; for example, if the user switched to outbox
						// while an inbox request was pending, outBoxList from this reply is drawn.
						showMessages(userTag);
						// isFirst is cleared only in updateAllMesIsRead's success callback, so a
						// failed mark-read request is sent again after the next successful load.
						if(isFirst){
							updateAllMesIsRead();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				// An empty server message falls back to the generic connection-failure text.
				showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
				swipeLayout.setRefreshing(false);
				dismissDialog();
			}	
			
			@Override
			public void doConnectionFail() {
				swipeLayout.setRefreshing(false);
				showToast(getString(R.string.toast_connection_fail));
			}
		};
	}
	
	/**
	 * 更新所有信息为已读状态
	 */
	private void updateAllMesIsRead() {
		AjaxParams params=new AjaxParams();
		new MyFinalHttp(this, params, "membercenter/updateAllMesIsRead",false){

			@Override
			public void doSuccess(String t) {
				dismissDialog();
				isFirst=false;
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				showToast(getString(R.string.toast_connection_fail));
			}
			
		};
	}
	
	/**
	 * Clears the container first so only one box shows; 0 draws inbox rows, 1 outbox rows, a null
	 * or empty list draws one no-data row with that box's text, and any other value leaves the
	 * container empty.
	 */
	private void showMessages(int position) {
		layout_user_message.removeAllViews();
		switch (position) {
		case 0:
			if(inBoxList!=null&&inBoxList.size()>0){
				for (int i = 0; i < inBoxList.size(); i++) {
					addMessageListView(inBoxList.get(i),i,marks[0]);
				}
			}else{
				showNoData(getString(R.string.inbox_empty));
			}
			break;
		case 1:
			if(outBoxList!=null&&outBoxList.size()>0){
				for (int i = 0; i < outBoxList.size(); i++) {
					addMessageListView(outBoxList.get(i),i,marks[1]);
				}
			}else{
				showNoData(getString(R.string.outbox_empty));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示暂无数据
	 */
	private void showNoData(String noDataStr){
		RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
		TextView tv_no_data=(TextView)rowView.findViewById(R.id.tv_no_data);
		tv_no_data.setText(noDataStr);
		layout_user_message.addView(rowView);
	}
	
	/**
	 * 添加消息列表项布局
	 * @param message
	 * @param i
	 * @param mark
	 */
	private void addMessageListView(Message message,int i,String mark) {
		RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mymessage_item, null);
		TextView tv_user_name=(TextView)rowView.findViewById(R.id.tv_user_name);
		TextView tv_topic=(TextView)rowView.findViewById(R.id.tv_topic);
		TextView tv_content=(TextView)rowView.findViewById(R.id.tv_content);
		TextView tv_time=(TextView)rowView.findViewById(R.id.tv_time);
		tv_user_name.setText(StringUtil.parseObject2String(message.nickname));
		tv_topic.setText(StringUtil.parseObject2String(message.subject));
		tv_content.setText(StringUtil.parseObject2String(message.content));
	    tv_time.setText(StringUtil.parseObject2TimeStr(message.send_message_time));
	    // Only unread inbox messages get a blue name and subject; outbox rows keep the layout's
	    // colours whatever is_read says.
	    if(mark.equals(marks[0])&&!message.is_read){
	    	tv_user_name.setTextColor(getResources().getColor(R.color.blue));
	    	tv_topic.setTextColor(getResources().getColor(R.color.blue));
	    }
	    LinearLayout layout_delete=(LinearLayout)rowView.findViewById(R.id.layout_delete);
		// The listeners hold this message and row, so a later reload that replaces the lists does
		// not change what an existing row opens or deletes.
		rowView.setOnClickListener(new OnClick(message));
		layout_delete.setOnClickListener(new OnClickDelete(message.msg_id,rowView));
		rowView.setTag(mark);
		layout_user_message.addView(rowView);
	}
	
	/**
	 * 删除私信
	 */
	private void deleteMessage( String msgId,final RelativeLayout layout) {
		AjaxParams params = new AjaxParams();
		params.put("msgId", msgId);
		// The box the row was drawn for, kept as the row's tag: the tab selected now may not have
		// redrawn its rows yet.
		params.put("mark", (String) layout.getTag());
		new MyFinalHttp(this, params, "membercenter/delMyMessage") {
			@Override
			public void doSuccess(String t) {
				try {
					dismissDialog();
					JSONObject obj = new JSONObject(t);
					// The row is removed only when result is true, while the server's msg is shown
					// either way, so a refused delete leaves the row and still reports the reply.
					if(StringUtil.parseJson2Boolean(obj, "result")){
						if(layout_user_message!=null&&layout!=null){
							layout_user_message.removeView(layout);
						}
					}
					MyMessage.this.showToast(StringUtil.parseJson2String(obj, "msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				MyMessage.this.showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
				dismissDialog();
			}	
			@Override
			public void doConnectionFail() {
				swipeLayout.setRefreshing(false);
			}
		};
	}
	
	/**
	 * Binds one row's delete area to its message id and row view, so deleteMessage can send that
	 * id and, on success, remove exactly that row.
	 */
	class OnClickDelete implements View.OnClickListener{
		private String msgId;
		private RelativeLayout layout;
		
		public OnClickDelete(String msgId,RelativeLayout layout){
			this.msgId=msgId;
			this.layout=layout;
		}
		@Override
		public void onClick(View v) {
			deleteMessage(msgId,layout);
		}
		
	}
	
	/**
	 * Opens MessageDetails with the whole Message passed as a Serializable extra under the key
	 * message.
	 */
	class OnClick implements View.OnClickListener{
		
		private Message message;
		
		public OnClick(Message message){
			this.message=message;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MyMessage.this,MessageDetails.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("message", message);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	@Override
	public void onRefresh() {
		// Same request as a tab switch, but flagged to MyFinalHttp as a swipe refresh.
		getMyMessageInfo(marks[userTag],true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}
	
}
