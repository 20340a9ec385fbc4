/*
 * Robolectric tests that drive the details screen of case s01 against the server object, checking
 * both the views and the server's store after each action. Most tests log in through loginAs, then
 * open the case with openCase, which starts the activity and waits until the content scroll view
 * shows, so no assertion reads the screen before the details load. Server state is read back
 * through server.store and the Shapes helpers. The assertions tie the logins to store ids:
 * designer02 is u03, zhangwei u02 and lili u04, and the case's designer is u01. The seed gives s01
 * two favourites, one of them u02's, and two comments.
 */
package com.velsalix.icloudzume.application.socialcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.MainActivity;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.stubserver.Shapes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** C1-C7: a case's details, favourite, comment, share, follow, leave words and its full picture. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest extends AppTest {

	/** Opens the case s01 (by designer01, 林晓设计) and waits until its details show. */
	private static CaseDetailsActivity openCase(Intent intent) {
		// Every test reads views as soon as this returns, so waiting on sv_content keeps them from
		// reading the screen before the details have arrived.
		CaseDetailsActivity activity = start(CaseDetailsActivity.class, intent);
		idleUntil(() -> activity.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static CaseDetailsActivity openCase() {
		// Used when a test opens the case directly; c2 instead passes on the intent the home list
		// started, so both routes end in the same wait.
		return openCase(new Intent(RuntimeEnvironment.getApplication(), CaseDetailsActivity.class)
				.putExtra("designSchemeId", "s01"));
	}

	private int count(String table, String key, String value) {
		// Counts the rows of the table whose key equals value; c5 compares it before and after a
		// tap, since other users may already follow the same designer.
		return server.store.where(table, key, value).size();
	}

	@Test
	public void c1OpenedCaseShowsItsNameDesignerGoodsAndComments() {
		// Runs without loginAs, and the follow button shows the plain follow drawable, the same
		// one c5 expects after unfollowing.
		CaseDetailsActivity activity = openCase();
		assertEquals("暖木北欧客厅", text(activity, R.id.tv_caseName));
		assertEquals("暖木北欧客厅：北欧风格的客厅方案。", text(activity, R.id.tv_introduce));
		assertEquals("林晓设计", text(activity, R.id.tv_userName));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_user_icon_bg).getVisibility());
		ViewGroup goods = activity.findViewById(R.id.layout_goods1);
		assertEquals(1, goods.getChildCount());
		assertEquals("北欧ins风抱枕", rowText(goods, 0, R.id.tv_goods_name));
		assertEquals("￥89.00", rowText(goods, 0, R.id.tv_goods_price));
		ViewGroup comments = activity.findViewById(R.id.layout_show_comment);
		// The two seeded comments in the order the screen builds them, with 李丽's in row 0.
		assertEquals(2, comments.getChildCount());
		assertEquals("李丽", rowText(comments, 0, R.id.comment_username));
		assertEquals("喜欢这个地毯", rowText(comments, 0, R.id.tv_comment_content));
		assertEquals("2015.05.21", rowText(comments, 0, R.id.tv_comment_time));
		assertEquals("2", text(activity, R.id.tv_comment_num));
		assertEquals("2", text(activity, R.id.tv_collection_num));
		assertEquals(R.drawable.btn_attention_selector, backgroundOf(activity.findViewById(R.id.btn_attention)));
	}

	@Test
	public void c2FavouritingRaisesTheCountOnScreenOnTheServerAndInTheHomeList() throws Exception {
		loginAs("designer02", "123456");
		installOfflineData();
		MainActivity home = start(MainActivity.class);
		ListView list = home.findViewById(R.id.main_pull_refresh_view);
		// The adapter fills only after the home screen loads, so the test waits for more than two
		// items before searching them.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int position = 1;
		// The search starts at 1 and casts each item to DesignScheme, so item 0 is taken not to be
		// a case row; with no upper bound, a list without s01 fails only when getItem or the cast
		// throws.
		while (!((DesignScheme) list.getAdapter().getItem(position)).design_scheme_id.equals("s01")) {
			position++;
		}
		// Robolectric only records the started intent; awaitStarted returns it and openCase starts
		// the details from it, so the intent the list built is the one tested.
		list.performItemClick(null, position, 0);
		CaseDetailsActivity activity = openCase(awaitStarted(CaseDetailsActivity.class));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_casedetails_tab).getVisibility());

		click(activity, R.id.btn_collection);
		// From 2 to 3, as u03 had not favoured s01 before.
		idleUntil(() -> text(activity, R.id.tv_collection_num).equals("3"));
		assertEquals("收藏成功", latestToast());
		assertEquals(R.drawable.homepage_collection_pressed, backgroundOf(activity.findViewById(R.id.btn_collection)));
		assertNotNull(Shapes.favorite(server.store, "u03", "scheme", "s01"));
		// The list is not reloaded: after a short idle the same DesignScheme item must already
		// hold count 3 and is_my_favorite 1, so the details screen has to change the home list's
		// data in place.
		idleFor(200);
		DesignScheme row = (DesignScheme) list.getAdapter().getItem(position);
		assertEquals("3", row.favorite_count);
		assertEquals(1, row.is_my_favorite);
		// getView with no recycled view builds a fresh row, showing the adapter draws the new
		// count and not only that the model changed.
		View rowView = list.getAdapter().getView(position, null, list);
		assertEquals("3", ((TextView) rowView.findViewById(R.id.tv_collection_num)).getText().toString());
	}

	@Test
	public void c2AFavouredCaseShowsSoAndUnfavouring() throws Exception {
		loginAs("zhangwei", "123456");
		CaseDetailsActivity activity = openCase();
		// zhangwei (u02) already favours s01, so the button opens pressed and a tap removes the
		// favourite: 2 drops to 1 on screen and in the store.
		assertEquals(R.drawable.homepage_collection_pressed, backgroundOf(activity.findViewById(R.id.btn_collection)));
		click(activity, R.id.btn_collection);
		idleUntil(() -> text(activity, R.id.tv_collection_num).equals("1"));
		assertNull(Shapes.favorite(server.store, "u02", "scheme", "s01"));
		assertEquals(1, Shapes.count(server.store, "favorites", "scheme", "s01"));
	}

	@Test
	public void c2FavouritingAsAGuestOpensTheLogin() {
		// Configuration keeps its preferences in a static field, which outlives a test.
		Configuration.setIsLogin(false);
		CaseDetailsActivity activity = openCase();
		// As a guest the tap opens LoginActivity, and neither the counter nor the store's two
		// favourites change.
		click(activity, R.id.btn_collection);
		awaitStarted(LoginActivity.class);
		assertEquals("2", text(activity, R.id.tv_collection_num));
		assertEquals(2, Shapes.count(server.store, "favorites", "scheme", "s01"));
	}

	@Test
	public void c3ACommentAppearsAtTheTopAndOnTheServer() throws Exception {
		loginAs("lili", "123456");
		CaseDetailsActivity activity = openCase();
		EditText field = activity.findViewById(R.id.et_send_comment);
		field.setText("灯光很柔和");
		assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
		click(activity, R.id.btn_send);
		ViewGroup comments = activity.findViewById(R.id.layout_show_comment);
		// Three rows means the new comment joined the two seeded ones; it must be row 0, the top.
		idleUntil(() -> comments.getChildCount() == 3);
		assertEquals("灯光很柔和", rowText(comments, 0, R.id.tv_comment_content));
		assertEquals("李丽", rowText(comments, 0, R.id.comment_username));
		assertEquals("3", text(activity, R.id.tv_comment_num));
		assertEquals("", field.getText().toString());
		// Index 0 of the stored comments is taken as the newest, matching the top row on screen;
		// u04 is lili's id.
		JSONObject newest = Shapes.comments(server.store, "scheme", "s01").getJSONObject(0);
		assertEquals("灯光很柔和", newest.getString("content"));
		assertEquals("u04", newest.getString("user_id"));
	}

	@Test
	public void c3AnEmptyCommentIsRefused() throws Exception {
		loginAs("lili", "123456");
		CaseDetailsActivity activity = openCase();
		EditText field = activity.findViewById(R.id.et_send_comment);
		field.setText("   ");
		// Spaces alone count as empty: the button is disabled, yet the test still clicks and
		// expects the refusal toast, with screen and store both keeping two comments.
		assertFalse(activity.findViewById(R.id.btn_send).isEnabled());
		click(activity, R.id.btn_send);
		// A fixed wait, since a refused send leaves nothing new to wait for.
		idleFor(300);
		assertEquals("评论内容不能为空", latestToast());
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_show_comment)).getChildCount());
		assertEquals(2, Shapes.count(server.store, "comments", "scheme", "s01"));
	}

	@Test
	public void c4SharingStartsAShareIntentWithTheCaseUrl() {
		CaseDetailsActivity activity = openCase();
		clickText(activity.getWindow().getDecorView(), "分享");
		// A one-slot array lets the lambda keep the intent it polled, as a lambda cannot assign a
		// local variable.
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = nextStarted()) != null);
		// The share goes through a chooser wrapping an ACTION_SEND intent whose text begins with
		// the case name and ends with the share address for s01.
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("暖木北欧客厅"));
		assertTrue(text, text.endsWith("http://www.furnish-service.example/share/designScheme?designSchemeId=s01"));
	}

	@Test
	public void c5FollowThenUnfollowTheDesigner() throws Exception {
		loginAs("designer02", "123456");
		CaseDetailsActivity activity = openCase();
		Button attention = activity.findViewById(R.id.btn_attention);
		// Taken before the tap because u01 may have other followers; only a change of exactly one
		// is checked, either way.
		int before = count("follows", "designer_user_id", "u01");
		click(activity, R.id.btn_attention);
		// The switch to the cancel-follow drawable marks the reply; the store then holds u03's
		// follow of u01.
		idleUntil(() -> backgroundOf(attention) == R.drawable.btn_cancle_attention_selector);
		assertEquals(before + 1, count("follows", "designer_user_id", "u01"));
		assertTrue(Shapes.follows(server.store, server.store.find("users", "user_id", "u03"), "u01"));
		// A second tap on the same button undoes the follow, restoring both the drawable and the
		// count.
		click(activity, R.id.btn_attention);
		idleUntil(() -> backgroundOf(attention) == R.drawable.btn_attention_selector);
		assertEquals(before, count("follows", "designer_user_id", "u01"));
		assertFalse(Shapes.follows(server.store, server.store.find("users", "user_id", "u03"), "u01"));
	}

	@Test
	public void c6TheWordsReachTheDesignersInbox() throws Exception {
		loginAs("zhangwei", "123456");
		CaseDetailsActivity activity = openCase();
		click(activity, R.id.btn_leaveword);
		View panel = activity.findViewById(R.id.layout_leave_word);
		// The panel opens addressed to the case's designer by name.
		assertTrue(panel.isShown());
		assertEquals("林晓设计", text(activity, R.id.tv_sendmessage_receiver));
		((EditText) activity.findViewById(R.id.et_sendmessage_topic)).setText("卧室设计");
		((EditText) activity.findViewById(R.id.et_leavewords_content)).setText("想请您设计一间12平的卧室。");
		clickText(panel, "发送");
		idleUntil(() -> panel.getVisibility() == View.GONE);
		assertEquals("留言成功", latestToast());
		// The designer's messages; the test takes the last row as the one just sent, from u02 and
		// unread.
		List<JSONObject> inbox = server.store.where("messages", "receive_user_id", "u01");
		JSONObject words = inbox.get(inbox.size() - 1);
		assertEquals("u02", words.getString("send_user_id"));
		assertEquals("卧室设计", words.getString("subject"));
		assertEquals("想请您设计一间12平的卧室。", words.getString("content"));
		assertFalse(words.getBoolean("is_read"));
	}

	@Test
	public void c6WordsWithoutASubjectAreNotSent() throws Exception {
		loginAs("zhangwei", "123456");
		CaseDetailsActivity activity = openCase();
		click(activity, R.id.btn_leaveword);
		View panel = activity.findViewById(R.id.layout_leave_word);
		((EditText) activity.findViewById(R.id.et_leavewords_content)).setText("你好");
		clickText(panel, "发送");
		idleFor(300);
		assertEquals("请输入主题", latestToast());
		assertTrue(panel.isShown());
		// The seed holds three messages, so three still shows nothing was stored; 取消 then hides
		// the panel.
		assertEquals(3, server.store.table("messages").size());
		clickText(panel, "取消");
		assertFalse(panel.isShown());
	}

	@Test
	public void c7TheFullPictureScreenShowsTheCasePicture() {
		CaseDetailsActivity activity = openCase();
		click(activity, R.id.iv_show);
		Intent intent = awaitStarted(ShowImageActivity.class);
		assertEquals("scheme/s01.jpg", intent.getStringExtra("pic_url"));
		// Robolectric only records started activities, so the picture screen is started by hand
		// from the recorded intent.
		ShowImageActivity picture = start(ShowImageActivity.class, intent);
		ImageView img = picture.findViewById(R.id.img);
		idleUntil(() -> img.getDrawable() instanceof BitmapDrawable);
		// Masking keeps each colour byte at most 0x7F and adding 0x30 each brings it to 0x30
		// through 0xAF, so no byte carries into the next; e.g. a byte 0x7F becomes 0xAF and 0x00
		// becomes 0x30, and alpha is forced to 0xFF.
		int expected = 0xFF000000 | ((("scheme/s01.jpg".hashCode() & 0x7f7f7f) + 0x303030));
		assertEquals(expected, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1));
		clickText(picture.getWindow().getDecorView(), "关闭");
		assertTrue(picture.isFinishing());
	}

	/** C2: a reply that is not JSON is told as such, and the waiting dialog closes. */
	@Test
	public void c2AReplyThatIsNotJsonIsToldAndTheWaitEnds() throws Exception {
		loginAs("designer02", "123456");
		// Replaces the handler for the favourite path with an HTML body, so the reply the client
		// gets cannot be parsed as JSON.
		server.on("onlineScheme/favoritesDesignScheme", r -> "<html>busy</html>");
		CaseDetailsActivity activity = openCase();
		click(activity, R.id.btn_collection);
		awaitToast(activity.getString(R.string.json_error));
		// The latest dialog is the waiting one; it must be closed, and the counter stays at 2.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2", text(activity, R.id.tv_collection_num));
	}

	/** C2: with the session over and the stored token refused too, the server's word is told and the wait ends. */
	@Test
	public void c2AnEndedSessionWhoseTokenIsRefusedIsToldAndTheWaitEnds() throws Exception {
		loginAs("designer02", "123456");
		// Replacing both stored values makes the session and the token fail together; the store
		// keeping two favourites shows no write slipped through.
		Configuration.setSessionId("ended");
		Configuration.setToken("ended");
		CaseDetailsActivity activity = openCase();
		click(activity, R.id.btn_collection);
		awaitToast("登录已过期，请重新登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, Shapes.count(server.store, "favorites", "scheme", "s01"));
	}
}
