/*
 * Exercises the account and settings screens: password change, logout, city choice, feedback,
 * cache clearing, version check and update, the QR code and the wake lock. Each test starts the
 * real activities under Robolectric and checks Configuration values, toasts, started intents,
 * dialogs and the stub server's store. ownCentre logs in and also stores the user on MainApp,
 * which the settings screen needs; changeThePassword shows the change routed to login without it.
 * Some tests adjust Robolectric shadows, such as package info, dialogs and the power manager, to
 * reach a branch or observe a side effect.
 */
package com.velsalix.icloudzume.application.individualcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.MainActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.widget.SimpleDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Account jobs A4-A8: change the password, log out, the city, settings and about, the QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

	/** Logs in and shows the own member centre's user, as IndividualCenterActivity leaves it. */
	private User ownCentre() throws Exception {
		User user = loginAs("zhangwei", "123456");
		((MainApp) RuntimeEnvironment.getApplication()).setIndividualCenterUser(user);
		return user;
	}

	/** A4: settings open the change only after a login; a wrong old password is refused, the right one changes it. */
	@Test
	public void changeThePassword() throws Exception {
		// No login has happened yet, so the change-password button must route to LoginActivity.
		click(start(UserSetting.class), R.id.btn_change_pwd);
		awaitStarted(LoginActivity.class);

		ownCentre();
		click(start(UserSetting.class), R.id.btn_change_pwd);
		// ChangePwdActivity is started from the intent UserSetting produced, so any extras it set
		// carry over.
		ChangePwdActivity screen = start(ChangePwdActivity.class, awaitStarted(ChangePwdActivity.class));
		type(screen, R.id.et_pwd, "111111");
		type(screen, R.id.et_new_pwd, "654321");
		type(screen, R.id.et_confirmation_pwd, "654321");
		click(screen, R.id.btn_ok);
		awaitToast("原密码错误");
		// A wrong old password leaves the screen open with the typed fields intact.
		assertFalse(screen.isFinishing());

		// Only the old password is retyped; the new and confirmation fields keep 654321 from the
		// refused attempt.
		type(screen, R.id.et_pwd, "123456");
		click(screen, R.id.btn_ok);
		idleUntil(screen::isFinishing);
		assertEquals("密码修改成功", latestToast());
		assertEquals("654321", server.store.find("users", "user_id", "u02").getString("password"));
	}

	/** A5: logging out ends the login, asks the open screens to close and shows the login screen. */
	@Test
	public void logOut() throws Exception {
		ownCentre();
		// Auto-login is switched on first so that its being cleared by logout proves something.
		Configuration.setAutoLogin(true);
		MainActivity home = start(MainActivity.class);
		// Both screens are started so that logout can be seen finishing the home screen as well as
		// the settings.
		UserSetting settings = start(UserSetting.class);
		assertEquals("张伟", text(settings, R.id.tv_nick));
		click(settings, R.id.btn_out_login);
		Intent login = awaitStarted(LoginActivity.class);
		assertEquals("MainActivity", login.getStringExtra("to_page"));
		assertTrue(settings.isFinishing());
		assertTrue(home.isFinishing());
		assertFalse(Configuration.getIsLogin());
		assertFalse(Configuration.getAutoLogin());
		assertEquals("", Configuration.getToken());
		// The close request to other screens is seen as a finish_activity broadcast on the
		// application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "finish_activity".equals(i.getAction())));
	}

	/** A6: the located city and the cities A-Z are shown; a chosen one is stored and returns 100; the list is kept. */
	@Test
	public void chooseACity() throws Exception {
		ownCentre();
		ChoiceCityActivity screen = start(ChoiceCityActivity.class);
		LinearLayout letters = screen.findViewById(R.id.layout_show_city);
		// The city groups are built asynchronously, so the test waits for at least one letter
		// group.
		idleUntil(() -> letters.getChildCount() > 0);
		assertEquals("上海", text(screen, R.id.tv_gps_city));
		View beijing = row(letters, "北京");
		assertTrue(beijing.performClick());
		// A chosen city stores both its code and its name in Configuration, then finishes with
		// result code 100.
		assertEquals("110100", Configuration.getCityCode());
		assertEquals("北京", Configuration.getCityName());
		assertEquals(100, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		ChoiceCityActivity again = start(ChoiceCityActivity.class);
		// A second start has letter groups without any wait, so the list loaded before is kept and
		// reused.
		assertTrue(((ViewGroup) again.findViewById(R.id.layout_show_city)).getChildCount() > 0);
		click(again, R.id.layout_gps_city);
		// The located city row picks the GPS city, whose code is 310100.
		assertEquals("310100", Configuration.getCityCode());
		assertEquals(100, shadowOf(again).getResultCode());
	}

	/**
	 * Walks every letter group's layout_show_city_content children, comparing tv_city_name; a
	 * missing city fails with an AssertionError naming it instead of a NullPointerException.
	 */
	private static View row(ViewGroup letters, String cityName) {
		for (int i = 0; i < letters.getChildCount(); i++) {
			ViewGroup cities = letters.getChildAt(i).findViewById(R.id.layout_show_city_content);
			for (int j = 0; j < cities.getChildCount(); j++) {
				if (cityName.equals(((TextView) cities.getChildAt(j).findViewById(R.id.tv_city_name)).getText().toString())) {
					return cities.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no row " + cityName);
	}

	/** A7: feedback needs both fields, then reaches the server and closes. */
	@Test
	public void sendFeedback() {
		AboutMain about = start(AboutMain.class);
		click(about, R.id.layout_feedback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_feedback_content)).setText("希望增加更多北欧风格的案例");
		dialog.findViewById(R.id.btn_feedBack_submit).performClick();
		// With the phone field empty the submission is refused by toast and the dialog stays open.
		assertEquals("请您将反馈信息填写完整", latestToast());
		((EditText) dialog.findViewById(R.id.et_feedback_phone)).setText("13900000009");
		dialog.findViewById(R.id.btn_feedBack_submit).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertEquals("感谢您的反馈", latestToast());
		// The feedback is looked up in the store by the phone number just typed.
		JSONObject stored = server.store.find("feedbacks", "phone", "13900000009");
		assertEquals("希望增加更多北欧风格的案例", stored.optString("comment"));
	}

	/** A7: clearing the cache empties the app's cache and its folders (kept themselves) and forgets the data time. */
	@Test
	public void clearTheCache() throws Exception {
		File scheme = new File(AppConstant.CASE_FILES_PATH, "s01/design_room_item.json");
		File goodsDb = new File(AppConstant.GOODS_DB_PATH, "goods.db");
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		// One file is seeded in each of three places: the case files, the goods database folder
		// and the app's cache directory, with parent folders created first.
		for (File f : new File[] { scheme, goodsDb, cached }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		}
		// A stored data time is set so that its reset to empty shows the clearing ran.
		Configuration.setTime("2015-06-01 12:00:00");
		AboutMain about = start(AboutMain.class);
		click(about, R.id.layout_clearcache);
		awaitToast("缓存清理成功！");
		// File.list returns null when the folder is gone, so a zero length proves the folders were
		// kept and emptied.
		assertEquals(0, new File(AppConstant.CASE_FILES_PATH).list().length);
		assertEquals(0, new File(AppConstant.GOODS_DB_PATH).list().length);
		assertFalse(cached.exists());
		assertEquals("", Configuration.getTime());
	}

	/** A7: "about" shows the version and the rounded logo. */
	@Test
	public void aboutShowsTheVersion() {
		AboutMain about = start(AboutMain.class);
		// The version is shown in full-width brackets at the end of the label.
		assertTrue(text(about, R.id.tv_version_update).endsWith("（1.3.0）"));
		click(about, R.id.layout_about);
		AboutActivity screen = start(AboutActivity.class, awaitStarted(AboutActivity.class));
		assertEquals("版本1.3.0", text(screen, R.id.tv_version));
		assertTrue(screen.findViewById(R.id.imageView_icon).getBackground() instanceof BitmapDrawable);
	}

	/** A7: the newest version says so; a newer one on the server is offered, downloaded and installed. */
	@Test
	public void updateTheApp() throws Exception {
		AboutMain about = start(AboutMain.class);
		click(about, R.id.layout_version_update);
		// The first check finds the server version no newer and says so by toast.
		awaitToast(about.getString(R.string.toast_is_last_version));

		// Raising the config's appVersion makes the next check find a newer version and open the
		// offer dialog.
		server.store.object("config").put("appVersion", "1.4.02015080101");
		click(about, R.id.layout_version_update);
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("新版本优化了案例浏览和商品筛选。", text(offer, R.id.tv_dialog_message));
		// Pressing dialog_button_cancel leads to the download; the wait then polls for an
		// ACTION_VIEW intent, the install step.
		offer.findViewById(R.id.dialog_button_cancel).performClick();
		idleUntil(() -> {
			// nextStarted is polled, so intents with other actions are skipped until the view
			// intent appears.
			Intent i = nextStarted();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		File apk = new File(AppConstant.DB_PATH + AppConstant.APK_NAME);
		// The saved file holds the stub server's download body for that version.
		assertEquals("apk 1.4.02015080101", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/** A8: the certified-designer page draws a QR code that reads back as the app's download address. */
	@Test
	public void certifiedDesignerQrCode() throws Exception {
		CertifiedDesigner screen = start(CertifiedDesigner.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_show_ipadcode)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied out and fed to ZXing: RGBLuminanceSource,
		// HybridBinarizer, then QRCodeReader decodes the text.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("https://itunes.apple.com/cn/app/example-app/id000000000?mt=8&uo=4", read);
		assertTrue(text(screen, R.id.tv_certified_toast).startsWith("www.hub.example"));
	}

	/** A7: a version name shorter than five characters shows whole. */
	@Test
	public void aShortVersionShowsWhole() {
		// The version name is overwritten in Robolectric's package info before the screen starts,
		// so AboutMain reads 2.1, three characters, at creation.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.1";
		AboutMain about = start(AboutMain.class);
		assertTrue(text(about, R.id.tv_version_update).endsWith("（2.1）"));
	}

	/** A7: the settings keep the screen on while shown; left by the back button, they let it go. */
	@Test
	public void leftSettingsNoLongerKeepTheScreenOn() {
		// setup drives the activity through create, start and resume, which is when the wake lock
		// is acquired.
		ActivityController<AboutMain> settings = Robolectric.buildActivity(AboutMain.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		click(settings.get(), R.id.btn_back);
		assertTrue(settings.get().isFinishing());
		// The lifecycle is driven by hand after the back button, and the lock must be released by
		// the time destroy has run.
		settings.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}
}
