/*
 * Robolectric tests for the goods-details screen and the screens it leads to, run against the
 * server object. Each test opens a goods through open, which fixes the city to Shanghai before
 * starting the activity and waits for the content to show, so store lists start from Shanghai's.
 * Views are found by their shown text with find and tapped with tap, which climbs to the first
 * ancestor that handles the tap. Results are then checked in server.store tables such as
 * favorites, comments and cash_returns. As in the case tests, zhangwei is stored as u02 and lili
 * as u04.
 */
package com.velsalix.icloudzume.application.socialcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.goodsbrand.BrandActivity;
import com.velsalix.icloudzume.application.individualcenter.ChoiceCityActivity;
import com.velsalix.icloudzume.application.individualcenter.MyCollection;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.framework.widget.ScrollGridView;
import com.velsalix.stubserver.Shapes;
import com.velsalix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs D1-D6: a goods' details, favouring it, commenting on it, claiming a store's cash return,
 * sharing it, opening its brand, buying on Taobao and changing the city of its stores.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsJobsTest extends AppTest {

	/** Opens the goods' details in Shanghai and waits until they show. */
	private GoodsDetailsActivity open(String goodsId) {
		// Set before the activity starts, so the stores it lists are Shanghai's; d1 expects the
		// brand's two Shanghai stores and d6 changes the city through the city screen.
		Configuration.setCityCode("310100");
		Configuration.setCityName("上海");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		intent.putExtra("goods_id", goodsId);
		GoodsDetailsActivity activity = start(GoodsDetailsActivity.class, intent);
		idleUntil(() -> activity.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Taps the view showing the text (a tab checks itself), or the nearest of its parents that takes taps. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		// performClick is true only when a click listener ran; a RadioButton checks itself even
		// without one, so the climb stops there instead of going on to its group. The loop has no
		// other stop, so text whose views and ancestors all ignore taps fails once the climb
		// passes the top view.
		while (!v.performClick() && !(v instanceof RadioButton)) {
			v = (View) v.getParent();
		}
	}

	private static LinearLayout rows(Activity activity, int id) {
		return (LinearLayout) activity.findViewById(id);
	}

	private JSONObject lastRow(String table) {
		// The last row is taken as the newest; an empty table throws here.
		return server.store.table(table).get(server.store.table(table).size() - 1);
	}

	@Test
	public void d1DetailsShowNamePricesBrandStoresAttributesAndComments() {
		GoodsDetailsActivity activity = open("g01");
		assertEquals("北欧布艺三人沙发", text(activity, R.id.tv_goods_name));
		assertEquals("￥4599.00", text(activity, R.id.tv_goods_price));
		assertEquals("￥5999.00", text(activity, R.id.tv_goods_originalprice));
		assertEquals("简木家居", text(activity, R.id.tv_brand_name));
		assertEquals("5", text(activity, R.id.tv_goods_num));
		assertEquals("3", text(activity, R.id.tv_stores_num));
		assertEquals("1", text(activity, R.id.tv_collection_num));
		// Two description pictures, the layout the last test fills from goods_brief.
		assertEquals(2, rows(activity, R.id.layout_goods_list).getChildCount());
		// the stores tab: the city row, then the brand's two Shanghai stores with their cash return
		LinearLayout stores = rows(activity, R.id.layout_goods_details);
		// The city row plus two stores; the stores counter above reads 3 while this city lists
		// two.
		assertEquals(3, stores.getChildCount());
		assertEquals("上海", text(activity, R.id.tv_location));
		assertNotNull(find(stores, "简木家居 徐汇旗舰店"));
		assertNotNull(find(stores, "简木家居 浦东店"));
		assertNotNull(find(stores, "￥200.00"));

		// The 规格 tab reuses the same container, now holding three attribute rows, one of them 实木.
		tap(activity.findViewById(R.id.rg_select), "规格");
		assertNotNull(find(rows(activity, R.id.layout_goods_details), "实木"));
		assertEquals(3, rows(activity, R.id.layout_goods_details).getChildCount());

		// The comment tab's label carries the count, so the full text 评论（1） is tapped.
		tap(activity.findViewById(R.id.rg_select), "评论（1）");
		LinearLayout comments = rows(activity, R.id.layout_show_comment);
		assertEquals(1, comments.getChildCount());
		assertNotNull(find(comments, "坐感很好，颜色耐脏"));
		assertNotNull(find(comments, "张伟"));

		// recommended: the Taobao goods of the same style
		tap(activity.findViewById(R.id.rg_select), "推荐");
		ScrollGridView recommend = activity.findViewById(R.id.gv_recommend);
		assertEquals(1, recommend.getAdapter().getCount());
		View cell = recommend.getAdapter().getView(0, null, recommend);
		assertEquals("￥89.00", ((TextView) cell.findViewById(R.id.tv_goods_price)).getText().toString());
	}

	@Test
	public void d2FavouriteAndBackCountAndServerFollow() throws Exception {
		// Before loginAs the screen is a guest's, so the favourite tap opens the login screen.
		GoodsDetailsActivity guest = open("g02");
		click(guest, R.id.btn_collection);
		assertNotNull(awaitStarted(LoginActivity.class));

		loginAs("lili", "123456");
		GoodsDetailsActivity activity = open("g02");
		// g02 starts with no favourites; lili (u04) adds one and removes it, each checked on
		// screen and in the store.
		assertEquals("0", text(activity, R.id.tv_collection_num));
		click(activity, R.id.btn_collection);
		idleUntil(() -> text(activity, R.id.tv_collection_num).equals("1"));
		assertNotNull(Shapes.favorite(server.store, "u04", "goods", "g02"));
		assertEquals("收藏成功", latestToast());

		click(activity, R.id.btn_collection);
		idleUntil(() -> text(activity, R.id.tv_collection_num).equals("0"));
		assertNull(Shapes.favorite(server.store, "u04", "goods", "g02"));
		// opened again, the screen shows what the server keeps
		assertEquals("0", text(open("g02"), R.id.tv_collection_num));
	}

	@Test
	public void d2AGoodsWithoutPicturesShowsAndTakesAFavourite() throws Exception {
		loginAs("lili", "123456");
		// Fetches the real reply first, then installs a handler that returns it with an empty
		// goodsGallery; put returns the same object, so every request gets the edited reply.
		JSONObject reply = new JSONObject(post("online/queryGoodsDetailByGoodsId", "goodsId=g02&cityCode=310100"));
		server.on("online/queryGoodsDetailByGoodsId", r -> reply.put("goodsGallery", new JSONArray()));
		GoodsDetailsActivity activity = open("g02");
		// The name is read from the store, tying the screen to the stored goods.
		assertEquals(server.store.find("goods", "id", "g02").getString("goods_name"), text(activity, R.id.tv_goods_name));
		click(activity, R.id.btn_collection);
		idleUntil(() -> text(activity, R.id.tv_collection_num).equals("1"));
		assertNotNull(Shapes.favorite(server.store, "u04", "goods", "g02"));
	}

	/** A favourited goods' row in My favourites, drawn again for another goods as the grid scrolls. */
	@Test
	public void d2MyFavouriteGoodsShowEachOwnOriginalPrice() throws Exception {
		loginAs("zhangwei", "123456");
		// g05 gets an empty original price and is made a favourite of u02, so the goods tab lists
		// two favourites.
		server.store.find("goods", "id", "g05").getJSONObject("prices").put("originalPrice", "");
		server.store.insert("favorites", new JSONObject().put("user_id", "u02").put("mark", "goods").put("target_id", "g05"));
		MyCollection favourites = start(MyCollection.class);
		GridView grid = favourites.findViewById(R.id.gv_mycollection);
		idleUntil(() -> grid.getAdapter() != null);
		favourites.findViewById(R.id.rb_tab2).performClick();
		// The wait covers both the item count and the two columns set by the tab switch.
		idleUntil(() -> grid.getAdapter().getCount() == 2 && grid.getNumColumns() == 2);
		// Row 0, built fresh, is the goods without an original price and hides that field.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, row.findViewById(R.id.tv_goods_originalprice).getVisibility());
		// Passing row as the recycled view draws item 1 into it; its original price must show
		// again, so a visibility set for one goods must not carry over to the next.
		TextView original = grid.getAdapter().getView(1, row, grid).findViewById(R.id.tv_goods_originalprice);
		assertEquals(View.VISIBLE, original.getVisibility());
		assertEquals("￥5999.00", original.getText().toString());
	}

	@Test
	public void d3CommentShowsAndIsStored() throws Exception {
		loginAs("zhangwei", "123456");
		GoodsDetailsActivity activity = open("g02");
		tap(activity.getWindow().getDecorView(), "评论");
		assertTrue(activity.findViewById(R.id.layout_comment).isShown());

		// An empty send is refused with a toast before anything is stored.
		click(activity, R.id.btn_send);
		assertEquals("评论内容不能为空", latestToast());

		((EditText) activity.findViewById(R.id.et_send_comment)).setText("尺寸刚好");
		click(activity, R.id.btn_send);
		// The label moving to 评论（1） marks the stored comment, g02 having none before.
		idleUntil(() -> text(activity, R.id.rb_comment).equals("评论（1）"));
		LinearLayout comments = rows(activity, R.id.layout_show_comment);
		assertNotNull(find(comments.getChildAt(0), "尺寸刚好"));
		assertNotNull(find(comments.getChildAt(0), "张伟"));
		JSONObject row = lastRow("comments");
		assertEquals("goods", row.getString("mark"));
		assertEquals("g02", row.getString("target_id"));
		assertEquals("u02", row.getString("user_id"));
		assertEquals("尺寸刚好", row.getString("content"));
	}

	@Test
	public void d4ClaimedCashReturnIsOnServerAndInUsersList() throws Exception {
		loginAs("zhangwei", "123456");
		GoodsDetailsActivity activity = open("g02");
		// Counted first, so only the change is checked.
		int before = server.store.table("cash_returns").size();
		// Row 1 is the first store, row 0 being the city row; that store is st01.
		tap(rows(activity, R.id.layout_goods_details).getChildAt(1), "领取返现");
		assertTrue(activity.findViewById(R.id.layout_edit_phone).isShown());
		// zhangwei's phone is already filled in, and the claim stores it as mobile.
		assertEquals("13800000002", text(activity, R.id.et_user_phone));
		tap(activity.findViewById(R.id.layout_edit_phone), "领取");
		idleUntil(() -> activity.findViewById(R.id.layout_edit_phone).getVisibility() == View.GONE);
		assertTrue(latestToast().startsWith("领取成功"));

		assertEquals(before + 1, server.store.table("cash_returns").size());
		JSONObject row = lastRow("cash_returns");
		assertEquals("u02", row.getString("user_id"));
		assertEquals("g02", row.getString("goods_id"));
		assertEquals("st01", row.getString("store_id"));
		assertEquals("13800000002", row.getString("mobile"));
		// The success toast begins with 领取成功 and ends with the stored cash_code.
		assertTrue(latestToast().endsWith(row.getString("cash_code")));
		// post asks for the logged-in user's cash returns; the new cash_return_id must be among
		// the unused ones.
		JSONArray unused = new JSONObject(post("cash/getMyCashReturnInfo", "")).getJSONArray("unUsed");
		assertTrue(unused.toString().contains(row.getString("cash_return_id")));

		// the same store's cash return a second time is refused
		tap(rows(activity, R.id.layout_goods_details).getChildAt(1), "领取返现");
		tap(activity.findViewById(R.id.layout_edit_phone), "领取");
		// The refusal shows as a toast and the table does not grow.
		idleUntil(() -> latestToast().equals("您已领取过这家门店的返现"));
		assertEquals(before + 1, server.store.table("cash_returns").size());
	}

	@Test
	public void d4ClaimWithNoPhoneIsRefused() throws Exception {
		loginAs("lili", "123456");
		GoodsDetailsActivity activity = open("g02");
		int before = server.store.table("cash_returns").size();
		tap(rows(activity, R.id.layout_goods_details).getChildAt(1), "领取返现");
		// lili's field starts empty; 领取 with no number is refused at once, the panel stays and
		// nothing is stored.
		assertEquals("", text(activity, R.id.et_user_phone));
		tap(activity.findViewById(R.id.layout_edit_phone), "领取");
		assertEquals("请输入您的手机号码", latestToast());
		assertTrue(activity.findViewById(R.id.layout_edit_phone).isShown());
		assertEquals(before, server.store.table("cash_returns").size());
	}

	@Test
	public void d5ShareBrandAndTaobao() {
		GoodsDetailsActivity activity = open("g01");
		tap(activity.getWindow().getDecorView(), "分享");
		Intent[] chooser = new Intent[1];
		idleUntil(() -> (chooser[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		String shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the goods name and a space and ends with goodsId=g01.
		assertTrue(shared, shared.startsWith("北欧布艺三人沙发 ") && shared.endsWith("goodsId=g01"));

		// The brand row starts BrandActivity with the brand's id b1 and its name.
		click(activity, R.id.brand_layout);
		Intent brand = awaitStarted(BrandActivity.class);
		assertEquals("b1", brand.getStringExtra("brandId"));
		assertEquals("简木家居", brand.getStringExtra("brandName"));

		GoodsDetailsActivity taobao = open("g23");
		// g23 shows the Taobao panel with its offers alongside the comment layout.
		assertTrue(taobao.findViewById(R.id.layout_show_taobao).isShown());
		assertTrue(taobao.findViewById(R.id.layout_comment).isShown());
		LinearLayout offers = rows(taobao, R.id.layout_taobao_goods);
		assertNotNull(find(offers, "北欧ins风抱枕"));
		tap(offers.getChildAt(0), "去淘宝");
		// latestToast is checked for null first, as no toast may exist yet when polling starts.
		idleUntil(() -> latestToast() != null && latestToast().startsWith("交易取消"));
	}

	@Test
	public void d6AnotherCityReloadsItsStores() {
		GoodsDetailsActivity activity = open("g01");
		LinearLayout stores = rows(activity, R.id.layout_goods_details);
		// Row 0 is the city row; tapping it starts ChoiceCityActivity for a result.
		stores.getChildAt(0).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChoiceCityActivity.class.getName(), choose.getComponent().getClassName());

		// Robolectric does not run the started screen, so it is built by hand from the same intent
		// and set up to load its cities.
		ChoiceCityActivity cities = Robolectric.buildActivity(ChoiceCityActivity.class, choose).setup().get();
		idleUntil(() -> find(cities.getWindow().getDecorView(), "北京") != null);
		tap(cities.getWindow().getDecorView(), "北京");
		assertTrue(cities.isFinishing());
		// Its result code and intent are handed back to the details screen as if the city screen
		// had returned.
		shadowOf(activity).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		// The wait ends when 北京's store shows; the list then holds the city row and one store, and
		// the Shanghai store is gone.
		idleUntil(() -> find(rows(activity, R.id.layout_goods_details), "简木家居 朝阳店") != null);
		assertEquals("北京", text(activity, R.id.tv_location));
		assertEquals(2, rows(activity, R.id.layout_goods_details).getChildCount());
		assertNull(find(rows(activity, R.id.layout_goods_details), "简木家居 徐汇旗舰店"));
	}

	/** D1: a description picture whose address holds the letters "alt" shows. */
	@Test
	public void d1ADescriptionPictureWithAltInItsAddressShows() throws Exception {
		// The picture's bytes are stored under its path, and goods_brief becomes a single img tag
		// whose address contains alt inside cobalt and whose alt attribute is empty.
		server.store.uploads.put("goods/brief/cobalt_blue.jpg", StubServer.png("goods/brief/cobalt_blue.jpg"));
		server.store.find("goods", "id", "g01").put("goods_brief",
				"<img src=\"http://images.shop.example/goods/brief/cobalt_blue.jpg\" alt=\"\"/>");
		GoodsDetailsActivity activity = open("g01");
		LinearLayout pictures = rows(activity, R.id.layout_goods_list);
		// Exactly one picture row is built, and its image must load.
		assertEquals(1, pictures.getChildCount());
		ImageView picture = pictures.getChildAt(0).findViewById(R.id.iv_src);
		idleUntil(() -> picture.getDrawable() != null);
	}
}
