/*
 * Robolectric tests for the all-brands list on the goods home, a brand's page and menu, the
 * schemes-and-stores screen, and how the stores follow the configured city. The @Before method
 * sets the city before each test, and the store counts asserted depend on it. The adapter helpers
 * are imported from GoodsJobsTest. brand builds the intent that opens a brand page, and chooseCity
 * changes Configuration and returns a result to the stores screen.
 */
package com.velsalix.icloudzume.application.goodsbrand;

import static com.velsalix.icloudzume.application.goods.GoodsJobsTest.cell;
import static com.velsalix.icloudzume.application.goods.GoodsJobsTest.count;
import static com.velsalix.icloudzume.application.goods.GoodsJobsTest.rows;
import static com.velsalix.icloudzume.application.goods.GoodsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.goods.GoodsMain;
import com.velsalix.icloudzume.application.individualcenter.ChoiceCityActivity;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The brand jobs G4-G6: all brands, a brand's page, its schemes and its stores in a city. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest extends AppTest {

	@Before
	public void inShanghai() {
		// Set before each test because the store lists are filtered by the configured city; b1 has
		// two stores matching this code and one matching the Beijing code used later.
		Configuration.setCityCode("310100");
		Configuration.setCityName("上海");
	}

	/**
	 * Carries the brandId and brandName extras, the same ones a brand cell puts on the intent it
	 * starts.
	 */
	private static Intent brand(String id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("brandId", id)
				.putExtra("brandName", name);
	}

	@Test
	public void allBrandsListAndOpenABrand() throws Exception {
		// Clearing b5's logo before the screen loads gives the last brand row no logo, which the
		// recycling check below needs.
		server.store.find("brands", "id", "b5").put("logo", "");
		GoodsMain main = start(GoodsMain.class);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		tap((AdapterView<?>) main.findViewById(R.id.gv_hotbrand), 4); // 更多
		idleUntil(() -> main.findViewById(R.id.lv_show_list) != null && count(main, R.id.lv_show_list) == 5);
		AdapterView<?> brands = main.findViewById(R.id.lv_show_list);
		assertEquals("简木家居", cell(brands, 0, R.id.tv_brand_name));
		// The goods and store counts are compared as the strings the row shows.
		assertEquals("5", cell(brands, 0, R.id.tv_goods_num));
		assertEquals("3", cell(brands, 0, R.id.tv_stores_num));
		// a row recycled for a brand without a logo drops the logo it showed
		View row = brands.getAdapter().getView(0, null, brands);
		ImageView logo = row.findViewById(R.id.iv_brand);
		// The logo only arrives after a wait, so it must be set before the row is reused;
		// otherwise the null drawable below would prove nothing.
		idleUntil(() -> logo.getDrawable() != null);
		// Binding position 4 (b5, with an empty logo) into the same row view must clear the
		// drawable it held.
		brands.getAdapter().getView(4, row, brands);
		assertNull(logo.getDrawable());
		tap(brands, 4);
		Intent opened = awaitStarted(BrandActivity.class);
		assertEquals("b5", opened.getStringExtra("brandId"));
		assertEquals("织梦布艺", opened.getStringExtra("brandName"));

		// From the home, back returns to all brands. The wait for the dialog makes sure the reload
		// has finished before the rows are counted.
		click(main, R.id.rb_tab1);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		main.onBackPressed(); // all brands, which load again
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, count(main, R.id.lv_show_list));
	}

	@Test
	public void leavingAllBrandsBeforeTheirReply() {
		GoodsMain main = start(GoodsMain.class);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		// The latch holds the server's reply until the screen has been left, so the reply arrives
		// after all brands is gone; its body "busy" is not a normal reply.
		CountDownLatch left = new CountDownLatch(1);
		server.on("online/getOnlineCategoryAndBrand", r -> {
			left.await();
			return "busy";
		});
		tap((AdapterView<?>) main.findViewById(R.id.gv_hotbrand), 4);
		idleUntil(() -> main.findViewById(R.id.lv_show_list) != null);
		// Closing the loading dialog and then pressing back leaves all brands while the request is
		// still open.
		ShadowDialog.getLatestDialog().onBackPressed();
		main.onBackPressed();
		// Releasing the latch lets the late reply land, and after a second of idling the home must
		// still show its 5 brands.
		left.countDown();
		idleFor(1000);
		idleUntil(() -> count(main, R.id.gv_hotbrand) == 5); // the goods home
	}

	@Test
	public void brandPageShowsGoodsSchemesStoresAndItsMenuOpensTheLists() {
		BrandActivity page = start(BrandActivity.class, brand("b1", "简木家居"));
		// sv_content becomes visible only after the brand info has loaded; the failure tests show
		// it staying GONE.
		idleUntil(() -> page.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		assertEquals("简木家居", text(page, R.id.tv_brandName));
		// The goods are split over two columns that hold 5 together, and at this count
		// btn_all_goods stays hidden.
		assertEquals(5, rows(page, R.id.layout_goods1) + rows(page, R.id.layout_goods2));
		assertEquals(View.GONE, page.findViewById(R.id.btn_all_goods).getVisibility());
		assertEquals(6, rows(page, R.id.layout_matching_design));
		assertEquals(2, rows(page, R.id.layout_peciality_storesinfo)); // the Shanghai ones

		clickText(page, "搜索");
		assertEquals("请输入商品名称", latestToast());
		((EditText) page.findViewById(R.id.et_brandnamesearch_key)).setText("床");
		clickText(page, "搜索");
		Intent search = awaitStarted(GoodsActivity.class);
		// The search intent is started by hand to check its results, where the key matches one
		// good.
		GoodsActivity found = start(GoodsActivity.class, search);
		idleUntil(() -> count(found, R.id.gv_goods) == 1);
		assertEquals("实木双人床", cell((AdapterView<?>) found.findViewById(R.id.gv_goods), 0, R.id.tv_goods_name));

		// btn_direct opens the menu whose entries are clicked next, each starting its own screen.
		click(page, R.id.btn_direct);
		click(page, R.id.layout_navigation_goods);
		GoodsActivity goods = start(GoodsActivity.class, awaitStarted(GoodsActivity.class));
		idleUntil(() -> count(goods, R.id.gv_goods) == 5);

		click(page, R.id.layout_navigation_design);
		Intent designs = awaitStarted(ShowSchameActivity.class);
		// The six schemes travel as a serializable list extra, matching the six rows the schemes
		// screen shows.
		assertEquals(6, ((List<?>) designs.getSerializableExtra("designlist")).size());
		ShowSchameActivity schemes = start(ShowSchameActivity.class, designs);
		assertEquals("简木家居", text(schemes, R.id.tv_title));
		assertEquals(6, rows(schemes, R.id.layout_content_list));
		((ViewGroup) schemes.findViewById(R.id.layout_content_list)).getChildAt(0).performClick();
		assertEquals("s13", awaitStarted(CaseDetailsActivity.class).getStringExtra("designSchemeId"));

		click(page, R.id.layout_navigation_stores);
		Intent stores = awaitStarted(ShowSchameActivity.class);
		// The stores entry starts the same screen but passes brandId and a list of the two stores
		// in the configured city.
		assertEquals("b1", stores.getStringExtra("brandId"));
		assertEquals(2, ((List<?>) stores.getSerializableExtra("storeslist")).size());
	}

	@Test
	public void storesFollowTheChosenCity() {
		assertEquals("上海", text(start(ShowSchameActivity.class), R.id.tv_gpscity)); // with no extras at all

		ShowSchameActivity stores = start(ShowSchameActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ShowSchameActivity.class).putExtra("brandId", "b1").putExtra("brandName", "简木家居"));
		// The stores are loaded from brandId for the configured city, giving the same two rows.
		idleUntil(() -> rows(stores, R.id.layout_content_list) == 2);
		assertEquals("上海", text(stores, R.id.tv_gpscity));

		chooseCity(stores, "110100", "北京");
		idleUntil(() -> rows(stores, R.id.layout_content_list) == 1);
		assertEquals("北京", text(stores, R.id.tv_gpscity));
		View row = ((ViewGroup) stores.findViewById(R.id.layout_content_list)).getChildAt(0);
		assertEquals("简木家居 朝阳店", ((TextView) row.findViewById(R.id.tv_ownerstore_name)).getText().toString());

		chooseCity(stores, "330100", "杭州");
		// A city with no stores leaves the list empty and shows layout_no_stores, which names the
		// city.
		idleUntil(() -> rows(stores, R.id.layout_content_list) == 0);
		assertEquals(View.VISIBLE, stores.findViewById(R.id.layout_no_stores).getVisibility());
		assertEquals("杭州", text(stores, R.id.tv_location_city));
	}

	/** What ChoiceCityActivity does when a city is picked. */
	private static void chooseCity(ShowSchameActivity stores, String code, String name) {
		click(stores, R.id.layout_gps_title);
		Intent choice = awaitStarted(ChoiceCityActivity.class);
		// The result intent is empty, so the new city reaches the screen only through
		// Configuration, which is why Configuration is set before the result is delivered; 100 is
		// passed as the result code.
		Configuration.setCityCode(code);
		Configuration.setCityName(name);
		shadowOf(stores).receiveResult(choice, 100, new Intent());
	}

	@Test
	public void anUnknownBrandShowsTheServersMessage() {
		// An id the store does not know makes the server reply with a message, which is toasted,
		// and the content stays hidden.
		BrandActivity page = start(BrandActivity.class, brand("nope", "?"));
		idleUntil(() -> "品牌不存在".equals(latestToast()));
		assertEquals(View.GONE, page.findViewById(R.id.sv_content).getVisibility());
	}

	@Test
	public void repliesWithOnlyAMessageShowIt() {
		// Here the brand info reply carries only a message, so the page toasts it and keeps its
		// content hidden.
		server.on("online/brandInfo", r -> StubServer.fail("系统繁忙"));
		BrandActivity page = start(BrandActivity.class, brand("b1", "简木家居"));
		awaitToast("系统繁忙");
		assertEquals(View.GONE, page.findViewById(R.id.sv_content).getVisibility());

		GoodsMain main = start(GoodsMain.class);
		idleUntil(() -> main.findViewById(R.id.gv_hotbrand) != null && count(main, R.id.gv_hotbrand) == 5);
		// The failure is set only after the home has loaded, so that only the all-brands request
		// made by the "more" cell fails.
		server.on("online/getOnlineCategoryAndBrand", r -> StubServer.fail("品牌加载失败"));
		tap((AdapterView<?>) main.findViewById(R.id.gv_hotbrand), 4);
		awaitToast("品牌加载失败");
	}
}
