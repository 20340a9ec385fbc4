/*
 * Drives the home screen under Robolectric, starting each test from a MainActivity opened over the
 * installed offline data with its first ten schemes shown. The tests act on the pull-to-refresh
 * list, the order tabs, the room filter or the bottom tabs. They then check the scheme names the
 * list's adapter holds, the screens that get started, or the city stored in Configuration. names()
 * reads straight from the adapter, so every check follows what the adapter holds rather than what
 * is drawn. loadMore() and pull() imitate the user scrolling to the end and pulling down from the
 * top.
 */
package com.velsalix.icloudzume.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.CommunityMain;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.goods.GoodsMain;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** S2: the home list of shared schemes, its tabs, paging and room filter, the city, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {
	private MainActivity home;
	/**
	 * Set in openHome once the activity has started; names(), loadMore() and pull() all work
	 * through it.
	 */
	private PullRefreshAndLoadMoreListView list;

	@Before
	public void openHome() throws Exception {
		installOfflineData();
		home = start(MainActivity.class);
		list = home.findViewById(R.id.main_pull_refresh_view);
		// The first page holds ten schemes, and the paging and filter tests count from that, so
		// each test starts only after the page has arrived.
		idleUntil(() -> names().size() == 10);
	}

	/** The schemes the list shows, in order. */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// The adapter != null check keeps names() empty before the list has an adapter, so
		// idleUntil can poll it from the very start.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Only DesignScheme items are collected, so positions in the returned list need not
			// match adapter positions when the adapter holds other rows.
			if (adapter.getItem(i) instanceof DesignScheme) {
				names.add(((DesignScheme) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	@Test
	public void tabsListTheSharedSchemesByTheirOrder() {
		// comprehensive: the pinned schemes first, the most favourited of them first
		assertEquals("暖木北欧客厅", names().get(0));
		assertEquals("新中式茶室", names().get(1));
		RadioGroup tabs = home.findViewById(R.id.rg_select);
		// The second tab reorders the schemes, so the test waits on its new first entry rather
		// than on the size.
		tabs.getChildAt(1).performClick();
		idleUntil(() -> names().get(0).equals("现代主卧"));
		tabs.getChildAt(2).performClick();
		// The third tab shows five schemes.
		idleUntil(() -> names().size() == 5);
		assertEquals("北欧小书房", names().get(0));
	}

	private void loadMore() {
		// Selecting the second-to-last row brings the end of the list into view. The list is then
		// told that scrolling has come to rest, which is when a load-more check can act.
		list.setSelection(list.getCount() - 2);
		idleFor(200);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	private void pull() {
		list.setSelection(0);
		idleFor(200);
		// All four events share the down time t, as one gesture does. The finger goes from y 20 to
		// 600 over 300 ms, dragging the top of the list far down before ACTION_UP lets go.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndAPullStartsAgain() {
		loadMore();
		// The next page adds three schemes: 10 + 3 = 13, so the newest one sits at index 12.
		idleUntil(() -> names().size() == 13);
		assertEquals("极简白色卧室", names().get(12));
		pull();
		// A pull reloads from the first page, so the list is back to ten.
		idleUntil(() -> names().size() == 10);
	}

	@Test
	public void afterAFailedPullLoadMoreAppendsTheNextPage() throws Exception {
		// The port is kept so the server can return on the same address the app already uses.
		int port = server.port();
		server.stop();
		pull();
		// With the server down the refresh fails, and the failure shows as a toast.
		idleUntil(() -> latestToast() != null);
		server.start(port);
		// Load-more must still ask for the next page after the failed pull, so the list grows from
		// 10 to 13 instead of starting over.
		loadMore();
		idleUntil(() -> names().size() == 13);
		assertEquals("极简白色卧室", names().get(12));
	}

	@Test
	public void roomFilterNarrowsTheList() {
		click(home, R.id.rg_space);
		Dialog rooms = ShadowDialog.getLatestDialog();
		ListView options = rooms.findViewById(R.id.lv_pop_content);
		assertEquals("卧室", options.getAdapter().getItem(2));
		// Clicking position 2 picks the entry checked on the line above.
		options.performItemClick(null, 2, 2);
		idleUntil(() -> names().size() == 3);
		assertEquals(List.of("现代主卧", "奶油风卧室", "极简白色卧室"), names());
		// The filter button takes the chosen room's name as its label.
		assertEquals("卧室", ((Button) home.findViewById(R.id.rg_space)).getText().toString());
	}

	@Test
	public void aSchemeOpensItsCaseAndTheCityIsLocated() {
		// Position 2 of the list is scheme s03, and the details intent carries that id.
		list.performItemClick(null, 2, 2);
		Intent details = awaitStarted(CaseDetailsActivity.class);
		assertEquals("s03", details.getStringExtra("designSchemeId"));
		// By the time the details open, Configuration holds the located city's code and GPS city
		// name.
		assertEquals("310100", Configuration.getCityCode());
		assertEquals("上海", Configuration.getGpsCityName());
	}

	@Test
	public void bottomTabsOpenGoodsCommunityAndLoginFirst() {
		click(home, R.id.btn_tab_store);
		assertEquals(GoodsMain.class.getName(), nextStarted().getComponent().getClassName());
		click(home, R.id.btn_tab_community);
		assertEquals(CommunityMain.class.getName(), nextStarted().getComponent().getClassName());
		click(home, R.id.btn_tab_individualcenter);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("IndividualCenterActivity", login.getStringExtra("to_page"));
		// Only three screens start: the personal-centre tab goes through login with its target in
		// to_page, and nothing else is launched.
		assertNull(nextStarted());
	}
}
