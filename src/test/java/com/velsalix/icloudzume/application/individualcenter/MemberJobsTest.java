/*
 * Drives the member-centre screens end to end under Robolectric against the stub server that
 * AppTest provides. Each test logs in with loginAs, starts a screen, and waits with idleUntil for
 * asynchronous loads before it asserts on views, toasts, started intents and rows in server.store.
 * Some expected counts are read from the store or from an on-screen counter, so seeded data can
 * grow without breaking them. loginAs switches the server session, so tests that check another
 * user's inbox log in as that user before posting to membercenter/myMessage. The helpers tab and
 * rowText at the bottom press radio tabs and build adapter rows off screen.
 */
package com.velsalix.icloudzume.application.individualcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.adapter.CommunityAdapter;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.individualcenter.entity.Message;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.stubserver.Shapes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The member centre's jobs M1-M6, through its own screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends AppTest {

	/** M1: my centre shows my profile, designs and topics; each menu entry opens its screen. */
	@Test
	public void myCentreShowsProfileDesignsTopicsAndMenu() throws Exception {
		loginAs("designer01", "123456");
		IndividualCenterActivity a = start(IndividualCenterActivity.class);
		idleUntil(() -> text(a, R.id.tv_nick).equals("林晓设计"));
		assertEquals("我的筑梦家", text(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_user_icon_bg).getVisibility());
		assertEquals("7", text(a, R.id.tv_design_num));
		// The expected topic count comes from the store's topics rows for u01, so the label must
		// match whatever the fixtures hold.
		assertEquals(String.valueOf(server.store.where("topics", "user_id", "u01").size()), text(a, R.id.tv_topic_num));

		GridView grid = a.findViewById(R.id.gv_show_design);
		click(a, R.id.layout_my_design);
		// The design list arrives asynchronously, so the test waits for the adapter before reading
		// it; 7 matches the counter asserted on tv_design_num.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
		assertEquals(View.GONE, a.findViewById(R.id.layout_user_menu).getVisibility());
		assertEquals("暖木北欧客厅", rowText(grid.getAdapter(), 6, R.id.tv_case_name));
		assertEquals("暖木北欧客厅：北欧风格的客厅方案。", rowText(grid.getAdapter(), 6, R.id.tv_design_intro));
		// performItemClick with a null view and id 0 calls the grid's item listener directly;
		// position 6 is the last of the seven designs, and its scheme id is s01.
		grid.performItemClick(null, 6, 0);
		assertEquals("s01", awaitStarted(CaseDetailsActivity.class).getStringExtra("designSchemeId"));
		// back from the favourites, the designs still shown open and refresh
		click(a, R.id.layout_my_collection);
		// awaitStarted consumes the MyCollection intent, so the next awaitStarted sees only the
		// intent the grid click starts.
		awaitStarted(MyCollection.class);
		grid.performItemClick(null, 6, 0);
		assertEquals("s01", awaitStarted(CaseDetailsActivity.class).getStringExtra("designSchemeId"));
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
		// The spinner is set by hand and the refresh callback is called directly, so the wait
		// passes only when the activity's reload clears it.
		swipe.setRefreshing(true);
		a.onRefresh();
		idleUntil(() -> !swipe.isRefreshing());

		click(a, R.id.layout_show_topic);
		// The grid is shared between designs and topics, so the test waits on both the count and a
		// filled topic name to be sure it reads topic rows and not leftover design rows.
		idleUntil(() -> grid.getAdapter().getCount() == server.store.where("topics", "user_id", "u01").size()
				&& rowText(grid.getAdapter(), 0, R.id.tv_topic_name).length() > 0);
		assertEquals("林晓设计", rowText(grid.getAdapter(), 0, R.id.tv_userName));

		click(a, R.id.layout_for_userinfo);
		idleUntil(() -> a.findViewById(R.id.layout_user_menu).getVisibility() == View.VISIBLE);
		// entries and screens are parallel arrays: entry i must open screens[i], so reordering one
		// without the other breaks the loop.
		int[] entries = { R.id.layout_myuserinfo, R.id.layout_mycomments, R.id.layout_mymessage, R.id.layout_myattention,
				R.id.layout_mybackbond, R.id.layout_myaccount, R.id.layout_certified_designer, R.id.layout_user_setting,
				R.id.layout_about };
		Class<?>[] screens = { UserInfoActivity.class, MyComment.class, MyMessage.class, MyAttention.class,
				MyBackBond.class, MyAccount.class, CertifiedDesigner.class, UserSetting.class, AboutMain.class };
		for (int i = 0; i < entries.length; i++) {
			click(a, entries[i]);
			// asSubclass only narrows the Class for awaitStarted; a class that is not an Activity
			// would throw ClassCastException here.
			Intent started = awaitStarted(screens[i].asSubclass(Activity.class));
			// Only the profile entry at index 0 is checked for an extra: it must carry the current
			// user as a serialized User.
			if (i == 0) {
				assertEquals("林晓设计", ((User) started.getSerializableExtra("userInfo")).nickname);
			}
		}
	}

	/** M2: another user's page shows their schemes; follow raises their fans; words reach their inbox. */
	@Test
	public void otherUsersPageFollowsAndLeavesWords() throws Exception {
		loginAs("zhangwei", "123456");
		// The userId extra u03 opens another member's centre instead of the logged-in user's own.
		IndividualCenterActivity a = start(IndividualCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndividualCenterActivity.class).putExtra("userId", "u03"));
		idleUntil(() -> text(a, R.id.tv_nick).equals("陈默设计"));
		// On another user's page the bottom tab bar is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_bottom_tab).getVisibility());
		assertEquals("1", text(a, R.id.tv_fans_num));
		assertEquals("东方意境的现代表达", text(a, R.id.tv_company_introduce));
		// u03 keeps the QQ number secret
		assertEquals(View.GONE, a.findViewById(R.id.layout_user_qq).getVisibility());

		GridView grid = a.findViewById(R.id.gv_show_design);
		click(a, R.id.layout_my_design);
		// The expected row count is parsed from tv_design_num, so the grid must hold exactly as
		// many designs as the counter shows.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Integer.parseInt(text(a, R.id.tv_design_num)));
		assertTrue(grid.getAdapter().getCount() > 0);
		assertEquals("陈默设计", rowText(grid.getAdapter(), 0, R.id.tv_userName));
		click(a, R.id.layout_my_collection);
		// On another user's page the favourites screen receives that user's id rather than the
		// logged-in one.
		assertEquals("u03", awaitStarted(MyCollection.class).getStringExtra("userId"));

		click(a, R.id.btn_attention);
		// Following raises the fans counter from 1 to 2; the store check below confirms that u02,
		// the logged-in account, now follows u03.
		idleUntil(() -> text(a, R.id.tv_fans_num).equals("2"));
		assertTrue(Shapes.follows(server.store, server.store.find("users", "user_id", "u02"), "u03"));

		click(a, R.id.btn_leaveword);
		assertEquals("陈默设计", text(a, R.id.tv_sendmessage_receiver));
		((EditText) a.findViewById(R.id.et_sendmessage_topic)).setText("书房设计");
		((EditText) a.findViewById(R.id.et_leavewords_content)).setText("想请您设计一个书房。");
		click(a, R.id.btn_send);
		// The success toast is awaited first; only then is the leave-word panel expected to be
		// hidden.
		idleUntil(() -> "留言成功".equals(latestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.layout_leave_word).getVisibility());
		// myMessage returns the inbox of the session's user, so the test logs in as the receiving
		// designer; the new message is expected first in the list.
		loginAs("designer02", "123456");
		JSONObject inbox = new JSONObject(post("membercenter/myMessage", "mark=inbox")).getJSONArray("inbox").getJSONObject(0);
		assertEquals("书房设计", inbox.getString("subject"));
		assertEquals("张伟", inbox.getString("nickname"));
	}

	/** M3: each favourites tab lists what was favourited, and a row opens it. */
	@Test
	public void favouritesTabsListSchemesGoodsAndTopics() throws Exception {
		loginAs("zhangwei", "123456");
		// A goods favourite for g05 is added so that the goods tab holds two rows: g05 first and
		// the seeded g01 second.
		server.store.insert("favorites", new JSONObject().put("user_id", "u02").put("mark", "goods").put("target_id", "g05"));
		MyCollection a = start(MyCollection.class);
		GridView grid = a.findViewById(R.id.gv_mycollection);
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("新中式茶室", rowText(grid.getAdapter(), 0, R.id.tv_case_name));
		grid.performItemClick(null, 0, 0);
		Intent scheme = awaitStarted(CaseDetailsActivity.class);
		assertEquals("s03", scheme.getStringExtra("designSchemeId"));
		// A scheme opened from the favourites carries the isCollecion extra set to true.
		assertTrue(scheme.getBooleanExtra("isCollecion", false));

		tab(a, R.id.rb_tab2);
		// until the goods arrive, a row still shown opens its scheme
		grid.performItemClick(null, 0, 0);
		assertEquals("s03", awaitStarted(CaseDetailsActivity.class).getStringExtra("designSchemeId"));
		// Two columns mark the goods layout, and waiting on both conditions keeps the test from
		// reading scheme rows that are still shown.
		idleUntil(() -> grid.getAdapter().getCount() == 2 && grid.getNumColumns() == 2);
		// The expected name is taken from the store's goods row, so the test does not depend on
		// the fixture's text.
		assertEquals(server.store.find("goods", "id", "g05").getString("goods_name"), rowText(grid.getAdapter(), 0, R.id.tv_goods_name));
		grid.performItemClick(null, 1, 0);
		assertEquals("g01", awaitStarted(GoodsDetailsActivity.class).getStringExtra("goods_id"));

		tab(a, R.id.rb_tab3);
		// The topics tab swaps in a CommunityAdapter, and the instanceof check tells the new
		// adapter apart from the one before it.
		idleUntil(() -> grid.getAdapter() instanceof CommunityAdapter && grid.getAdapter().getCount() == 1);
		assertEquals("2015年家居流行色", rowText(grid.getAdapter(), 0, R.id.tv_topic_name));
	}

	/** M4: inbox and outbox list the messages, all are marked read, one is deleted, one read and answered. */
	@Test
	public void messagesListMarkReadDeleteAndReply() throws Exception {
		loginAs("designer01", "123456");
		MyMessage a = start(MyMessage.class);
		// Messages are child views of a LinearLayout rather than adapter items, so rows are
		// counted and read through the layout.
		LinearLayout rows = a.findViewById(R.id.layout_user_message);
		idleUntil(() -> rows.getChildCount() == 2);
		assertEquals("陈默设计", rowText(rows, 0, R.id.tv_user_name));
		TextView unread = rows.getChildAt(1).findViewById(R.id.tv_user_name);
		assertEquals("张伟", unread.getText().toString());
		// An unread message shows its sender in the blue colour resource.
		assertEquals(a.getResources().getColor(R.color.blue), unread.getCurrentTextColor());
		// Opening the inbox marks msg01 read on the server; the check polls because that update is
		// asynchronous.
		idleUntil(() -> server.store.find("messages", "msg_id", "msg01").optBoolean("is_read"));

		tab(a, R.id.rb_tab2);
		// Right after the tab switch the inbox rows may still be shown, so the wait also checks
		// the outbox's reply subject.
		idleUntil(() -> rows.getChildCount() == 1 && rowText(rows, 0, R.id.tv_topic).equals("回复：客厅设计咨询"));
		assertEquals("张伟", rowText(rows, 0, R.id.tv_user_name));
		rows.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idleUntil(() -> rows.getChildCount() == 0);
		assertEquals("删除成功", latestToast());
		// Querying the outbox directly shows that the deletion reached the server, not just the
		// view.
		assertEquals(0, new JSONObject(post("membercenter/myMessage", "mark=outbox")).getJSONArray("outbox").length());

		tab(a, R.id.rb_tab1);
		idleUntil(() -> rows.getChildCount() == 2);
		// The second inbox row is msg01, and clicking it passes that message as a serialized
		// extra.
		rows.getChildAt(1).performClick();
		Intent details = awaitStarted(MessageDetails.class);
		assertEquals("msg01", ((Message) details.getSerializableExtra("message")).msg_id);
		// The captured intent is used to start MessageDetails, so the screen gets the same extras
		// the list sent.
		MessageDetails d = start(MessageDetails.class, details);
		assertEquals("(用户IDu02)", text(d, R.id.tv_userid));
		assertEquals("您好，想请您帮忙设计一个30平的客厅。", text(d, R.id.tv_content));
		click(d, R.id.layout_reply);
		assertEquals(View.VISIBLE, d.findViewById(R.id.et_reply_content).getVisibility());
		((EditText) d.findViewById(R.id.et_reply_content)).setText("好的，周末联系。");
		click(d, R.id.btn_reply);
		idleUntil(() -> "留言成功".equals(latestToast()));
		loginAs("zhangwei", "123456");
		JSONArray inbox = new JSONObject(post("membercenter/myMessage", "mark=inbox")).getJSONArray("inbox");
		// A reply's subject wraps the original subject, and it lands in the original sender's
		// inbox.
		assertEquals("回复（客厅设计咨询）", inbox.getJSONObject(0).getString("subject"));
	}

	/** M5: each comments tab lists my comments; one is deleted. */
	@Test
	public void commentsTabsListAndDelete() throws Exception {
		loginAs("zhangwei", "123456");
		MyComment a = start(MyComment.class);
		LinearLayout rows = a.findViewById(R.id.layout_user_comment);
		idleUntil(() -> rows.getChildCount() == 2);
		assertEquals("新中式茶室", rowText(rows, 0, R.id.tv_comment_name));
		assertEquals("暖木北欧客厅", rowText(rows, 1, R.id.tv_comment_name));
		assertEquals("配色很舒服，沙发在哪里买的？", rowText(rows, 1, R.id.tv_comment_content));

		tab(a, R.id.rb_tab2);
		// Each tab switch waits for both the count and the expected name, because rows from the
		// previous tab can still be shown with the same count.
		idleUntil(() -> rows.getChildCount() == 1 && rowText(rows, 0, R.id.tv_comment_name).equals("北欧布艺三人沙发"));

		tab(a, R.id.rb_tab3);
		idleUntil(() -> rows.getChildCount() == 1 && rowText(rows, 0, R.id.tv_comment_name).equals("2015年家居流行色"));
		rows.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idleUntil(() -> rows.getChildCount() == 0);
		assertEquals("删除成功", latestToast());
		// Deleting the topic comment removes cm06 from the store.
		assertNull(server.store.find("comments", "comment_id", "cm06"));
		a.onRefresh();
		// An empty tab after refresh still has one child: a placeholder row holding tv_no_data
		// with the no_topic_comment text.
		idleUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_no_data) != null);
		assertEquals(a.getString(R.string.no_topic_comment), rowText(rows, 0, R.id.tv_no_data));
	}

	/** A row still shown from the previous tab is deleted as its own kind while the new tab loads. */
	@Test
	public void aRowOfThePreviousTabIsDeletedAsItsOwnKind() throws Exception {
		loginAs("designer01", "123456");
		MyMessage messages = start(MyMessage.class);
		LinearLayout inbox = messages.findViewById(R.id.layout_user_message);
		idleUntil(() -> inbox.getChildCount() == 2);
		// The outbox tab is pressed but the delete button of a row still shown from the inbox is
		// clicked before the new tab loads; the delete must still succeed for that inbox message.
		tab(messages, R.id.rb_tab2);
		inbox.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idleUntil(() -> latestToast() != null);
		assertEquals("删除成功", latestToast());

		loginAs("zhangwei", "123456");
		MyComment comments = start(MyComment.class);
		LinearLayout rows = comments.findViewById(R.id.layout_user_comment);
		idleUntil(() -> rows.getChildCount() == 2);
		List<String> marks = new CopyOnWriteArrayList<>();
		// This replaces the delComment handler so it records each mark parameter and always
		// answers with success.
		server.on("membercenter/delComment", r -> {
			marks.add(r.param("mark"));
			return new JSONObject().put("result", true).put("msg", "删除成功");
		});
		// After the switch to the goods tab, the first row shown is still a scheme comment, so its
		// delete request must carry the mark scheme.
		tab(comments, R.id.rb_tab2);
		rows.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		idleUntil(() -> !marks.isEmpty());
		assertEquals("scheme", marks.get(0));
	}

	/** M6: follows and fans list; unfollow removes one. */
	@Test
	public void followsAndFansListAndUnfollow() throws Exception {
		loginAs("designer01", "123456");
		MyAttention a = start(MyAttention.class);
		LinearLayout rows = a.findViewById(R.id.layout_my_attention_orfans);
		RadioButton follows = a.findViewById(R.id.rb_tab1);
		idleUntil(() -> rows.getChildCount() == 1);
		// The follows tab label carries the count in full-width brackets.
		assertEquals("关注（1）", follows.getText().toString());
		assertEquals("陈默设计", rowText(rows, 0, R.id.tv_userName));

		tab(a, R.id.rb_tab2);
		assertEquals("粉丝（2）", text(a, R.id.rb_tab2));
		// This is asserted without waiting, so the fans list must already be loaded when the tab
		// is pressed.
		assertEquals(2, rows.getChildCount());
		assertEquals("张伟", rowText(rows, 0, R.id.tv_userName));

		tab(a, R.id.rb_tab1);
		// On a followed row the btn_attention button unfollows; the label drops to 0 and the store
		// no longer has u01 following u03.
		rows.getChildAt(0).findViewById(R.id.btn_attention).performClick();
		idleUntil(() -> follows.getText().toString().equals("关注（0）"));
		assertFalse(Shapes.follows(server.store, server.store.find("users", "user_id", "u01"), "u03"));
		a.onRefresh();
		idleUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_no_data) != null);
	}

	/** Leave words are checked before sending, and following needs a login. */
	@Test
	public void leaveWordsNeedASubjectAndFollowingNeedsALogin() throws Exception {
		loginAs("zhangwei", "123456");
		IndividualCenterActivity a = start(IndividualCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndividualCenterActivity.class).putExtra("userId", "u01"));
		idleUntil(() -> text(a, R.id.tv_nick).equals("林晓设计"));
		// The message count is taken before sending so the test can show that nothing was stored.
		int messages = server.store.table("messages").size();
		click(a, R.id.btn_leaveword);
		((EditText) a.findViewById(R.id.et_leavewords_content)).setText("内容");
		click(a, R.id.btn_send);
		assertEquals(a.getString(R.string.toast_input_your_subject), latestToast());
		// idleFor gives any request that did go out time to reach the store before the counts are
		// compared.
		idleFor(300);
		assertEquals(messages, server.store.table("messages").size());

		// With the login flag cleared, the follow button opens LoginActivity instead of sending a
		// follow.
		Configuration.setIsLogin(false);
		click(a, R.id.btn_attention);
		assertNotNull(awaitStarted(LoginActivity.class));
	}

	/** An expired session: the centre logs in again by token and repeats the request. */
	@Test
	public void expiredSessionLogsInAgainAndLoads() throws Exception {
		loginAs("lili", "123456");
		// With an unknown session id the first request fails; the nickname appears only if the
		// centre logs in again by token and repeats the request.
		Configuration.setSessionId("expired");
		IndividualCenterActivity a = start(IndividualCenterActivity.class);
		idleUntil(() -> text(a, R.id.tv_nick).equals("李丽"));
		// no designs: the QR code of the iPad app shows instead
		click(a, R.id.layout_my_design);
		// The account has no designs, so the design tab shows the QR-code panel and the counter
		// reads 0.
		idleUntil(() -> a.findViewById(R.id.layout_show_ipadcode).getVisibility() == View.VISIBLE);
		assertEquals("0", text(a, R.id.tv_design_num));
	}

	/** Taps a tab (a radio button, which has no click listener of its own). */
	private static void tab(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The text of a view in one row of a list drawn by an adapter. */
	private static String rowText(ListAdapter adapter, int position, int id) {
		// A null convertView and a throwaway LinearLayout parent make the adapter build a fresh
		// row; the id must resolve to a TextView or the cast throws.
		View row = adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
