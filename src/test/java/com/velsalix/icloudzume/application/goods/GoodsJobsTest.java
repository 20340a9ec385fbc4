/*
 * Robolectric tests that drive the goods home screen, its category tab and the goods list screen
 * against the test's stub server, checking adapter contents, the intents started, and toasts. The
 * four public static helpers read a bound cell, tap a row, count adapter items and count direct
 * children, and BrandJobsTest imports them, so changing their signatures affects both files. Each
 * test starts a screen and waits with idleUntil for a count or text that only appears once the
 * screen has loaded, then reads and asserts. Reading before that wait would see empty or stale
 * lists.
 */
package com.velsalix.icloudzume.application.goods;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.LoadMoreGridView;
import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goodsbrand.BrandActivity;
import com.velsalix.icloudzume.application.goodsbrand.GoodsActivity;
import com.velsalix.icloudzume.application.main.MainActivity;
import com.velsalix.icloudzume.application.main.Welcome;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The goods jobs G1-G3: the goods home, the categories and the goods list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends AppTest {

	/** A cell's text as the list's adapter shows it. */
	public static String cell(AdapterView<?> list, int position, int textId) {
		// Passing null as the convertView makes the adapter inflate a fresh view, so the text
		// comes from binding this one position and not from a row already on screen.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	/**
	 * Gets the row view from the adapter and passes the position as both position and id, which
	 * fires the list's item-click listener without the row being laid out.
	 */
	public static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Returns 0 while no adapter is set, so idleUntil conditions can call it before the first
	 * reply; the view itself must exist, which is why callers check findViewById for null first.
	 */
	public static int count(Activity a, int id) {
		Adapter adapter = ((AdapterView<?>) a.findViewById(id)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Counts direct children, for screens that add their rows as views instead of through an
	 * adapter.
	 */
	public static int rows(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	@Test
	public void goodsHomeShowsHotCategoriesBrandsAndNewGoods() {
		GoodsMain main = start(GoodsMain.class);
		// The null check comes first and && short-circuits, because the hot-brand grid may not be
		// in the layout yet when the first check runs.
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) > 0);
		AdapterView<?> categories = main.findViewById(R.id.gv_hotStype);
		AdapterView<?> brands = main.findViewById(R.id.gv_hotbrand);
		// Six category cells, where the last (position 5) is the "more" cell checked below.
		assertEquals(6, categories.getCount());
		assertEquals("沙发", cell(categories, 0, R.id.tv_name));
		assertEquals(main.getString(R.string.common_more_category), cell(categories, 5, R.id.tv_name));
		assertEquals(5, brands.getCount());
		assertEquals("简木家居", cell(brands, 0, R.id.tv_name));
		// the "more" cell, recycled for a brand, shows that brand's logo
		View recycled = brands.getAdapter().getView(0, brands.getAdapter().getView(4, null, brands), brands);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.iv_icon).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.iv_icon_bg).getVisibility());
		// the header and the ten newest goods, Taobao ones with their own price
		AdapterView<?> newGoods = main.findViewById(R.id.gv_newGoods);
		// Position 1 holds the first good, so the click at position 3 reaches the third good,
		// whose id is g22.
		assertEquals(11, newGoods.getCount());
		assertEquals("￥89.00", cell(newGoods, 1, R.id.tv_goods_price));
		// A null view is passed because the click listener here only needs the position.
		newGoods.performItemClick(null, 3, 3);
		assertEquals("g22", awaitStarted(GoodsDetailsActivity.class).getStringExtra("goods_id"));
		tap(categories, 0);
		assertEquals("c11", awaitStarted(GoodsActivity.class).getStringExtra("categoryId"));
		tap(brands, 1);
		Intent brand = awaitStarted(BrandActivity.class);
		assertEquals("b2", brand.getStringExtra("brandId"));
		assertEquals("北境设计", brand.getStringExtra("brandName"));
	}

	@Test
	public void goingBackShowsTheListsAgain() {
		GoodsMain main = start(GoodsMain.class);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		click(main, R.id.rb_tab2);
		// Five category rows are added straight into layout_show_content, so rows counts children
		// instead of adapter items.
		idleUntil(() -> main.findViewById(R.id.layout_show_content) != null && rows(main, R.id.layout_show_content) == 5);
		((ViewGroup) main.findViewById(R.id.layout_show_content)).getChildAt(1).performClick();
		// Opening the second category row brings in the type list, one more step that back presses
		// later unwind.
		idleUntil(() -> main.findViewById(R.id.produce_type_list) != null);
		click(main, R.id.rb_tab1);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		// Each back press returns one step, most recent first: from the home reached through
		// rb_tab1 back to the five-entry type list.
		main.onBackPressed();
		assertEquals(5, count(main, R.id.produce_type_list));
		main.onBackPressed(); // the categories
		main.onBackPressed(); // the goods home, which loads again
		// The latest dialog is the loading one for the reload, so waiting for it to close means
		// the home lists are filled before they are counted.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(11, count(main, R.id.gv_newGoods));
		assertEquals(6, count(main, R.id.gv_hotStype));
		assertEquals(5, count(main, R.id.gv_hotbrand));
	}

	@Test
	public void categoriesOpenSubCategoriesAndGoodsAndSearchByName() {
		GoodsMain main = start(GoodsMain.class);
		click(main, R.id.rb_tab2);
		idleUntil(() -> main.findViewById(R.id.layout_show_content) != null && rows(main, R.id.layout_show_content) == 5);
		LinearLayout content = main.findViewById(R.id.layout_show_content);
		View living = content.getChildAt(0);
		assertEquals("客厅家具", ((TextView) living.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("沙发、茶几、电视柜", ((TextView) living.findViewById(R.id.tv_introduce)).getText().toString());

		// With an empty key the search only shows a toast, so nextStarted must stay null.
		click(main, R.id.btn_search);
		assertEquals("请输入商品名称", latestToast());
		assertEquals(null, nextStarted());
		((EditText) main.findViewById(R.id.et_search_key)).setText("沙发");
		click(main, R.id.btn_search);
		assertEquals("沙发", awaitStarted(GoodsActivity.class).getStringExtra("goodsName"));

		// The second category opens with five types, and the sub-category list first shows the
		// three children of type 0.
		content.getChildAt(1).performClick();
		idleUntil(() -> main.findViewById(R.id.produce_list) != null && count(main, R.id.produce_list) == 3);
		AdapterView<?> types = main.findViewById(R.id.produce_type_list);
		AdapterView<?> subs = main.findViewById(R.id.produce_list);
		assertEquals(5, types.getCount());
		assertEquals("床", cell(subs, 0, R.id.tv_name));
		// Tapping a type rebinds the same sub-category list, so subs, read before the tap, now
		// shows the children of type 3.
		tap(types, 3);
		assertEquals("吊灯", cell(subs, 0, R.id.tv_name));
		tap(subs, 1);
		assertEquals("c42", awaitStarted(GoodsActivity.class).getStringExtra("categoryId"));
	}

	@Test
	public void goodsListSearchesSortsFiltersAndLoadsMore() {
		start(Welcome.class);
		awaitStarted(MainActivity.class); // the offline data, which holds the styles
		GoodsActivity list = start(GoodsActivity.class);
		// The first page holds 10 goods.
		idleUntil(() -> count(list, R.id.gv_goods) == 10);
		assertEquals("产品", text(list, R.id.tv_title));
		LoadMoreGridView grid = list.findViewById(R.id.gv_goods);
		// Selecting the last row, pausing so the selection settles, and then reporting an idle
		// scroll state makes LoadMoreGridView ask for the next page, which brings the count from
		// 10 to 20.
		grid.setSelection(9);
		idleFor(200);
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> count(list, R.id.gv_goods) == 20);

		EditText search = list.findViewById(R.id.et_brandnamesearch_key);
		search.setText("沙发");
		clickText(list, "搜索");
		// The key narrows the list to 4 goods.
		idleUntil(() -> count(list, R.id.gv_goods) == 4);
		// The first price click sorts one way and the second reverses it, shown by a different
		// name in cell 0 each time.
		click(list, R.id.rb_price);
		idleUntil(() -> cell(grid, 0, R.id.tv_goods_name).equals("真皮功能沙发"));
		click(list, R.id.rb_price);
		idleUntil(() -> cell(grid, 0, R.id.tv_goods_name).equals("布艺单人沙发"));

		// Clearing the key and searching again goes back to the first unfiltered page of 10.
		search.setText("");
		clickText(list, "搜索");
		idleUntil(() -> count(list, R.id.gv_goods) == 10);
		click(list, R.id.btn_filter);
		// Filters add up: the style gives 5 goods, adding a colour gives 2, and adding a brand
		// gives 1, each applied by btn_ok.
		choose(list, R.id.layout_style, "新中式");
		click(list, R.id.btn_ok);
		idleUntil(() -> count(list, R.id.gv_goods) == 5);
		choose(list, R.id.layout_color, "红色");
		click(list, R.id.btn_ok);
		idleUntil(() -> count(list, R.id.gv_goods) == 2);
		choose(list, R.id.layout_brand, "光影灯饰");
		// The picked brand is shown in tv_brand before it is applied.
		assertEquals("光影灯饰", text(list, R.id.tv_brand));
		click(list, R.id.btn_ok);
		idleUntil(() -> count(list, R.id.gv_goods) == 1);
		assertEquals("中式宫灯吊灯", cell(grid, 0, R.id.tv_goods_name));
	}

	@Test
	public void repliesWithOnlyAMessageShowIt() {
		GoodsActivity list = start(GoodsActivity.class);
		idleUntil(() -> count(list, R.id.gv_goods) == 10);
		LoadMoreGridView grid = list.findViewById(R.id.gv_goods);
		// Replacing the handler for this path makes the search reply carry only a failure message.
		server.on("online/queryOfflineGoodsByMark", r -> StubServer.fail("系统繁忙"));
		clickText(list, "搜索");
		awaitToast("系统繁忙");
		idleFor(200);
		assertEquals(0, grid.getChildCount()); // no cell of the last query is left to tap

		// The category-and-brand path serves both the filter's brand list and the home's category
		// tab. Its handler is swapped before each one so that each toast shows which screen
		// reported it.
		server.on("online/getOnlineCategoryAndBrand", r -> StubServer.fail("品牌加载失败"));
		click(list, R.id.btn_filter);
		click(list, R.id.layout_brand);
		awaitToast("品牌加载失败");
		server.on("online/getOnlineCategoryAndBrand", r -> StubServer.fail("分类加载失败"));
		click(start(GoodsMain.class), R.id.rb_tab2);
		awaitToast("分类加载失败");
	}

	/** Opens a filter's list and picks the row with this text. */
	private static void choose(Activity a, int filter, String value) {
		click(a, filter);
		// Waits until the latest dialog is showing and holds the option list, since the list
		// exists only after the filter opens it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_pop_content) != null);
		AdapterView<?> options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_pop_content);
		for (int i = 0; i < options.getCount(); i++) {
			// Matching uses equals on the adapter item, so the value must equal the item exactly
			// as the adapter holds it.
			if (options.getAdapter().getItem(i).equals(value)) {
				tap(options, i);
				return;
			}
		}
		// Reached only when no row matched, which fails the test and names the missing value.
		throw new AssertionError("no option " + value);
	}
}
