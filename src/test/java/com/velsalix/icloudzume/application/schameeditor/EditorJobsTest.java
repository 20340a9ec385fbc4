/*
 * Exercises the scheme editor under Robolectric with native graphics. It covers opening a template
 * from the new-design list or a case from its details, the goods gallery and its category filter,
 * and gestures that move, scale and turn a goods on the canvas. It also covers the mirror, layer,
 * delete and undo buttons, saving to the scheme's files, and the goods details screen. Most tests
 * unpack a scheme's package from the server into the edit folder, open SchameEditor with its
 * designSchemeId, and wait until both the canvas and the gallery are filled. Activities are built
 * through open(), which records each controller so closeScreens can take them down after the test.
 */
package com.velsalix.icloudzume.application.schameeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.main.MainActivity;
import com.velsalix.icloudzume.application.schameeditor.view.DrawImageLayout;
import com.velsalix.icloudzume.application.schameeditor.view.MyImageView;
import com.velsalix.icloudzume.application.schameeditor.vo.NewAsyncImageLoader;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.framework.utility.ZipUtils;
import com.velsalix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * E1-E6: a template or a case opened in the scheme editor, the goods gallery and its filters, the
 * canvas edits, saving, and the goods details. A 1024x768 screen holds a 1024x767 canvas, half the
 * design's 2048x1536 units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest extends AppTest {
	/**
	 * Every controller built by open(), in build order, for closeScreens to take down.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void offlineData() throws Exception {
		loadNativeGraphicsClasses();
		installOfflineData();
	}

	/** Closes the screens, as leaving them does. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// Runs the exit steps in the order Android calls them: pause, then stop, then destroy.
			screen.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		screens.add(screen);
		// setup() takes the activity through create, start, post-create, resume and visible before
		// returning it.
		return screen.setup().get();
	}

	/** Opens the editor as the app asked to, and waits for the goods on the canvas and in the gallery. */
	private SchameEditor openEditor(Intent intent, int goods) {
		SchameEditor editor = open(SchameEditor.class, intent);
		// Both conditions are needed, since the canvas pictures and the gallery fill separately.
		idleUntil(() -> images(editor).size() == goods && gallery(editor).getChildCount() > 0);
		return editor;
	}

	private SchameEditor openTemplate(String id, int goods) {
		return openEditor(new Intent(RuntimeEnvironment.getApplication(), SchameEditor.class).putExtra("designSchemeId", id), goods);
	}

	/** Puts the scheme's package where a download leaves it. */
	private void unpack(String id) throws Exception {
		// The zip is written into the scheme's folder and unpacked in place. Files.copy throws if
		// the zip is already there, so each scheme can be unpacked only once per test.
		new File(AppConstant.CASE_FILES_EDIT_PATH + id).mkdirs();
		File zip = new File(AppConstant.CASE_FILES_EDIT_PATH + id + "/" + id + ".zip");
		try (InputStream in = new URL("http://127.0.0.1:" + server.port()
				+ "/ipad/downloadSingleDesignScheme?designSchemeId=" + id).openStream()) {
			Files.copy(in, zip.toPath());
		}
		ZipUtils.upZipFile(zip, AppConstant.CASE_FILES_EDIT_PATH + id + "/");
	}

	private static DrawImageLayout canvas(SchameEditor editor) {
		FrameLayout frame = editor.findViewById(R.id.draw_image_layout);
		// The canvas is the frame's only child slot. null means the editor built no canvas, as
		// happens for a scheme without goods.
		return frame.getChildCount() > 0 ? (DrawImageLayout) frame.getChildAt(0) : null;
	}

	/** The goods pictures on the canvas from the bottom up (the selection frame has no picture). */
	private static List<MyImageView> images(SchameEditor editor) {
		List<MyImageView> images = new ArrayList<>();
		DrawImageLayout canvas = canvas(editor);
		for (int i = 0; canvas != null && i < canvas.getChildCount(); i++) {
			MyImageView image = (MyImageView) canvas.getChildAt(i);
			// Skipping children without a bitmap means indexes count goods only, bottom first.
			if (image.getmBitmap() != null) {
				images.add(image);
			}
		}
		return images;
	}

	private static String goodsIds(SchameEditor editor) {
		List<String> ids = new ArrayList<>();
		for (MyImageView image : images(editor)) {
			ids.add(image.getGoodsId());
		}
		// One comma-joined string lets a single assert check the whole stacking order.
		return String.join(",", ids);
	}

	private static MyImageView image(SchameEditor editor, String goodsId) {
		for (MyImageView image : images(editor)) {
			if (image.getGoodsId().equals(goodsId)) {
				return image;
			}
		}
		// Returns null when no picture on the canvas has that goods id.
		return null;
	}

	private static ViewGroup gallery(SchameEditor editor) {
		// The gallery view wraps one group, and that group's children are the gallery items.
		return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.gallery_imgs)).getChildAt(0);
	}

	/** One finger gesture on the canvas through the points: down at the first, up at the last. */
	private static void gesture(SchameEditor editor, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// Points come as x,y pairs: the first pair is the down, the last pair the up, and the
			// rest are moves. With four numbers, i=0 is the down and i=2 = length-2 is the up,
			// which makes a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event carries the same down time, so the canvas reads them as one gesture.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
			canvas(editor).dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Taps a goods on the canvas and waits until its package is in and the same-angle goods show. */
	private static MyImageView select(SchameEditor editor, String goodsId) {
		MyImageView image = image(editor, goodsId);
		// A tap at the goods' stored centre, with down and up at the same point.
		gesture(editor, image.getPreX(), image.getPreY(), image.getPreX(), image.getPreY());
		// Selecting downloads the goods package into the goods folder and shows a progress view.
		// The wait needs the file present and the progress gone, then idles 300 ms more.
		idleUntil(() -> new File(AppConstant.GOODS_DB_PATH + goodsId + ".sqlite").exists()
				&& editor.findViewById(R.id.progress_load_ing).getVisibility() == View.GONE);
		idleFor(300);
		return image;
	}

	@Test
	public void theNewDesignTabListsTemplatesAndTheLastOneOpensOnTheCanvas() {
		MainActivity home = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(home, R.id.btn_tab_newdesign);
		// The tab only starts NewSchame; here the sent intent is opened as the app would open it.
		NewSchame list = open(NewSchame.class, awaitStarted(NewSchame.class));
		ListView schemes = list.findViewById(R.id.pull_refresh_view);
		idleUntil(() -> schemes.getAdapter() != null && schemes.getAdapter().getCount() >= 4);
		assertEquals("新建设计", text(list, R.id.tv_title));
		// The adapter builds row 3 directly so its name can be read and the row passed to the
		// click.
		View row = schemes.getAdapter().getView(3, null, schemes);
		assertEquals("样板间·餐厅", ((TextView) row.findViewById(R.id.tv_case_name)).getText().toString());

		schemes.performItemClick(row, 3, schemes.getItemIdAtPosition(3));
		Intent editing = awaitStarted(SchameEditor.class);
		assertEquals("m03", editing.getStringExtra("designSchemeId"));
		// Before the editor starts, the template's item list and room picture are already in the
		// edit folder.
		assertTrue(new File(AppConstant.CASE_FILES_EDIT_PATH + "m03/design_room_item.json").exists());
		assertTrue(new File(AppConstant.CASE_FILES_EDIT_PATH + "m03/m03.jpg").exists());

		SchameEditor editor = openEditor(editing, 3);
		assertEquals("g09,g10,g12", goodsIds(editor));
		// m03's first goods: top-left (300,600), 400x300 units, so its centre is at (250,374.5) px.
		MyImageView first = images(editor).get(0);
		assertEquals(250, first.getPreX(), 0.5);
		assertEquals(374.5, first.getPreY(), 0.5);
		// 400 units at half scale make 200 px.
		assertEquals(200, first.getmWidth(), 0.5);
	}

	@Test
	public void aTemplateWhosePackageFailsIsNotOpened() {
		NewSchame list = open(NewSchame.class, new Intent(RuntimeEnvironment.getApplication(), NewSchame.class));
		ListView schemes = list.findViewById(R.id.pull_refresh_view);
		idleUntil(() -> schemes.getAdapter() != null && schemes.getAdapter().getCount() >= 3);
		// With m01 gone from the server's schemes, its package download fails.
		server.store.table("schemes").remove(server.store.find("schemes", "design_scheme_id", "m01"));

		schemes.performItemClick(null, 1, 0);
		idleUntil(() -> list.getString(R.string.toast_download_fail).equals(latestToast()));
		// The failed download leaves no zip and starts no editor.
		assertFalse(new File(AppConstant.CASE_FILES_EDIT_PATH + "m01/m01.zip").exists());
		assertNull(nextStarted());
	}

	@Test
	public void editingACaseOpensItsGoodsOnTheCanvas() {
		CaseDetailsActivity details = open(CaseDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaseDetailsActivity.class).putExtra("designSchemeId", "s01"));
		// The case content has to be visible before the edit button is searched for.
		idleUntil(() -> details.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);

		clickText(details, "编辑");
		Intent editing = awaitStarted(SchameEditor.class);
		assertEquals("s01", editing.getStringExtra("designSchemeId"));
		SchameEditor editor = openEditor(editing, 3);
		assertEquals("g01,g02,g14", goodsIds(editor));
	}

	@Test
	public void theGalleryListsFiltersAndAddsGoods() throws Exception {
		unpack("m01");
		SchameEditor editor = openTemplate("m01", 3);
		click(editor, R.id.btn_show_orhide);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_show_gallery).getVisibility());
		// Opened with no filter, the gallery shows 24 goods.
		assertEquals(24, gallery(editor).getChildCount());

		click(editor, R.id.btn_category);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
		ExpandableListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		categories.expandGroup(0);
		// The flat position of child 0 in group 0 counts the group's own row above it, which is
		// why the expanded group is needed.
		int sofas = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		categories.performItemClick(null, sofas, 0);
		// The filtered gallery shows the four sofas.
		idleUntil(() -> gallery(editor).getChildCount() == 4);
		assertEquals("沙发", text(editor, R.id.btn_category));

		// The sofas are g01, g04, g18 and g22; the second is downloaded and added at the top.
		gallery(editor).getChildAt(1).performClick();
		idleUntil(() -> images(editor).size() == 4);
		assertEquals("g01,g02,g12,g04", goodsIds(editor));
		// The added goods' package lands in the goods folder and its picture in the edit pictures
		// folder.
		assertTrue(new File(AppConstant.GOODS_DB_PATH + "g04.sqlite").exists());
		assertTrue(new File(AppConstant.CASE_FILES_EDIT_GOODSIMG_PATH + "g04_45.png").exists());
	}

	@Test
	public void theCanvasMovesScalesTurnsMirrorsLayersDeletesAndUndoes() throws Exception {
		unpack("m01");
		SchameEditor editor = openTemplate("m01", 3);
		MyImageView sofa = select(editor, "g01");
		// The same-angle goods of the sofa's group (living room) fill the gallery.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_operation_goods).getVisibility());
		// Selecting the sofa replaces the gallery with eight goods.
		assertEquals(8, gallery(editor).getChildCount());
		// With the sofa's package in, the app sends its group: the server, no longer knowing the
		// sofa, still answers with the other goods of that group.
		server.store.table("goods").remove(server.store.find("goods", "id", "g01"));
		click(editor, R.id.btn_clear_conditions);
		// Clearing the conditions queries again, and with the sofa removed 8 becomes 7.
		idleUntil(() -> gallery(editor).getChildCount() == 7);

		// Drags from (250,374) to (310,414), 60 px right and 40 down, so the centre goes from
		// (250,374.5) to (310,414.5).
		gesture(editor, 250, 374, 280, 394, 310, 414, 310, 414);
		assertEquals(310, sofa.getPreX(), 0.5);
		assertEquals(414.5, sofa.getPreY(), 0.5);

		// The right-bottom corner scales both ways.
		float right = 310 + 100;
		float bottom = sofa.getPreY() + Float.valueOf(sofa.info.height) / 2;
		gesture(editor, right, bottom, right + 10, bottom + 7.5f, right + 40, bottom + 30, right + 40, bottom + 30);
		float width = Float.valueOf(sofa.info.width);
		assertTrue("width " + width, width > 230);
		// Scaling keeps the aspect ratio. 149.8 px is the 300-unit height at 767/1536 scale, so
		// the height must be the width divided by 200, times 149.8.
		assertEquals(width / 200 * 149.8f, Float.valueOf(sofa.info.height), 1);

		// The rotation handle sits 30 px out from the right-top corner; a turn of 10 degrees.
		float hx = 310 + width / 2 + 30 - 310;
		float hy = -(Float.valueOf(sofa.info.height) / 2 + 30);
		double turn = Math.toRadians(10);
		// The standard rotation matrix turns the handle offset by 10 degrees about the centre.
		// Dragging from the handle to (tx,ty) therefore turns the goods by that angle.
		float tx = (float) (hx * Math.cos(turn) - hy * Math.sin(turn));
		float ty = (float) (hx * Math.sin(turn) + hy * Math.cos(turn));
		float cy = sofa.getPreY();
		gesture(editor, 310 + hx, cy + hy, 310 + hx, cy + hy, 310 + tx, cy + ty, 310 + tx, cy + ty);
		// rotate_angle is stored in radians, compared here with a 0.01 tolerance.
		assertEquals(turn, Float.valueOf(sofa.info.rotate_angle), 0.01);

		// The turn button puts each view of the goods in place, plain then mirrored.
		clickText(editor, "翻转");
		// The first press gives the plain view, the second its mirror, and the third brings back
		// the starting picture g01_45.png, unmirrored.
		idleUntil(() -> "0".equals(images(editor).get(0).info.is_mirror));
		clickText(editor, "翻转");
		idleUntil(() -> "1".equals(images(editor).get(0).info.is_mirror));
		clickText(editor, "翻转");
		idleUntil(() -> "goods/design/g01_45.png".equals(images(editor).get(0).info.goods_pic_url));
		assertEquals("0", images(editor).get(0).info.is_mirror);
		// Turning and mirroring leave the stacking order as it was.
		assertEquals("g01,g02,g12", goodsIds(editor));

		clickText(editor, "上移");
		// Up swaps the selected g01 with the goods above it, and down swaps it back.
		assertEquals("g02,g01,g12", goodsIds(editor));
		clickText(editor, "下移");
		assertEquals("g01,g02,g12", goodsIds(editor));

		clickText(editor, "删除");
		assertEquals("g02,g12", goodsIds(editor));
		click(editor, R.id.btn_revoke);
		// Undo puts the deleted goods back in its place, with the picture it had.
		assertEquals("g01,g02,g12", goodsIds(editor));
		assertEquals("goods/design/g01_45.png", images(editor).get(0).info.goods_pic_url);

		// With every goods deleted, a tap on the canvas selects nothing.
		clickText(editor, "删除");
		clickText(editor, "删除");
		clickText(editor, "删除");
		// Three presses remove all three goods.
		assertEquals("", goodsIds(editor));
		gesture(editor, 250, 374, 250, 374);
		// The tap adds nothing, not even a selection frame.
		assertEquals(0, canvas(editor).getChildCount());
	}

	@Test
	public void twoOpenEditorsEachFrameTheirSelection() throws Exception {
		unpack("m01");
		SchameEditor first = openTemplate("m01", 3);
		select(first, "g01");
		// The second editor opens the same scheme while the first is still alive, and each must
		// keep its own frame.
		SchameEditor second = openTemplate("m01", 3);
		select(second, "g02");
		// Three goods and the selection frame on each canvas.
		assertEquals(4, canvas(first).getChildCount());
		assertEquals(4, canvas(second).getChildCount());
	}

	@Test
	public void aSchemeWithNoGoodsHasNothingToSaveUndoOrShow() throws Exception {
		unpack("m01");
		File items = new File(AppConstant.CASE_FILES_EDIT_PATH + "m01/design_room_item.json");
		// An empty item array makes a scheme with no goods.
		Files.write(items.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		SchameEditor editor = open(SchameEditor.class,
				new Intent(RuntimeEnvironment.getApplication(), SchameEditor.class).putExtra("designSchemeId", "m01"));
		// With no goods to wait for, the test waits for the dialog to close.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		click(editor, R.id.btn_casesave);
		click(editor, R.id.btn_revoke);
		click(editor, R.id.btn_goodsdetails);
		assertNull(canvas(editor));
		// Saving rewrote nothing: the file still holds the empty array, and the details button
		// started no screen.
		assertEquals("[]", new String(Files.readAllBytes(items.toPath()), StandardCharsets.UTF_8));
		assertNull(nextStarted());
	}

	@Test
	public void aGoodsThatMayNotMoveStaysInPlace() throws Exception {
		unpack("m02");
		SchameEditor editor = openTemplate("m02", 3);
		// g15 is a curtain; curtains are not movable in the default store.
		MyImageView curtain = select(editor, "g15");
		float x = curtain.getPreX();
		float y = curtain.getPreY();
		gesture(editor, x, y, x + 30, y + 20, x + 60, y + 40, x + 60, y + 40);
		// After a drag of 60 px by 40 px, the curtain's centre has not moved.
		assertEquals(x, curtain.getPreX(), 0.01);
		assertEquals(y, curtain.getPreY(), 0.01);
	}

	@Test
	public void savingWritesTheNewPositionsAndTheRoomPicture() throws Exception {
		unpack("m01");
		File picture = new File(AppConstant.CASE_FILES_EDIT_PATH + "m01/m01.jpg");
		// Before saving, the room picture is the one from the package.
		assertTrue(Arrays.equals(StubServer.png("scheme/m01/room/m01.jpg"), Files.readAllBytes(picture.toPath())));
		SchameEditor editor = openTemplate("m01", 3);
		select(editor, "g01");
		// Drags from (250,374) to (300,414): 50 px right and 40 down.
		gesture(editor, 250, 374, 280, 394, 300, 414, 300, 414);

		click(editor, R.id.btn_takepic);
		assertEquals(editor.getString(R.string.casepic_save_success), latestToast());
		Bitmap room = BitmapFactory.decodeFile(picture.getPath());
		// The saved room picture is 1024 px wide, the screen width.
		assertEquals(1024, room.getWidth());
		assertFalse(Arrays.equals(StubServer.png("scheme/m01/room/m01.jpg"), Files.readAllBytes(picture.toPath())));

		click(editor, R.id.btn_casesave);
		JSONArray items = new JSONArray(new String(Files.readAllBytes(
				new File(AppConstant.CASE_FILES_EDIT_PATH + "m01/design_room_item.json").toPath()), StandardCharsets.UTF_8));
		assertEquals(3, items.length());
		JSONObject sofa = items.getJSONObject(0);
		assertEquals("g01", sofa.getString("goods_id"));
		// Moved by (50,40) px: 100 units right and 80 down.
		assertEquals(400, sofa.getDouble("x"), 1);
		assertEquals(680, sofa.getDouble("y"), 1);
		assertEquals(400, sofa.getDouble("width"), 1);
		// z is stored as text, 1 for the bottom goods.
		assertEquals("1", sofa.getString("z"));
		// The second goods was not moved and keeps its x.
		assertEquals(750, items.getJSONObject(1).getDouble("x"), 1);

		// Moved 20 px more and saved again: the file follows.
		gesture(editor, 300, 414, 310, 414, 320, 414, 320, 414);
		click(editor, R.id.btn_casesave);
		items = new JSONArray(new String(Files.readAllBytes(
				new File(AppConstant.CASE_FILES_EDIT_PATH + "m01/design_room_item.json").toPath()), StandardCharsets.UTF_8));
		assertEquals(440, items.getJSONObject(0).getDouble("x"), 1);
		assertEquals(680, items.getJSONObject(0).getDouble("y"), 1);
		assertEquals(400, items.getJSONObject(0).getDouble("width"), 1);
		assertEquals(750, items.getJSONObject(1).getDouble("x"), 1);
	}

	@Test
	public void aPictureNotYetLoadedIsFetchedOnce() {
		AtomicInteger fetches = new AtomicInteger();
		// The handler counts each request for the picture's path before answering with the
		// picture.
		server.on("goods/design/g01_45.png", request -> {
			fetches.incrementAndGet();
			return StubServer.png("goods/design/g01_45.png");
		});
		// The callback ignores the result; only the number of requests matters.
		new NewAsyncImageLoader().loadDrawable("http://images.example/goods/design/g01_45.png", (drawable, url) -> { });
		idleUntil(() -> fetches.get() > 0);
		// Idling 500 ms more gives any second fetch time to happen before the count is checked.
		idleFor(500);
		assertEquals(1, fetches.get());
	}

	@Test
	public void theGoodsDetailsOpenForTheSelectedGoods() throws Exception {
		unpack("m01");
		SchameEditor editor = openTemplate("m01", 3);
		select(editor, "g02");

		click(editor, R.id.btn_goodsdetails);
		Intent details = awaitStarted(SchameEditorGoodsDetails.class);
		assertEquals("g02", details.getStringExtra("goods_id"));
		SchameEditorGoodsDetails goods = open(SchameEditorGoodsDetails.class, details);
		JSONObject g02 = server.store.find("goods", "id", "g02");
		// The screen's name must come to match the server's record for g02.
		idleUntil(() -> text(goods, R.id.tv_goods_name).equals(g02.optString("goods_name")));
	}

	@Test
	public void theGoodsDetailsOfAGoodsWithoutPicturesTakeAFavourite() throws Exception {
		loginAs("lili", "123456");
		// The server's own reply is fetched once and then served with an empty goodsGallery, so
		// the screen loads a goods with no pictures.
		JSONObject reply = new JSONObject(post("online/queryGoodsDetailByGoodsId", "goodsId=g02&cityCode=310100"));
		server.on("online/queryGoodsDetailByGoodsId", r -> reply.put("goodsGallery", new JSONArray()));
		SchameEditorGoodsDetails goods = open(SchameEditorGoodsDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), SchameEditorGoodsDetails.class).putExtra("goods_id", "g02"));
		idleUntil(() -> text(goods, R.id.tv_goods_name).equals(server.store.find("goods", "id", "g02").optString("goods_name")));
		click(goods, R.id.btn_collection);
		// After the click, the favourite count reads 1.
		idleUntil(() -> text(goods, R.id.tv_collection_num).equals("1"));
	}

	/** The threads of Volley's request queues now alive. */
	private static Set<Thread> volleyThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Volley's workers are found by the class name of their thread.
			if (t.getClass().getName().equals("com.android.volley.NetworkDispatcher")) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	public void theCanvasPicturesInLeaveNoLoadingThreadsBehind() throws Exception {
		unpack("m01");
		Set<Thread> before = volleyThreads();
		openTemplate("m01", 3);
		// Waits until every Volley worker alive now was already alive before, so any queue started
		// for the canvas pictures has ended its workers.
		idleUntil(() -> before.containsAll(volleyThreads()));
	}

	@Test
	public void turningAGoodsWhosePackageHasNoPicturesLoadsEachViewOnTheSameThreads() throws Exception {
		byte[] whole;
		// The goods package is downloaded and rebuilt without its product/ entries, which leaves a
		// package with no pictures.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/online/downloadSingleGoods?goodsId=g01").openStream()) {
			whole = in.readAllBytes();
		}
		ByteArrayOutputStream bare = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(whole)); ZipOutputStream out = new ZipOutputStream(bare)) {
			// Each remaining entry is copied under the same name, with its content.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (!entry.getName().startsWith("product/")) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					in.transferTo(out);
				}
			}
		}
		server.on("online/downloadSingleGoods", r -> bare.toByteArray());
		unpack("m01");
		SchameEditor editor = openTemplate("m01", 3);
		select(editor, "g01");
		Bitmap shown = images(editor).get(0).getmBitmap();
		clickText(editor, "翻转");
		// Waits for the turned picture to replace the shown one, then records the live Volley
		// workers.
		idleUntil(() -> images(editor).get(0).getmBitmap() != shown);
		Set<Thread> loading = volleyThreads();
		Bitmap plain = images(editor).get(0).getmBitmap();
		clickText(editor, "翻转");
		idleUntil(() -> images(editor).get(0).getmBitmap() != plain);
		assertEquals("1", images(editor).get(0).info.is_mirror);
		// The second turn started no new worker threads: all live workers are among those recorded
		// after the first turn.
		assertTrue(loading.containsAll(volleyThreads()));
	}
}
