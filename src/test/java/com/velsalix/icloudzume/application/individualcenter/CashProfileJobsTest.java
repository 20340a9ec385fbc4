/*
 * Robolectric tests for the cash-return list, the account with its withdrawal form, the profile
 * editor with its e-mail checks and change requests, and the avatar upload. Most tests log in with
 * loginAs and check both the screen and the records in the stub server's store. The tabbed screens
 * refill one LinearLayout on each tab switch, so after a switch the tests wait for a first child
 * that belongs to the new tab. profile, tab, text and withdraw build the profile intent, switch
 * the rg_select group, read a row's field and submit the withdrawal form.
 */
package com.velsalix.icloudzume.application.individualcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velsalix.icloudzume.AppTest;
import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.utility.JSONHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** P1-P5: cash returns, the account and withdrawals, the profile, change requests and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class CashProfileJobsTest extends AppTest {

	@Test
	public void eachTabListsItsCashReturnsAndOneIsDeleted() throws Exception {
		// zhangwei's record in the store is user u02, which the store lookups below use.
		loginAs("zhangwei", "123456");
		MyBackBond screen = start(MyBackBond.class);
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.layout_user_backbond);
		idleUntil(() -> list.getChildCount() > 0);
		View unused = list.getChildAt(0);
		// Tab 0 holds exactly one unused return, and its row shows the goods name, the code and
		// the validity period.
		assertEquals(1, list.getChildCount());
		assertEquals("北欧布艺三人沙发", text(unused, R.id.tv_goods_name));
		assertEquals("ZM20150501", text(unused, R.id.tv_return_code));
		assertEquals("2015.05.01-2030.12.31", text(unused, R.id.tv_show_time));

		tab(screen, 1);
		// Rows from the previous tab can still be there right after a click, so the wait also
		// checks that the first code belongs to the new tab.
		idleUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_return_code).equals("ZM20150502"));
		assertEquals("已返现", text(list.getChildAt(0), R.id.tv_return_status));
		// In this tab the delete control stays in the layout but is made INVISIBLE.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.layout_delete_cashbond).getVisibility());
		tab(screen, 2);
		idleUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_return_code).equals("ZM20150103"));

		tab(screen, 0);
		idleUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_return_code).equals("ZM20150501"));
		// Deleting removes the row on screen and record cr01 from the store.
		list.getChildAt(0).findViewById(R.id.layout_delete_cashbond).performClick();
		idleUntil(() -> list.getChildCount() == 0);
		assertEquals("删除成功", latestToast());
		assertNull(server.store.find("cash_returns", "cash_return_id", "cr01"));
		// Switching away and back reloads tab 0, which now has only the no_unused placeholder row.
		tab(screen, 1);
		tab(screen, 0);
		idleUntil(() -> list.getChildCount() > 0);
		assertEquals(screen.getString(R.string.no_unused), text(list.getChildAt(0), R.id.tv_no_data));
	}

	@Test
	public void theAccountShowsAndAWithdrawalLowersTheBalance() throws Exception {
		loginAs("zhangwei", "123456");
		MyAccount screen = start(MyAccount.class);
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.layout_user_account);
		idleUntil(() -> list.getChildCount() > 0);
		// The balance is shown with two decimals as loaded.
		assertEquals("58.50", text(screen, R.id.tv_account_balance));
		assertEquals("ZM20150502", text(list.getChildAt(0), R.id.tv_return_code));
		assertEquals("2015.05.10 15:00:00", text(list.getChildAt(0), R.id.tv_time));
		tab(screen, 1);
		// Tab 1 (withdrawals) is empty at first and shows a tv_no_data row.
		idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_no_data) != null);

		tab(screen, 2);
		// Tab 2 puts the withdrawal form, prefilled with the bank and real name, into the same
		// list.
		idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.et_withdrawal) != null);
		View form = list.getChildAt(0);
		assertEquals("工商银行", text(form, R.id.tv_bank_info));
		assertEquals("张伟", text(form, R.id.tv_user_realname));
		// A wrong password, then 80, which is more than the 58.50 balance: both are refused, the
		// balance stays, and the withdrawals table keeps its one existing record.
		withdraw(form, "20", "000000");
		idleUntil(() -> "提现密码错误".equals(latestToast()));
		withdraw(form, "80", "666666");
		idleUntil(() -> "余额不足".equals(latestToast()));
		assertEquals("58.50", text(screen, R.id.tv_account_balance));
		assertEquals(1, server.store.table("withdrawals").size());

		// 58.50 − 20 = 38.5 and then − 8.5 = 30.0. The screen shows the balance without trailing
		// zeros, while the store keeps two decimals (30.00).
		withdraw(form, "20", "666666");
		idleUntil(() -> "提现申请已提交".equals(latestToast()));
		assertEquals("38.5", text(screen, R.id.tv_account_balance));
		withdraw(form, "8.5", "666666");
		idleUntil(() -> "30.0".equals(text(screen, R.id.tv_account_balance)));
		assertEquals("30.00", server.store.find("users", "user_id", "u02").getString("balance"));
		// The withdrawals tab now shows the newest request, with the bank name, the last_number
		// text and the card's last digits, and its check state.
		tab(screen, 1);
		idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_serial_number) != null);
		assertEquals("工商银行" + screen.getString(R.string.last_number) + "5678）", text(list.getChildAt(0), R.id.tv_bank_info));
		assertEquals("审核中", text(list.getChildAt(0), R.id.tv_check_state));
	}

	@Test
	public void aUserWithoutABankCardIsAskedToSetOne() throws Exception {
		// lili has no bank card, so tab 2 shows the toast_set_bank_card prompt in place of the
		// form.
		loginAs("lili", "123456");
		MyAccount screen = start(MyAccount.class);
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.layout_user_account);
		idleUntil(() -> list.getChildCount() > 0);
		tab(screen, 2);
		idleUntil(() -> list.getChildCount() > 0
				&& screen.getString(R.string.toast_set_bank_card).equals(text(list.getChildAt(0), R.id.tv_no_data)));
	}

	@Test
	public void anEditedProfileIsStoredAndShownInTheMemberCentre() throws Exception {
		loginAs("zhangwei", "123456");
		IndividualCenterActivity centre = start(IndividualCenterActivity.class);
		idleUntil(() -> text(centre, R.id.tv_nick).equals("张伟"));
		click(centre, R.id.layout_myuserinfo);
		// The intent the centre started is used to create the profile screen, so it gets exactly
		// what the centre passed.
		UserInfoActivity screen = start(UserInfoActivity.class, awaitStarted(UserInfoActivity.class));
		assertEquals("张伟", text(screen, R.id.et_show_nick));
		// The edit button turns the read-only fields into editable ones.
		click(screen, R.id.rb_edit_userinfo);
		assertTrue(screen.findViewById(R.id.et_show_nick).isEnabled());
		type(screen, R.id.et_show_nick, "张伟的家");
		type(screen, R.id.et_show_introduce, "北欧风格的两居室");
		// Clicking the QQ checkbox turns on QQ secrecy, which is stored as the string "true".
		screen.findViewById(R.id.cb_qq).performClick();
		click(screen, R.id.btn_ok);
		idleUntil(() -> "修改成功".equals(latestToast()));

		JSONObject stored = server.store.find("users", "user_id", "u02");
		assertEquals("张伟的家", stored.getString("nickname"));
		assertEquals("北欧风格的两居室", stored.getString("introduce"));
		assertEquals("true", stored.getString("isQqSecrecy"));
		// The user held by MainApp is updated too, and a newly opened member centre shows the new
		// nickname and introduction from it.
		assertEquals("张伟的家", ((MainApp) screen.getApplication()).getIndividualCenterUser().nickname);
		// After saving, the screen leaves edit mode, so the fields are disabled and the submit bar
		// is hidden.
		assertFalse(screen.findViewById(R.id.et_show_nick).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.layout_submit_userinfo).getVisibility());
		click(screen, R.id.rb_edit_userinfo);
		// Entering edit mode again shows the saved checkbox state.
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_qq)).isChecked());
		IndividualCenterActivity again = start(IndividualCenterActivity.class);
		idleUntil(() -> text(again, R.id.tv_nick).equals("张伟的家"));
		assertEquals("北欧风格的两居室", text(again, R.id.tv_show_introduce));
	}

	@Test
	public void aCertifiedDesignersSaveKeepsTheirNickname() throws Exception {
		loginAs("designer01", "123456");
		UserInfoActivity designer = start(UserInfoActivity.class, profile("u01"));
		idleUntil(() -> designer.findViewById(R.id.et_show_nick) != null && "林晓".equals(text(designer, R.id.et_show_nick)));
		click(designer, R.id.rb_edit_userinfo);
		type(designer, R.id.et_show_introduce, "小户型的北欧设计");
		click(designer, R.id.btn_ok);
		idleUntil(() -> "修改成功".equals(latestToast()));

		// For u01 the stored nickname differs from the shown one, and saving changes only the
		// introduction: the stored nickname and the field both keep their values.
		JSONObject stored = server.store.find("users", "user_id", "u01");
		assertEquals("林晓设计", stored.getString("nickname"));
		assertEquals("小户型的北欧设计", stored.getString("introduce"));
		assertEquals("林晓", text(designer, R.id.et_show_nick));
	}

	@Test
	public void anEmailInUseIsReportedAndAChangeRequestIsStored() throws Exception {
		loginAs("zhangwei", "123456");
		UserInfoActivity own = start(UserInfoActivity.class, profile("u02"));
		click(own, R.id.rb_edit_userinfo);
		EditText email = (EditText) own.findViewById(R.id.et_show_email);
		// Focus moves into the e-mail field and then out of it, because leaving the field is what
		// starts the availability check that shows tv_email_iscanuserd.
		email.requestFocus();
		type(own, R.id.et_show_email, "lili@example.com");
		own.findViewById(R.id.et_show_qq).requestFocus();
		idleUntil(() -> own.findViewById(R.id.tv_email_iscanuserd).getVisibility() == View.VISIBLE);
		assertEquals(own.getString(R.string.email_used), text(own, R.id.tv_email_iscanuserd));
		// Saving with the taken address is refused and the stored e-mail stays unchanged.
		click(own, R.id.btn_ok);
		idleUntil(() -> "该邮箱已被使用".equals(latestToast()));
		assertEquals("zhangwei@example.com", server.store.find("users", "user_id", "u02").getString("email"));

		loginAs("designer01", "123456");
		UserInfoActivity designer = start(UserInfoActivity.class, profile("u01"));
		idleUntil(() -> designer.findViewById(R.id.et_show_nick) != null && "林晓".equals(text(designer, R.id.et_show_nick)));
		click(designer, R.id.rb_edit_userinfo);
		// For this designer the e-mail field stays disabled; a change goes through the request
		// form that clicking tv_email shows.
		assertFalse(designer.findViewById(R.id.et_show_email).isEnabled());
		click(designer, R.id.tv_email);
		assertEquals(View.VISIBLE, designer.findViewById(R.id.layout_update_userinfo).getVisibility());
		type(designer, R.id.et_newinfo, "lili@example.com");
		// A request for a taken address is refused, and a free one is accepted as a request.
		clickText(designer, "申请");
		idleUntil(() -> "该邮箱已被使用".equals(latestToast()));
		type(designer, R.id.et_newinfo, "linxiao@studio.example");
		clickText(designer, "申请");
		idleUntil(() -> "申请已提交，请等待审核".equals(latestToast()));
		// The field shows the requested address while the user record keeps the old one; only one
		// modify_requests record is stored, with field_id 020001 and the new value.
		assertEquals("linxiao@studio.example", text(designer, R.id.et_show_email));
		List<JSONObject> requests = server.store.where("modify_requests", "user_id", "u01");
		assertEquals(1, requests.size());
		assertEquals("020001", requests.get(0).getString("field_id"));
		assertEquals("linxiao@studio.example", requests.get(0).getString("value"));
		assertEquals("linxiao@example.com", server.store.find("users", "user_id", "u01").getString("email"));
	}

	@Test
	public void cancelAfterAnEmailCheckShowsTheProfileAsItWas() throws Exception {
		loginAs("zhangwei", "123456");
		UserInfoActivity own = start(UserInfoActivity.class, profile("u02"));
		click(own, R.id.rb_edit_userinfo);
		type(own, R.id.et_show_nick, "张伟的家");
		own.findViewById(R.id.et_show_email).requestFocus();
		type(own, R.id.et_show_email, "wei@example.com");
		own.findViewById(R.id.et_show_qq).requestFocus();
		// Cancel brings back both the nickname and the checked e-mail as they were before editing.
		click(own, R.id.btn_cancel);
		assertEquals("张伟", text(own, R.id.et_show_nick));
		assertEquals("zhangwei@example.com", text(own, R.id.et_show_email));
	}

	@Test
	public void aProfileOpenedWithoutUserDataCanBeEdited() throws Exception {
		// Started with no userInfo extra and no login; entering edit mode must still enable the
		// fields and show the submit bar.
		UserInfoActivity screen = start(UserInfoActivity.class);
		click(screen, R.id.rb_edit_userinfo);
		assertTrue(screen.findViewById(R.id.et_show_nick).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_submit_userinfo).getVisibility());
	}

	@Test
	public void aCroppedPictureIsUploadedAndBecomesThePhoto() throws Exception {
		loginAs("zhangwei", "123456");
		UserInfoActivity screen = start(UserInfoActivity.class, profile("u02"));
		click(screen, R.id.iv_show_user_icon);
		// The avatar click shows a popup window rather than an activity, so its content is reached
		// through the application's shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(screen);
		// Picking starts an ACTION_PICK request; its result gives a media-store image URI, which
		// leads to a crop request.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A plain 150×150 bitmap under the "data" extra is the crop result that the screen
		// uploads.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(40, 120, 200));
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idleUntil(() -> screen.getString(R.string.update_user_icon_success).equals(latestToast()));

		// The stored photo path starts with the user's id, and the uploaded bytes are kept under
		// that path.
		String photo = server.store.find("users", "user_id", "u02").getString("photo");
		assertTrue(photo.startsWith("user/photo/u02_"));
		byte[] stored = server.store.uploads.get(photo);
		assertNotNull(stored);
		// Reading the photo back through its URL must give the same bytes that were uploaded.
		try (InputStream in = new URL("http://images.example/" + photo).openStream()) {
			assertArrayEquals(stored, in.readAllBytes());
		}
	}

	/** The profile that the member centre passes to UserInfoActivity. */
	private Intent profile(String userId) throws Exception {
		// userInfo turns the user record into reply form, which JSONHelper then parses into the
		// User extra that UserInfoActivity reads.
		JSONObject info = server.store.userInfo(server.store.find("users", "user_id", userId));
		return new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("userInfo", JSONHelper.parseObject(info.toString(), User.class));
	}

	/**
	 * index is the child position in rg_select, and clicking the child switches the tab.
	 */
	private static void tab(Activity screen, int index) {
		((RadioGroup) screen.findViewById(R.id.rg_select)).getChildAt(index).performClick();
	}

	/**
	 * This overload takes a View so that a row's fields can be read; reads on the whole activity
	 * use the other text.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The same form view is reused across calls, so each call overwrites both fields before it
	 * submits.
	 */
	private static void withdraw(View form, String amount, String password) {
		((EditText) form.findViewById(R.id.et_withdrawal)).setText(amount);
		((EditText) form.findViewById(R.id.et_withdrawalpwd)).setText(password);
		form.findViewById(R.id.btn_submit).performClick();
	}

}
