/*
 * Drives the community screens against the stub server: each test builds an activity, lets the
 * main looper run until a grid count, a view or a toast shows the reply was handled, then checks
 * both the screen and the rows the server stored. Topic lists are read through the grid adapter's
 * Topic items; server.store shows what a post, comment, favourite, follow or message wrote.
 */
package com.velsalix.icloudzume.application.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends AppTest {

	/**
	 * The info_code that btn_all_topics passes to ZoneTopic, as t1 checks; zone(ALL_TOPICS) opens
	 * that list directly.
	 */
	private static final String ALL_TOPICS = "100000";

	/** The titles a topic grid shows, in order. */
	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((Topic) grid.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	/**
	 * Returns -1 until the activity sets an adapter, so idleUntil(count == n) keeps waiting
	 * instead of failing on a null adapter.
	 */
	private static int count(GridView grid) {
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	private static ZoneTopic zone(String infoCode) {
		return start(ZoneTopic.class, new Intent(RuntimeEnvironment.getApplication(), ZoneTopic.class)
				.putExtra("info_code", infoCode));
	}

	private static TopicDetails details(String topicId) {
		TopicDetails a = start(TopicDetails.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetails.class)
				.putExtra("topic_id", topicId));
		// The content view turns visible only after the topic's reply is shown; a topic that fails
		// to load never passes this wait, so t3_anUnknownTopic starts the activity itself.
		idleUntil(() -> a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Scrolls the grid to its end and lets it ask for more. */
	private static void loadMore(GridView grid) {
		// The grid is cast to its own OnScrollListener, so the grid class must implement it;
		// reporting SCROLL_STATE_IDLE at the last row is what makes it ask for the next page.
		grid.setSelection(grid.getCount() - 1);
		idleFor(200);
		((AbsListView.OnScrollListener) grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void t1_homeShowsHotTopicsAndAColumnShortcutOpensItsTopics() {
		CommunityMain main = start(CommunityMain.class);
		GridView hot = main.findViewById(R.id.gv_hottopic);
		// Ten hot topics make the first page; the wait ends as soon as the adapter holds them.
		idleUntil(() -> count(hot) == 10);
		// Hot topics: the most read first.
		assertEquals("北欧风软装搭配欣赏", titles(hot).get(0));
		View row = hot.getAdapter().getView(0, null, hot);
		assertEquals("陈默设计", ((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_show_imgs).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_all_topics).getVisibility());

		click(main, R.id.layout_type_three);
		Intent opened = awaitStarted(ZoneTopic.class);
		assertEquals("100002", opened.getStringExtra("info_code"));
		// Robolectric only records the started intent, so the test builds the ZoneTopic itself
		// from it to see the column's topics.
		GridView topics = start(ZoneTopic.class, opened).findViewById(R.id.gv_topics);
		// Column 100002 holds three topics here; t7's post makes it four.
		idleUntil(() -> count(topics) == 3);
		assertEquals(List.of("奶油风卧室", "新中式茶室欣赏", "北欧风软装搭配欣赏"), titles(topics));

		click(main, R.id.btn_all_topics);
		assertEquals(ALL_TOPICS, awaitStarted(ZoneTopic.class).getStringExtra("info_code"));
	}

	@Test
	public void t2_eachTabListsItsTopicsAndLoadMoreAppends() {
		ZoneTopic zone = zone(ALL_TOPICS);
		GridView grid = zone.findViewById(R.id.gv_topics);
		// The first page holds 10 of the 13 stored topics; loadMore below appends the last 3, so
		// count reaches 13.
		idleUntil(() -> count(grid) == 10);
		assertEquals("可持续家具", titles(grid).get(0));

		loadMore(grid);
		idleUntil(() -> count(grid) == 13);
		assertEquals("2015年家居流行色", titles(grid).get(12));

		((RadioButton) zone.findViewById(R.id.rb_tab2)).setChecked(true);
		// A new tab reloads from its first page, so the count drops back to 10 rather than
		// growing.
		idleUntil(() -> count(grid) == 10);
		assertEquals("北欧风软装搭配欣赏", titles(grid).get(0));

		((RadioButton) zone.findViewById(R.id.rb_tab3)).setChecked(true);
		idleUntil(() -> count(grid) == 4);
		assertEquals(List.of("沙发选购要点", "新中式茶室欣赏", "地毯尺寸怎么选", "2015年家居流行色"), titles(grid));
		assertEquals("精品", text(zone, R.id.rb_tab3));

		// Tapping a topic opens it.
		grid.performItemClick(grid, 1, 1);
		assertEquals("t06", awaitStarted(TopicDetails.class).getStringExtra("topic_id"));
	}

	@Test
	public void withoutColumnsAPullEndsAndAPostIsRefused() throws Exception {
		// The column list comes back empty, which both the pull and the post below must cope with.
		server.on("topic/loadColumns", r -> new JSONArray());
		CommunityMain main = start(CommunityMain.class);
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		idleFor(500);
		swipe.setRefreshing(true);
		// setRefreshing(true) does not call the refresh listener, so onRefresh is called directly;
		// the wait then shows the spinner was turned off.
		main.onRefresh();
		idleUntil(() -> !swipe.isRefreshing());

		loginAs("zhangwei", "123456");
		SendTopic send = start(SendTopic.class);
		idleFor(500);
		type(send, R.id.et_sendmessage_topic, "标题");
		type(send, R.id.et_leavewords_content, "内容");
		click(send, R.id.btn_submit);
		// With no columns the post is refused before any request: still 13 topics on the server.
		assertEquals(send.getString(R.string.toast_connection_fail), latestToast());
		assertEquals(13, server.store.table("topics").size());
	}

	@Test
	public void t2_aFailedPullOrLoadMoreLeavesTheListLoadingOn() throws Exception {
		ZoneTopic zone = zone(ALL_TOPICS);
		GridView grid = zone.findViewById(R.id.gv_topics);
		SwipeRefreshLayout swipe = zone.findViewById(R.id.swipe_container);
		idleUntil(() -> count(grid) == 10);
		// The server is down for a pull: the shown page stays the one load-more follows.
		int port = server.port();
		// The pull fails because no server answers; restarting on the saved port matters because
		// the proxy set up in AppTest still names that port.
		server.stop();
		swipe.setRefreshing(true);
		zone.onRefresh();
		idleUntil(() -> !swipe.isRefreshing());
		server.start(port);
		// No network for a pull and a load-more: both end, and load-more works again later.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		swipe.setRefreshing(true);
		zone.onRefresh();
		// Without a network the pull ends at once, with no looper run needed.
		assertFalse(swipe.isRefreshing());
		// This load-more, made without a network, must not block the one after the network
		// returns, which brings the count from 10 to 13.
		loadMore(grid);
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		loadMore(grid);
		idleUntil(() -> count(grid) == 13);
		assertEquals("2015年家居流行色", titles(grid).get(12));
	}

	@Test
	public void t3_aTopicShowsItsTitleAuthorContentAndComments() throws Exception {
		TopicDetails a = details("t01");
		assertEquals("[设计交流] 2015年家居流行色", text(a, R.id.tv_topic_title));
		assertEquals("林晓设计", text(a, R.id.tv_userName));
		assertEquals("2015-05-10 08:00:00", text(a, R.id.tv_publish_time));
		assertEquals("1", text(a, R.id.tv_comment_num));
		assertEquals("1", text(a, R.id.tv_collection_num));
		String content = shadowOf((WebView) a.findViewById(R.id.webView_show_details)).getLastLoadDataWithBaseURL().data;
		assertTrue(content.contains("分享一些实用的经验") && content.contains("topic/t01_1.jpg"));
		String comments = shadowOf((WebView) a.findViewById(R.id.webView_show_comments)).getLastLoadDataWithBaseURL().data;
		assertTrue(comments.contains("张伟") && comments.contains("学到了"));
		// The stored view count checks that the server counted this read.
		assertEquals(121, server.store.find("topics", "topic_id", "t01").getInt("views"));

		click(a, R.id.iv_user_pic);
		// Tapping the author's picture opens the author's page with the author's user id, u01 for
		// t01.
		assertEquals("u01", awaitStarted(IndividualCenterActivity.class).getStringExtra("userId"));
	}

	@Test
	public void t3_anUnknownTopicShowsTheServersMessage() {
		TopicDetails a = start(TopicDetails.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetails.class)
				.putExtra("topic_id", "nope"));
		idleUntil(() -> "话题不存在".equals(latestToast()));
		// An unknown id gets the server's message as a toast, and the content stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.sv_content).getVisibility());
	}

	@Test
	public void withoutALoginFavouriteAndPostOpenTheLogin() {
		TopicDetails a = details("t02");
		click(a, R.id.btn_collection);
		// Without a login both actions open LoginActivity instead of sending anything, as the
		// empty favourites and unchanged topic count confirm.
		awaitStarted(LoginActivity.class);
		SendTopic send = start(SendTopic.class);
		idleUntil(() -> "全部话题".equals(text(send, R.id.tv_columns)));
		type(send, R.id.et_sendmessage_topic, "标题");
		type(send, R.id.et_leavewords_content, "内容");
		click(send, R.id.btn_submit);
		awaitStarted(LoginActivity.class);
		assertTrue(server.store.where("favorites", "target_id", "t02").isEmpty());
		assertEquals(13, server.store.table("topics").size());
	}

	@Test
	public void t4_aCommentShowsAndIsStoredAndAnEmptyOneIsRefused() throws Exception {
		loginAs("zhangwei", "123456");
		TopicDetails a = details("t02");
		type(a, R.id.et_send_comment, "   ");
		// A comment of spaces only leaves the send button disabled.
		assertFalse(a.findViewById(R.id.btn_send).isEnabled());

		type(a, R.id.et_send_comment, "配色真好");
		assertTrue(a.findViewById(R.id.btn_send).isEnabled());
		click(a, R.id.btn_send);
		idleUntil(() -> "评论成功".equals(latestToast()));
		// t02 had one comment, so one more makes 2; the new row is the first child of
		// layout_show_comment.
		assertEquals("2", text(a, R.id.tv_comment_num));
		View row = ((LinearLayout) a.findViewById(R.id.layout_show_comment)).getChildAt(0);
		assertEquals("配色真好", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
		assertEquals("张伟", ((TextView) row.findViewById(R.id.comment_username)).getText().toString());
		// The input is cleared after a successful send.
		assertEquals("", text(a, R.id.et_send_comment));
		JSONObject stored = server.store.find("comments", "content", "配色真好");
		// loginAs gives user u02 for zhangwei, the id the server stores with each of that user's
		// actions.
		assertEquals("u02", stored.getString("user_id"));
		assertEquals("t02", stored.getString("target_id"));
		// Read again, the topic shows it.
		assertTrue(shadowOf((WebView) details("t02").findViewById(R.id.webView_show_comments))
				.getLastLoadDataWithBaseURL().data.contains("配色真好"));
	}

	@Test
	public void t5_favouriteAndBack() throws Exception {
		loginAs("zhangwei", "123456");
		TopicDetails a = details("t02");
		assertEquals("0", text(a, R.id.tv_collection_num));
		click(a, R.id.btn_collection);
		idleUntil(() -> "收藏成功".equals(latestToast()));
		// The count and the stored favourite change together; the second click below removes both.
		assertEquals("1", text(a, R.id.tv_collection_num));
		assertEquals("u02", server.store.find("favorites", "target_id", "t02").getString("user_id"));

		click(a, R.id.btn_collection);
		idleUntil(() -> "已取消收藏".equals(latestToast()));
		assertEquals("0", text(a, R.id.tv_collection_num));
		assertTrue(server.store.where("favorites", "target_id", "t02").isEmpty());

		click(a, R.id.btn_back);
		// The back button finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void t6_followLeaveWordsAndShare() throws Exception {
		loginAs("zhangwei", "123456");
		TopicDetails a = details("t02");
		View attention = a.findViewById(R.id.btn_attention);
		// The next click asks for the opposite of what the button shows, so wait for the reply.
		click(a, R.id.btn_attention);
		// The button's background shows the follow state; t02's author is u03, so the follow row
		// links u02 to u03.
		idleUntil(() -> backgroundOf(attention) == R.drawable.btn_cancle_attention_selector);
		assertTrue(server.store.where("follows", "designer_user_id", "u03").stream()
				.anyMatch(f -> f.optString("user_id").equals("u02")));
		click(a, R.id.btn_attention);
		idleUntil(() -> backgroundOf(attention) == R.drawable.btn_attention_selector);
		assertTrue(server.store.where("follows", "user_id", "u02").stream()
				.noneMatch(f -> f.optString("designer_user_id").equals("u03")));

		click(a, R.id.btn_leaveword);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_leave_word).getVisibility());
		assertEquals("陈默设计", text(a, R.id.tv_sendmessage_receiver));
		click(a, R.id.btn_ok);
		// An empty subject is refused with a toast before any request is made.
		assertEquals(a.getString(R.string.toast_input_your_subject), latestToast());
		type(a, R.id.et_sendmessage_topic, "想请您设计");
		type(a, R.id.et_leavewords_content, "茶室怎么收费？");
		click(a, R.id.btn_ok);
		idleUntil(() -> "留言成功".equals(latestToast()));
		// After a sent message the leave-word panel is hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.layout_leave_word).getVisibility());
		JSONObject message = server.store.find("messages", "subject", "想请您设计");
		assertEquals("u02", message.getString("send_user_id"));
		assertEquals("u03", message.getString("receive_user_id"));

		click(a, R.id.btn_share);
		Intent[] chooser = new Intent[1];
		idleUntil(() -> (chooser[0] = nextStarted()) != null);
		// Sharing starts a chooser whose wrapped intent carries the topic title and its topicId.
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		String shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("北欧风软装搭配欣赏") && shared.contains("topicId=t02"));
	}

	@Test
	public void t7_aTopicPostedWithAPictureIsOnTheServerAndInItsColumn() throws Exception {
		loginAs("zhangwei", "123456");
		SendTopic a = start(SendTopic.class);
		idleUntil(() -> "全部话题".equals(text(a, R.id.tv_columns)));
		int topics = server.store.table("topics").size();
		type(a, R.id.et_leavewords_content, "<p>客厅换了新沙发</p>");
		click(a, R.id.btn_submit);
		// Without a title the post is refused and the topic count stays the same.
		assertEquals(a.getString(R.string.toast_input_title), latestToast());
		assertEquals(topics, server.store.table("topics").size());

		click(a, R.id.tv_columns);
		ListView columns = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// Row 2 is 软装欣赏, whose info_code is 100002, as the stored topic shows.
		columns.performItemClick(null, 2, 2);
		assertEquals("软装欣赏", text(a, R.id.tv_columns));

		click(a, R.id.btn_pick_photo);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The registered stream gives the picker's URI the bytes of a PNG, so the activity can
		// read the picture.
		shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(StubServer.png("sofa")));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The picked picture goes into the content as a $$image-path$$ placeholder under
		// user_topic/topic_image/.
		assertTrue(text(a, R.id.et_leavewords_content).contains("$$image-path$$user_topic/topic_image/"));
		// A picture from a provider whose URI is not a media one.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A8");
		shadowOf(a.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(StubServer.png("rug")));
		// The stored file name follows the URI: the media URI gives 7.jpg, the document URI
		// image%3A8 gives image_8.jpg.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
		type(a, R.id.et_sendmessage_topic, "新客厅");
		click(a, R.id.btn_submit);
		idleUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.send_success), latestToast());

		JSONObject posted = server.store.find("topics", "title", "新客厅");
		assertEquals("100002", posted.getString("info_code"));
		assertEquals("u02", posted.getString("user_id"));
		String path = posted.getJSONArray("topic_image_path").getString(0);
		assertTrue(path, path.startsWith("user_topic/topic_image/") && path.endsWith("/7.jpg"));
		assertTrue(posted.getJSONArray("topic_image_path").getString(1).endsWith("/image_8.jpg"));
		// In the stored content the placeholder has become a photohost URL; fetched through the
		// proxy, it returns the bytes that were uploaded.
		assertTrue(posted.getString("content").contains("http://images.photohost.example/" + path));
		try (InputStream in = new URL("http://images.photohost.example/" + path).openStream()) {
			assertArrayEquals(server.store.uploads.get(path), in.readAllBytes());
		}
		GridView grid = zone("100002").findViewById(R.id.gv_topics);
		// The new topic joins column 100002, making four, and is listed first, with its picture
		// shown.
		idleUntil(() -> count(grid) == 4);
		assertEquals("新客厅", titles(grid).get(0));
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_topic_one).getVisibility());
	}

	/** T1: on a screen of density 2.0 the column shortcuts keep 10dp, 20 pixels, apart. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void t1_onADenseScreenTheColumnShortcutsKeepTenDpApart() throws Exception {
		// DensityUtil keeps the sizes it first measured: a fresh start measures this screen.
		Field width = DensityUtil.class.getDeclaredField("width");
		width.setAccessible(true);
		// Zeroing width and space makes DensityUtil measure this xhdpi screen again; the finally
		// block zeroes them once more so later tests measure their own screens.
		width.set(null, 0);
		DensityUtil.space = 0;
		try {
			CommunityMain main = start(CommunityMain.class);
			// Each shortcut gets a fifth of the window width less 20 pixels; a 720-pixel window,
			// for example, would give 124.
			assertEquals(DensityUtil.getWindowWidth(main) / 5 - 20, main.findViewById(R.id.iv_all_topic).getLayoutParams().width);
		} finally {
			width.set(null, 0);
			DensityUtil.space = 0;
		}
	}
}
