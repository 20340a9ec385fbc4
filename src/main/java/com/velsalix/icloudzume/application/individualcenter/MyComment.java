/*
 * Lists comments in three tabs (schemes, goods and topics) and lets each row be expanded or
 * deleted. Checking a tab sets userTag and calls membercenter/queryMyComment with that tab's mark.
 * A successful reply replaces all three comment lists, and showMyComments rebuilds
 * layout_user_comment from scratch, with one inflated row per comment of the current tab. Each row
 * keeps its tab's mark as its view tag, and deleteComment sends that tag with the comment id to
 * membercenter/delComment, removing the row only when the reply's result is true. Pull-to-refresh
 * repeats the request for the current tab, and every outcome of that request stops the refresh
 * spinner.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.socialcontact.entity.Comment;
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

public class MyComment extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		SwipeRefreshLayout.OnRefreshListener {

	/** 定义FinalBitmap 方法 fb加载显示图片的处理工具 **/
	private FinalBitmap fb;
	private SwipeRefreshLayout swipeLayout;
	private RadioGroup rg_select;
	private List<Comment> schemeCommentsList = null;
	private List<Comment> goodsCommentsList = null;
	private List<Comment> topicCommentsList = null;
	/**
	 * Stays -1 until a tab is checked; it indexes marks.
	 */
	private int userTag = -1;
	private String[] marks = new String[] { "scheme", "goods", "topic" };
	/**
	 * The container that showMyComments empties and refills; comment rows and the no-data view
	 * both live here.
	 */
	private LinearLayout layout_user_comment;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.my_comment_activity);
		/** 初始化fb加载显示图片的处理工具 对象 **/
		fb = FinalBitmap.create(this);
		initView();
	}

	private void initView() {
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		// Registered before the first tab is checked below, so that check loads scheme comments as
		// soon as the screen opens.
		rg_select.setOnCheckedChangeListener(this);
		layout_user_comment = (LinearLayout) findViewById(R.id.layout_user_comment);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(R.color.blue, R.color.color_light_yellow,
				R.color.blue, R.color.color_light_yellow);
		swipeLayout.setOnRefreshListener(this);
		((RadioButton) rg_select.getChildAt(0)).setText("案例");
		((RadioButton) rg_select.getChildAt(1)).setText("产品");
		((RadioButton) rg_select.getChildAt(2)).setText("话题");
		((RadioButton) rg_select.getChildAt(0)).setChecked(true);
	}


	private void getMyCommentInfo(final String userMark, boolean isChange) {
		AjaxParams params = new AjaxParams();
		params.put("mark", userMark);
		new MyFinalHttp(this, params, "membercenter/queryMyComment",isChange) {

			@Override
			public void doSuccess(String t) {
				try {
					// The spinner and the dialog are stopped before parsing, so a malformed reply
					// still ends them.
					swipeLayout.setRefreshing(false);
					dismissDialog();
					JSONObject object = new JSONObject(t);
					String schemeComments = StringUtil.parseJson2String(object,
							"schemeComments");
					String goodsComments = StringUtil.parseJson2String(object,
							"goodsComments");
					String topicComments = StringUtil.parseJson2String(object,
							"topicComments");
					String msg = StringUtil.parseJson2String(object, "msg");
					// With a non-empty msg only a toast appears; the lists and the rows on screen
					// stay as they were.
					if (!msg.equals("")) {
						showToast(StringUtil
								.parseJson2String(object, "msg"));
					} else {

						schemeCommentsList = JSONHelper
								.parseCollection(schemeComments, List.class,
										Comment.class);
						goodsCommentsList = JSONHelper
								.parseCollection(goodsComments, List.class,
										Comment.class);
						topicCommentsList = JSONHelper
								.parseCollection(topicComments, List.class,
										Comment.class);

						// Draws the tab that userTag names when the reply arrives, which may be a
						// tab checked after this request was sent.
						showMyComments(userTag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				// An empty failure message is replaced by the generic connection-failure string.
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				swipeLayout.setRefreshing(false);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				// Only stops the spinner; no toast is shown and the dialog is not touched.
				swipeLayout.setRefreshing(false);
			}
		};
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == group.getChildAt(0).getId()) {
			userTag = 0;
			getMyCommentInfo(marks[0], false);
		} else if (checkedId == group.getChildAt(1).getId()) {
			userTag = 1;
			getMyCommentInfo(marks[1], false);
		} else if (checkedId == group.getChildAt(2).getId()) {
			userTag = 2;
			getMyCommentInfo(marks[2], false);
		}
	}

	private void showMyComments(int position) {
		// Clearing first keeps rows from an earlier tab or load from piling up; every redraw
		// rebuilds all rows.
		layout_user_comment.removeAllViews();
		switch (position) {
		case 0:// 案例
			// A null list and an empty list both show the tab's own no-comment string instead of
			// rows.
			if (schemeCommentsList == null || schemeCommentsList.size() <= 0) {
				showNoData(getString(R.string.no_scheme_comment));
			} else {

				for (int i = 0; i < schemeCommentsList.size(); i++) {
					addCommentListView(schemeCommentsList.get(i), i,marks[0]);
				}
			}
			break;
		case 1:// 产品
			if (goodsCommentsList == null || goodsCommentsList.size() <= 0) {
				showNoData(getString(R.string.no_goods_comment));
			} else {
				for (int i = 0; i < goodsCommentsList.size(); i++) {
					addCommentListView(goodsCommentsList.get(i), i,marks[1]);
				}
			}
			break;
		case 2:// 话题
			if (topicCommentsList == null || topicCommentsList.size() <= 0) {
				showNoData(getString(R.string.no_topic_comment));
			} else {
				for (int i = 0; i < topicCommentsList.size(); i++) {
					addCommentListView(topicCommentsList.get(i), i,marks[2]);
				}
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
		layout_user_comment.addView(rowView);

	}

	/**
	 * 填充布局
	 */
	private void addCommentListView(Comment comment, int i, String mark) {
		LinearLayout rowView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.mycomment_item, null);
		TextView tv_comment_name = (TextView) rowView
				.findViewById(R.id.tv_comment_name);
		TextView tv_show_time = (TextView) rowView
				.findViewById(R.id.tv_show_time);
		TextView tv_comment_content = (TextView) rowView
				.findViewById(R.id.tv_comment_content);
		ImageView iv_comment_icon = (ImageView) rowView
				.findViewById(R.id.iv_comment_icon);
		tv_comment_name.setText(StringUtil.parseObject2String(comment.getTitle()));
		tv_show_time.setText(StringUtil.parseObject2String(comment.getComment_time()));
		tv_comment_content.setText(StringUtil.parseObject2String(comment.getContent()));
	    // The path from getImgUrl is appended to a fixed image host prefix; an empty path leaves
	    // just the prefix.
	    fb.display(iv_comment_icon, "http://images.photohost.example/"+ getImgUrl(comment));
		LinearLayout layout_delete = (LinearLayout) rowView
				.findViewById(R.id.layout_delete);
		ImageView iv_down = (ImageView) rowView.findViewById(R.id.iv_down);

		// Each row gets its own listener holding that row's text view, arrow and full content, so
		// expanding one row leaves the others unchanged.
		rowView.setOnClickListener(new OnClick(tv_comment_content, iv_down,
				StringUtil.parseObject2String(comment.getContent())));
		layout_delete.setOnClickListener(new OnClickDelete(comment
				.getComment_id(), rowView));
		// deleteComment reads this tag back as the mark of the delete request.
		rowView.setTag(mark);
		layout_user_comment.addView(rowView);
	}
	
	private String getImgUrl(Comment comment){
		String urlStr="";
		// The picture field follows the current userTag, not the row's mark. Schemes and topics
		// use web_picture, goods use goods_img, and any other tag, such as -1, gives an empty
		// string.
		switch (userTag) {
		case 0:
			urlStr = comment.getWeb_picture();
			break;
		case 1:
			urlStr = comment.getGoods_img();
			break;
		case 2:
			urlStr = comment.getWeb_picture();
			break;
		default:
			break;
		}
		return urlStr;
	}

	class OnClick implements View.OnClickListener {
		private TextView tv;
		private ImageView iv_down;
		private String contentStr;

		public OnClick(TextView tv, ImageView iv_down, String contentStr) {
			this.tv = tv;
			this.iv_down = iv_down;
			this.contentStr = contentStr;
		}

		@Override
		public void onClick(View v) {
			// The arrow's visibility is the only expand state. While it shows, a click restores
			// the full text and hides it; otherwise the text is shortened with parseObjectSubsStr
			// at 25 and the arrow appears.
			if (iv_down.isShown()) {
				tv.setText(contentStr);
				iv_down.setVisibility(View.GONE);
			} else {
				tv.setText(StringUtil.parseObjectSubsStr(
						contentStr, 25));
				iv_down.setVisibility(View.VISIBLE);
			}
		}
	}

	class OnClickDelete implements View.OnClickListener {
		private String comment_id;
		private LinearLayout layout;

		public OnClickDelete(String comment_id, LinearLayout layout) {
			this.comment_id = comment_id;
			this.layout = layout;
		}

		@Override
		public void onClick(View v) {
			// Passes the row view itself, so a successful delete removes exactly that row.
			deleteComment(comment_id, layout);
		}
	}

	private void deleteComment(String commentId, final LinearLayout layout) {
		AjaxParams params = new AjaxParams();
		params.put("commentId", commentId);
		// The mark is the one of the tab the row was drawn for, kept as the row's tag: the tab
		// selected now may not have redrawn its rows yet.
		params.put("mark", (String) layout.getTag());
		new MyFinalHttp(this,params, "membercenter/delComment") {

			@Override
			public void doSuccess(String t) {
				try {
					dismissDialog();
					JSONObject object = new JSONObject(t);
					boolean result = StringUtil.parseJson2Boolean(object,
							"result");
					// The row is removed only when result is true, while msg is toasted either
					// way.
					if (result) {
						if (layout_user_comment != null && layout != null) {
							layout_user_comment.removeView(layout);
						}
					}
					showToast(StringUtil.parseJson2String(object,"msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.json_error));
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				// Stops the refresh spinner even though this request came from a delete tap.
				swipeLayout.setRefreshing(false);
			}
		};
	}

	@Override
	public void doClick(View v) throws ZumeException {
	}

	@Override
	public void onRefresh() {
		// Reloads the current tab with isChange true, where tab switches pass false.
		getMyCommentInfo(marks[userTag], true);
	}

	@Override
	protected void onDestroy() {
		// The base class's onDestroy runs first here; then the bitmap caches are cleared and
		// unregisterBoradcastReceiver is called.
		super.onDestroy();
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}
}
