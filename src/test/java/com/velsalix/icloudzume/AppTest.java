package com.velsalix.icloudzume;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.database.DBUtils;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ZipUtils;
import com.velsalix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stub server per test on an ephemeral port, used as this JVM's
 * HTTP proxy so the app's hosts reach it, and helpers that let the main looper run until the
 * app has handled a reply.
 */
public abstract class AppTest {
	/** One external storage folder for the whole run: AppConstant keeps the paths it first read. */
	private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"),
			"icloudzume-sdcard-" + ProcessHandle.current().pid());

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer().start(0).useAsProxy();
	}

	/**
	 * Each test is a fresh start of the app: an empty external storage, and none of the
	 * preferences and the database handle that the app's classes keep in static fields.
	 */
	@Before
	public void freshStart() throws Exception {
		deleteAll(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		Field preferences = Configuration.class.getDeclaredField("mySharedPreference");
		preferences.setAccessible(true);
		preferences.set(null, null);
		DBUtils.closeDB();
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * With native graphics, the runtime looks up its JNI classes once, on the first thread that
	 * needs them. On a picture loader's worker thread that lookup can fail and abort the JVM, so a
	 * test with native graphics has it done here, on its own thread, first.
	 */
	protected static void loadNativeGraphicsClasses() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/** The drawable resource a view's background was made from. */
	protected static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Lets the main looper (and its clock) run until the condition holds, at most 30 seconds. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the looper for a while, for replies whose only effect is that nothing changes. */
	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of the type, and returns its intent. */
	protected static Intent awaitStarted(Class<? extends Activity> type) {
		final Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The text of the view with this id in the row at index. */
	protected static String rowText(ViewGroup rows, int index, int id) {
		return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (!v.performClick()) {
			throw new AssertionError("nothing handled the click");
		}
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	protected static void awaitToast(String text) {
		idleUntil(() -> text.equals(latestToast()));
	}

	/** The first view under root, in layout order, that shows exactly this text (edit fields aside), or null. */
	protected static TextView find(View view, String text) {
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view under root that shows this text (a button without an id). */
	protected static void clickText(View root, String text) {
		View found = find(root, text);
		if (found == null || !found.performClick()) {
			throw new AssertionError("no view to click shows " + text);
		}
	}

	protected static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	/** Logs in as the app does after LoginActivity (security/loginUser), so login-only screens open. */
	protected User loginAs(String userName, String password) throws Exception {
		JSONObject reply = new JSONObject(post("security/loginUser",
				"userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + password + "&token="));
		JSONObject auth = reply.getJSONObject("authInfo");
		User user = JSONHelper.parseObject(auth.toString(), User.class);
		((MainApp) RuntimeEnvironment.getApplication()).setUser(user);
		Configuration.setSessionId(user.sessionId);
		Configuration.setToken(auth.getString("token"));
		Configuration.setIsLogin(true);
		return user;
	}

	/** Puts the offline data (zume100.sqlite) in place, as Welcome's first start does. */
	protected void installOfflineData() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/ipad/downloadUpdateData").openConnection();
		File zip = new File(AppConstant.DB_PATH + AppConstant.DB_NAME_ZIP);
		zip.getParentFile().mkdirs();
		try (InputStream in = c.getInputStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZipUtils.upZipFile(zip, AppConstant.DB_PATH);
	}

	/** A direct request to the stub server, as the app would make it. */
	protected String post(String method, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + method
				+ "?sessionId=" + (Configuration.getIsLogin() ? Configuration.getSessionId() : "")).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
