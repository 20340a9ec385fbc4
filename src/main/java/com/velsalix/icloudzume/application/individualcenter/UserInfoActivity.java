/*
 * Shows a user's profile passed in the starting Intent and lets the user edit it, change the
 * avatar, and request changes to fields they cannot edit directly. The flow starts in doCreate and
 * getUserInfo. For an authenticated user, getDesignerInfo first fetches the real name and city
 * code and only then calls initView; every other user gets initView at once. initView binds the
 * views and fills them from the shared user field through initUserInfoView, starting in read-only
 * mode. Edit mode, submit and cancel, the avatar pick-crop-upload chain, and the
 * replacement-request panel all read and rewrite user and the Configuration secrecy flags.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.net.HttpClient;
import com.velsalix.icloudzume.framework.utility.FileUtils;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.AbstractSpinerAdapter;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;
import com.velsalix.icloudzume.framework.widget.SelectPicPopupWindow;
import com.velsalix.icloudzume.framework.widget.SpinerPopWindow;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids passed to setOnClickListener(this) in initView are the same ids doClick switches on. The
 * radio group, the email and phone focus changes, and the spinner selection each call back into
 * this class directly.
 */
public class UserInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, AbstractSpinerAdapter.IOnItemSelectListener {
    
    /**
     * Replaced with a new popup on each changeUserIcon call. itemsOnClick dismisses it, so a popup
     * must already be showing before any of its buttons can fire.
     */
    private SelectPicPopupWindow menuWindow;
    /**
     * FinalBitmap loader used by initUserInfoView to load the avatar. onDestroy clears both of its
     * caches.
     */
    private FinalBitmap fb;
    private CircleImageView iv_show_user_icon;
    private EditText et_show_nick, et_show_email, et_show_phone, et_show_qq,
            et_show_introduce, et_company_name, et_company_introduce, et_userid;
    private Button btn_ok, btn_cancel;
    private RadioButton rb_change_usericon, rb_edit_userinfo;
    private RadioGroup rg_select;
    private CheckBox cb_email, cb_phone, cb_qq;
    private LinearLayout layout_submit_userinfo, layout_user_email, layout_user_phone, 
    layout_user_qq, layout_update_userinfo;
    private RelativeLayout layout_user_nick, layout_user_introduce, layout_company_name, layout_company_introduce;
    private TextView tv_email, tv_phone, tv_company,tv_email_iscanuserd, tv_phone_iscanuserd;
    /**
     * Stays null when the Intent has no "userInfo" extra. Most methods test user.is_authentication
     * to pick between the authenticated path, where email, phone and company name are locked, and
     * the normal path.
     */
    private User user;

    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.individual_center_userinfo);
        
        exitExceptionHandler();
        
        // Must be created before getUserInfo, because initView reaches initUserInfoView, which
        // calls fb.display.
        fb = FinalBitmap.create(this);
        // For authenticated users this may leave every view field unbound until the designer-info
        // request succeeds, since initView runs only from that callback.
        getUserInfo();
    }
    
    /**
     * Binds all views, registers listeners, fills the values and starts in read-only mode. It is
     * reached exactly once per path: straight from getUserInfo, or from the designer-info success
     * callback.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的信息");

        layout_user_nick = (RelativeLayout) findViewById(R.id.layout_user_nick); 
        layout_user_email = (LinearLayout) findViewById(R.id.layout_user_email);
        layout_user_phone = (LinearLayout) findViewById(R.id.layout_user_phone);
        layout_user_qq = (LinearLayout) findViewById(R.id.layout_user_qq);
        layout_user_introduce = (RelativeLayout) findViewById(R.id.layout_user_introduce);
        layout_company_name = (RelativeLayout) findViewById(R.id.layout_company_name);
        layout_company_introduce = (RelativeLayout) findViewById(R.id.layout_company_introduce);
        layout_update_userinfo =  (LinearLayout) findViewById(R.id.layout_update_userinfo);
        
        et_show_nick = (EditText) findViewById(R.id.et_show_nick);
        et_show_email = (EditText) findViewById(R.id.et_show_email);
        et_show_phone = (EditText) findViewById(R.id.et_show_phone);
        et_show_qq = (EditText) findViewById(R.id.et_show_qq);
        et_show_introduce = (EditText) findViewById(R.id.et_show_introduce);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_company_introduce = (EditText) findViewById(R.id.et_company_introduce);
        et_userid = (EditText) findViewById(R.id.et_userid);
        
        cb_email = (CheckBox) findViewById(R.id.cb_email);
        cb_phone = (CheckBox) findViewById(R.id.cb_phone);
        cb_qq = (CheckBox) findViewById(R.id.cb_qq);
        
        // This field is declared near the end of the class. It shows the spinner entry at
        // currentSelected, which the replacement panel acts on.
        tv_sendmessage_receiver = (TextView) findViewById(R.id.tv_sendmessage_receiver);
        
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_company.setOnClickListener(this);
        
        tv_email_iscanuserd = (TextView) findViewById(R.id.tv_email_iscanuserd);
        tv_phone_iscanuserd = (TextView) findViewById(R.id.tv_phone_iscanuserd);
        
        layout_submit_userinfo = (LinearLayout) findViewById(R.id.layout_submit_userinfo);
        
        iv_show_user_icon = (CircleImageView) findViewById(R.id.iv_show_user_icon);
        iv_show_user_icon.setOnClickListener(this);
        
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        
        et_show_email.setOnFocusChangeListener(this);
        et_show_phone.setOnFocusChangeListener(this);
        
        rg_select = (RadioGroup) findViewById(R.id.select);
        rg_select.setOnCheckedChangeListener(this);
        
        rb_change_usericon = (RadioButton) findViewById(R.id.rb_change_usericon);
        rb_change_usericon.setOnClickListener(this);
        rb_edit_userinfo = (RadioButton) findViewById(R.id.rb_edit_userinfo);
        rb_edit_userinfo.setOnClickListener(this);
        
        // The values are filled first and then locked. changeEditTextEnabled also reads
        // user.is_authentication to decide which fields stay disabled.
        initUserInfoView();
        changeEditTextEnabled(false);
        
        mSpinerPopWindow = new SpinerPopWindow(this);
        // The list is built only on the first run. Its order (email, mobile, company name) must
        // match fieldIds and the cases 0, 1 and 2 in onClick_applayReplace. refreshData gets 0,
        // which matches the starting currentSelected.
        if (nameList == null) {
            nameList = new ArrayList<String>();
            nameList.add("邮箱");
            nameList.add("手机");
            nameList.add("公司名称");
            mSpinerPopWindow.refreshData(nameList, 0);
            mSpinerPopWindow.setItemListener(this);
        }
        
        et_newinfo = (EditText) findViewById(R.id.et_newinfo);
        tv_sendmessage_receiver.setText(nameList.get(currentSelected));
    }
    
    /**
     * Does nothing when user is null. An authenticated user gets the badge, the name title and
     * real_name in the nick field; other users get the nickname, or the row is hidden. Each
     * optional row is hidden when its value is empty. This method only ever hides rows, so only
     * showAllUserInfoView brings them back.
     */
    private void initUserInfoView() {
        if (user != null) {
            if (user.is_authentication) {
                findViewById(R.id.iv_user_icon_bg).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_nick_title)).setText("姓名");
                et_show_nick.setText(StringUtil.parseObject2String(user.real_name));
            } else {
                if (StringUtil.isEmptyString(user.nickname)) {
                    layout_user_nick.setVisibility(View.GONE);
                } else {
                    et_show_nick.setText(StringUtil.parseObject2String(user.nickname));
                }
            }
            // The stored photo path is appended to a fixed base address, and FinalBitmap loads the
            // result into the circular view.
            fb.display(iv_show_user_icon, "http://images.example/" + user.photo);
            if (StringUtil.isEmptyString(user.email)) {
                layout_user_email.setVisibility(View.GONE);
            } else {
                et_show_email.setText(StringUtil.parseObject2String(user.email));
            }
            if (StringUtil.isEmptyString(user.mobile)) {
                layout_user_phone.setVisibility(View.GONE);
            } else {
                et_show_phone.setText(StringUtil.parseObject2String(user.mobile));
            }
            if (StringUtil.isEmptyString(user.qq)) {
                layout_user_qq.setVisibility(View.GONE);
            } else {
                et_show_qq.setText(StringUtil.parseObject2String(user.qq));
            }
            if (StringUtil.isEmptyString(user.introduce)) {
                layout_user_introduce.setVisibility(View.GONE);
            } else {
                et_show_introduce.setText(StringUtil.parseObject2String(user.introduce));
            }
            if (StringUtil.isEmptyString(user.corporationName)) {
                layout_company_name.setVisibility(View.GONE);
            } else {
                et_company_name.setText(StringUtil.parseObject2String(user.corporationName));
            }
            if (StringUtil.isEmptyString(user.corporationIntroduce)) {
                layout_company_introduce.setVisibility(View.GONE);
            } else {
                et_company_introduce.setText(StringUtil.parseObject2String(user.corporationIntroduce));
            }
            et_userid.setText(StringUtil.parseObject2String(user.userId));
            // Only the exact text "true" counts as checked, so values such as "TRUE" or "1" leave
            // the box clear. The same results go into Configuration, which showOrHideCheckBox
            // later reads to reset the boxes.
            cb_email.setChecked(user.isEmailSecrecy.equals("true"));
            cb_phone.setChecked(user.isPhoneSecrecy.equals("true"));
            cb_qq.setChecked(user.isQqSecrecy.equals("true"));
            Configuration.setEmailSecrecy(user.isEmailSecrecy.equals("true"));
            Configuration.setPhoneSecrecy(user.isPhoneSecrecy.equals("true"));
            Configuration.setQqSecrecy(user.isQqSecrecy.equals("true"));
        }
    }
    
    /**
     * Reverses the GONE set by initUserInfoView so that empty fields can be filled while editing.
     */
    private void showAllUserInfoView() {
        layout_user_nick.setVisibility(View.VISIBLE);
        layout_user_email.setVisibility(View.VISIBLE);
        layout_user_phone.setVisibility(View.VISIBLE);
        layout_user_qq.setVisibility(View.VISIBLE);
        layout_user_introduce.setVisibility(View.VISIBLE);
        layout_company_name.setVisibility(View.VISIBLE);
        layout_company_introduce.setVisibility(View.VISIBLE);
    }
    
    /**
     * Picture results come in three steps. A gallery pick or camera shot goes to startPhotoZoom;
     * its cropped result returns as RESULT_REQUEST_CODE and is saved and uploaded. A cancelled
     * result skips every step, but super is still called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainApp mainApp = (MainApp) getApplication();
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
            case AppConstant.IMAGE_REQUEST_CODE:
                // The gallery returns the chosen image as a content Uri in the Intent data.
                FileUtils.startPhotoZoom(UserInfoActivity.this, data.getData());
                break;
            case AppConstant.CAMERA_REQUEST_CODE:
                // The camera wrote its picture to the file named in EXTRA_OUTPUT by itemsOnClick,
                // so this path must match that one. Without a storage card nothing is cropped.
                if (FileUtils.hasSdcard()) {
                    File tempFile = new File(Environment
                            .getExternalStorageDirectory() + "/" + AppConstant.IMAGE_FILE_NAME);
                    FileUtils.startPhotoZoom(UserInfoActivity.this, Uri.fromFile(tempFile));
                }
                break;
            case AppConstant.RESULT_REQUEST_CODE:
                if (data != null) {
                    Bitmap bitmap = FileUtils.getUserIconDrawable(data);
                    // Stored on the application before the upload so that updateUI can read it
                    // back. It is stored even when null, which replaces any earlier bitmap.
                    mainApp.setUserInfobitmap(bitmap);
                    if (bitmap != null) {
                        // Saved under the same file name as the camera's temporary file, so it
                        // writes over that capture.
                        File file = FileUtils.saveBitmapFile(bitmap, AppConstant.IMAGE_FILE_NAME);
                        uploadCustomPhoto(file);
                    }
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Shared between the progress handler's handleData and updateUI, and reset to false before
     * each upload so that a stale success cannot show.
     */
    private boolean isSuccess;
    private void uploadCustomPhoto(final File file) {
        if (ConnectionManager.getInstance().hasNetwork()) {
            isSuccess = false;
            // The anonymous handler splits the work into two parts. handleData uploads and records
            // isSuccess, and updateUI reads that flag to choose the success or failure feedback.
            new ProgressDialogHandle(UserInfoActivity.this, true, true) {
                @Override
                public void handleData() {
                    // The network is checked again here. If it has dropped, isSuccess stays false
                    // and updateUI also shows the generic failure toast after the connection
                    // toast.
                    if (ConnectionManager.getInstance().hasNetwork()) {
                        isSuccess = HttpClient.uploadFile(file, "membercenter/uploadCustomPhoto");
                    } else {
                        UserInfoActivity.this.showToast(UserInfoActivity.this.getString(R.string.toast_connection_fail));
                    }
                }

                @Override
                public String initialContent() {
                    return UserInfoActivity.this.getString(R.string.update_user_icon);
                }

                @Override
                public void updateUI() { 
                    if (isSuccess) {
                        iv_show_user_icon.setImageBitmap(((MainApp) UserInfoActivity.this.getApplication()).getUserInfobitmap());
                        // Broadcasts the "update_usericon" action so that any receiver registered
                        // for it can refresh its copy of the avatar.
                        Intent intent = new Intent("update_usericon");
                        UserInfoActivity.this.sendBroadcast(intent);
                        UserInfoActivity.this.showToast(UserInfoActivity.this.getString(R.string.update_user_icon_success));
                    } else {
                        UserInfoActivity.this.showToast(UserInfoActivity.this.getString(R.string.common_process_data_fail));
                    }
                }
            }.show();
            
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed before the switch, so it closes for any button. The two request
        // codes send the camera and gallery results to different branches of onActivityResult.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_take_photo:
                /**** 相机 ****/
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (FileUtils.hasSdcard()) {
                    // Without a storage card no output file is set, and the CAMERA_REQUEST_CODE
                    // branch also skips cropping in that case.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(Environment.getExternalStorageDirectory(),
                                    AppConstant.IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, AppConstant.CAMERA_REQUEST_CODE);

                break;
            case R.id.btn_pick_photo:
                // 相册
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intentFromGallery, AppConstant.IMAGE_REQUEST_CODE);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Builds a new picker popup each time and anchors it at the bottom centre of the root layout,
     * with no offset.
     */
    private void changeUserIcon() {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(UserInfoActivity.this, itemsOnClick);
        // 显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.individual_center_user_info),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    
    }
    
    /**
     * Save path for users who are not authenticated. updateUserInfo copies the form into user
     * before the request, so user holds the edits even if the server refuses them. The secrecy
     * flags are taken from the checkboxes, and corporationPhone keeps whatever the Intent
     * supplied, because no form field writes it.
     */
    private void submitUserInfo() {
        
        user = updateUserInfo();
        
        AjaxParams params = new AjaxParams();
        params.put("nickName", user.nickname);
        params.put("email", user.email);
        params.put("mobile", user.mobile);
        params.put("qq", user.qq);
        params.put("introduce", user.introduce);
        params.put("isEmailSecrecy", cb_email.isChecked() ? "true" : "false");
        params.put("isPhoneSecrecy", cb_phone.isChecked() ? "true" : "false");
        params.put("isQqSecrecy", cb_qq.isChecked() ? "true" : "false");
        params.put("corporationName", user.corporationName);
        params.put("corporationPhone", user.corporationPhone);
        params.put("corporationIntroduce", user.corporationIntroduce);
        // Nothing is called on this object after construction, so the constructor alone starts the
        // request. The three overrides receive its outcome.
        new MyFinalHttp(UserInfoActivity.this, params, "membercenter/modifyUserInfo") {
            @Override
            public void doSuccess(String result) {
                try {
                    
                    MainApp mainApp = (MainApp) UserInfoActivity.this.getApplication();
                    JSONObject obj = new JSONObject(result);
                    // Configuration is updated first, then the user fields are updated, and only
                    // then does the screen redraw from user.
                    if (StringUtil.parseJson2Boolean(obj, "success")) {
                        Configuration.setEmailSecrecy(cb_email.isChecked());
                        Configuration.setPhoneSecrecy(cb_phone.isChecked());
                        Configuration.setQqSecrecy(cb_qq.isChecked());
                        // Kept in the "true"/"false" text form that initUserInfoView compares
                        // against; set before it redraws the boxes and Configuration from user.
                        user.isEmailSecrecy = cb_email.isChecked() ? "true" : "false";
                        user.isPhoneSecrecy = cb_phone.isChecked() ? "true" : "false";
                        user.isQqSecrecy = cb_qq.isChecked() ? "true" : "false";
                        initUserInfoView();
                        // Leaves edit mode: the boxes are hidden, the fields locked and the submit
                        // bar removed.
                        showOrHideCheckBox(false);
                        changeEditTextEnabled(false);
                        layout_submit_userinfo.setVisibility(View.GONE);
                        // Clears any "already in use" warnings left by checkMobileOrEmail.
                        if (tv_email_iscanuserd.isShown()) {
                            tv_email_iscanuserd.setVisibility(View.GONE);
                        }
                        if (tv_phone_iscanuserd.isShown()) {
                            tv_phone_iscanuserd.setVisibility(View.GONE);
                        }
                        mainApp.setIndividualCenterUser(user);
                        // Only the mobile number is copied to getCurrentUser(), and only when that
                        // object exists.
                        if (mainApp.getCurrentUser() != null) {
                            mainApp.getCurrentUser().mobile = user.mobile;
                        }
                    }
                    // The server's msg is shown as a toast for success and refusal alike.
                    UserInfoActivity.this.showToast(StringUtil.parseJson2String(obj, "msg"));
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doFailure(Throwable t, int errorNo, String strMsg) {
                // Uses the generic connection-failure text when the server gives no message.
                UserInfoActivity.this.showToast(StringUtil.isEmptyString(strMsg) ? UserInfoActivity.this.getString(R.string.toast_connection_fail) : strMsg);
                UserInfoActivity.this.dismissDialog();
            }

            @Override
            public void doConnectionFail() {

            }
        };  
    }
    
    /**
     * Save path for authenticated users. It sends only qq, cityCode, introduce and the two company
     * fields. cityCode comes from getDesignerInfo and no field edits it, while email, phone and
     * company name are locked and change only through applyForModifyInfo.
     */
    private void submitDesignInfo() {
        
        user = updateUserInfo();
        
        AjaxParams params = new AjaxParams();
        params.put("qq", StringUtil.parseObject2String(user.qq));
        params.put("cityCode", StringUtil.parseObject2String(user.cityCode));
        params.put("introduce", StringUtil.parseObject2String(user.introduce));
        params.put("corporationName", StringUtil.parseObject2String(user.corporationName));
        params.put("corporationIntroduce", StringUtil.parseObject2String(user.corporationIntroduce));
        new MyFinalHttp(UserInfoActivity.this, params, "membercenter/modifyUserInfo") {
            @Override
            public void doSuccess(String result) {
                try {
                    
                    MainApp mainApp = (MainApp) UserInfoActivity.this.getApplication();
                    JSONObject obj = new JSONObject(result);
                    if (StringUtil.parseJson2Boolean(obj, "success")) {
                        // Redraws from the updated user and leaves edit mode, as the other save
                        // path does, but it does not call showOrHideCheckBox.
                        initUserInfoView();
                        changeEditTextEnabled(false);
                        layout_submit_userinfo.setVisibility(View.GONE);
                        if (tv_email_iscanuserd.isShown()) {
                            tv_email_iscanuserd.setVisibility(View.GONE);
                        }
                        if (tv_phone_iscanuserd.isShown()) {
                            tv_phone_iscanuserd.setVisibility(View.GONE);
                        }
                        mainApp.setIndividualCenterUser(user);
                        if (mainApp.getCurrentUser() != null) {
                            mainApp.getCurrentUser().mobile = user.mobile;
                        }
                    }
                    UserInfoActivity.this.showToast(StringUtil.parseJson2String(obj, "msg"));
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doFailure(Throwable t, int errorNo, String strMsg) {
                UserInfoActivity.this.showToast(StringUtil.isEmptyString(strMsg) ? UserInfoActivity.this.getString(R.string.toast_connection_fail) : strMsg);
                UserInfoActivity.this.dismissDialog();
            }

            @Override
            public void doConnectionFail() {

            }
        };  
    }
    
    /**
     * 改变EditText可用状态
     * @param canEnabled
     */
    private void changeEditTextEnabled(boolean canEnabled) {
        // With true, the fields get edit backgrounds and the divider lines are hidden; with false,
        // they get white backgrounds, padding and lines. The final block runs either way: for an
        // authenticated user it keeps email, phone and company name white and disabled, overriding
        // the argument.
        et_show_nick.setEnabled(canEnabled);
        et_show_email.setEnabled(canEnabled);
        et_show_phone.setEnabled(canEnabled);
        et_show_qq.setEnabled(canEnabled);
        et_show_introduce.setEnabled(canEnabled);
        et_company_name.setEnabled(canEnabled);
        et_company_introduce.setEnabled(canEnabled);
        if (canEnabled) {
            if (user == null || !user.is_authentication) {
                et_show_email.setBackgroundResource(R.drawable.edit_userinfo_bg);
                et_show_phone.setBackgroundResource(R.drawable.edit_userinfo_bg);
                et_company_name.setBackgroundResource(R.drawable.edit_userinfo_bg);
            }
            et_show_nick.setBackgroundResource(R.drawable.edit_userinfo_bg);
            et_show_qq.setBackgroundResource(R.drawable.edit_userinfo_bg);
            et_show_introduce.setBackgroundResource(R.drawable.edit_userinfo_bg);
            et_company_introduce.setBackgroundResource(R.drawable.edit_userinfo_bg);
            showOrHideLines(false);
        } else {
            et_show_nick.setBackgroundResource(R.color.white);
            et_show_email.setBackgroundResource(R.color.white);
            et_show_phone.setBackgroundResource(R.color.white);
            et_company_name.setBackgroundResource(R.color.white);
            et_show_qq.setBackgroundResource(R.color.white);
            et_show_introduce.setBackgroundResource(R.color.white);
            et_company_introduce.setBackgroundResource(R.color.white);
            // setPadding takes pixels, so this is 0 px on the left and 10 px on the other sides.
            // It is applied only in read-only mode.
            et_show_nick.setPadding(0, 10, 10, 10);
            et_show_email.setPadding(0, 10, 10, 10);
            et_show_phone.setPadding(0, 10, 10, 10);
            et_show_qq.setPadding(0, 10, 10, 10);
            et_show_introduce.setPadding(0, 10, 10, 10);
            et_company_name.setPadding(0, 10, 10, 10);
            et_company_introduce.setPadding(0, 10, 10, 10);
            showOrHideLines(true);
        }
        
        if (user != null && user.is_authentication) {
            et_show_email.setBackgroundResource(R.color.white);
            et_show_phone.setBackgroundResource(R.color.white);
            et_company_name.setBackgroundResource(R.color.white);
            et_show_email.setEnabled(false);
            et_show_phone.setEnabled(false);
            et_company_name.setEnabled(false);
        }
    }
    
    /**
     * 是否显示或隐藏每个EditText底部的线
     * @param isShow
     */
    private void showOrHideLines(boolean isShow) {
        // The lines are visible in read-only mode and hidden while editing. The nick row has no
        // line in this set.
        findViewById(R.id.line_show_email).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_show_phone).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_show_qq).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_show_introduce).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_company_name).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_company_introduce).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * 显示或隐藏CheckBox
     * @param isShow
     */
    private void showOrHideCheckBox(boolean isShow) {
        // Authenticated users see the three apply-for-change links instead of the secrecy boxes.
        // In both cases the boxes are reset from Configuration, so toggles from a cancelled edit
        // are lost.
        if (isShow) {
            if (user != null && user.is_authentication) {
                tv_email.setVisibility(View.VISIBLE);
                tv_phone.setVisibility(View.VISIBLE);
                tv_company.setVisibility(View.VISIBLE);
            } else {
                cb_email.setVisibility(View.VISIBLE);
                cb_phone.setVisibility(View.VISIBLE);
                cb_qq.setVisibility(View.VISIBLE);
            }
            cb_email.setChecked(Configuration.getEmailSecrecy());
            cb_phone.setChecked(Configuration.getPhoneSecrecy());
            cb_qq.setChecked(Configuration.getQqSecrecy());
        } else {
            cb_email.setVisibility(View.GONE);
            cb_phone.setVisibility(View.GONE);
            cb_qq.setVisibility(View.GONE);
            tv_email.setVisibility(View.GONE);
            tv_phone.setVisibility(View.GONE);
            tv_company.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Depends on the child order in the layout. Checking the first child leaves edit mode the
        // way cancel does. The second child does nothing here, because the rb_edit_userinfo click
        // in doClick is what enters edit mode.
        if (checkedId == group.getChildAt(0).getId()){
            showOrHideCheckBox(false);
            changeEditTextEnabled(false);
            initUserInfoView();
            layout_submit_userinfo.setVisibility(View.GONE);
        } else if (checkedId == group.getChildAt(1).getId()){
        }
    }
    
    /**
     * Creates a User when none exists. It reads every form field, disabled ones included, so
     * locked values pass through unchanged. userId is read back from et_userid, which
     * initUserInfoView filled. The secrecy flags, cityCode, real_name, photo and corporationPhone
     * are left untouched.
     */
    private User updateUserInfo() {
        user = user == null ? new User() : user;
        user.nickname = StringUtil.parseObject2String(et_show_nick.getText().toString());
        user.email = StringUtil.parseObject2String(et_show_email.getText().toString());
        user.mobile = StringUtil.parseObject2String(et_show_phone.getText().toString());
        user.qq = StringUtil.parseObject2String(et_show_qq.getText().toString());
        user.introduce = StringUtil.parseObject2String(et_show_introduce.getText().toString());
        user.corporationName = StringUtil.parseObject2String(et_company_name.getText().toString());
        user.corporationIntroduce = StringUtil.parseObject2String(et_company_introduce.getText().toString());
        user.userId = StringUtil.parseObject2String(et_userid.getText().toString());
        return user;
    }
    
    /**
     * A missing Intent or extra leaves user null, and that goes to the non-authenticated branch.
     */
    private void getUserInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            // If "userInfo" is absent, user stays null and the screen shows no user data.
            if (intent.hasExtra("userInfo")) {
                user = (User) intent.getSerializableExtra("userInfo");
            }
        }
        if (user != null && user.is_authentication) {
            // real_name and city code must arrive before the views are filled, so initView is
            // deferred to the request's success callback.
            getDesignerInfo(true);
        } else {
            initView();
        }
    }
    
    /**
     * Without a network only a toast appears and initView never runs. On a response, the dialog is
     * dismissed before parsing. A JSON error shows json_error and also skips initView. This
     * request uses a plain FinalHttp with the full address from WebServiceConstant instead of
     * MyFinalHttp.
     */
    private void getDesignerInfo(boolean isShowProgress) {
        if (ConnectionManager.getInstance().hasNetwork()) {
            if (isShowProgress) {
                showProgressDialog(""); 
            }
            AjaxParams params = new AjaxParams();
            params.put("userId", user.userId);
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false, "membercenter/queryDesignerInfo"), params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dismissDialog();
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                // real_name is what initUserInfoView shows in the nick field for
                                // an authenticated user.
                                user.real_name = StringUtil.parseJson2String(jsonObj, "real_name");
                                user.cityCode = StringUtil.parseJson2String(jsonObj, "city_code");
                                initView();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showToast(getString(R.string.json_error));
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            // The library's own failure handling runs before the toast and the
                            // dialog dismissal.
                            super.onFailure(t, errorNo, strMsg);
                            showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                            dismissDialog();
                        }
                    });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    @Override
    public void doClick(View view) throws ZumeException {
        switch (view.getId()) {
            case R.id.btn_cancel:
                initUserInfoView();
                showOrHideCheckBox(false);
                changeEditTextEnabled(false);
                layout_submit_userinfo.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                // Uses the same authentication test as changeEditTextEnabled, so each user goes
                // through the save path that matches the fields they could edit.
                if (user != null && user.is_authentication) {
                    submitDesignInfo();
                } else {
                    submitUserInfo();
                }
                break;
            case R.id.tv_email:
            // These three links, shown only to authenticated users in edit mode, all open the same
            // panel. Which field changes depends on the spinner selection, not on which link was
            // tapped.
            case R.id.tv_phone:
            case R.id.tv_company:
                applayReplace();
                break;
            case R.id.iv_show_user_icon :
                changeUserIcon();
                break;
            case R.id.rb_change_usericon:
                changeUserIcon();
                break;
            case R.id.rb_edit_userinfo:
                showAllUserInfoView();
                editUserInfo();
                break;
            default:
                break;
        }
    }
    
    /**
     * Only shows the replacement panel. It keeps the previous spinner choice and any text already
     * in et_newinfo.
     */
    private void applayReplace() {
        if (!layout_update_userinfo.isShown()) {
            layout_update_userinfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public and taking a View, as a layout onClick handler requires. The drop-down is sized to
     * the label's current width.
     */
    public void onClick_changeInfo(View view) {
        mSpinerPopWindow.setWidth(tv_sendmessage_receiver.getWidth());
        mSpinerPopWindow.showAsDropDown(tv_sendmessage_receiver);
    }

    /**
     * currentSelected picks the prompt, the fieldIds entry and the target field together. For
     * example, 1 sends fieldIds[1] and writes into et_show_phone on success. Empty input shows a
     * prompt toast and sends nothing.
     */
    public void onClick_applayReplace(View view) {
        // 发送申请
        switch (currentSelected) {
            case 0:
                if (StringUtil.isEmptyString(et_newinfo.getText().toString())) {
                    showToast("请输入您新的邮箱");
                } else {
                    applyForModifyInfo(fieldIds[0], et_newinfo.getText().toString(), et_show_email);
                }
                break;
            case 1:
                if (StringUtil.isEmptyString(et_newinfo.getText().toString())) {
                    showToast("请输入您新的手机");
                } else {
                    applyForModifyInfo(fieldIds[1], et_newinfo.getText().toString(), et_show_phone);
                }
                break;
            case 2:
                if (StringUtil.isEmptyString(et_newinfo.getText().toString())) {
                    showToast("请输入您新的公司名称");
                } else {
                    applyForModifyInfo(fieldIds[2], et_newinfo.getText().toString(), et_company_name);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the panel without clearing et_newinfo or resetting currentSelected.
     */
    public void onClick_Cancle(View view) {
        
        if (layout_update_userinfo.isShown()) {
            layout_update_userinfo.setVisibility(View.GONE);
        }

    }

    /**
     * Enables the fields, then shows the boxes (reset from Configuration), then shows the submit
     * bar. btn_ok and btn_cancel live in that bar.
     */
    private void editUserInfo() {
        changeEditTextEnabled(true);
        showOrHideCheckBox(true);
        layout_submit_userinfo.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.et_show_email:
            // The check runs only when the field loses focus and holds text. user keeps the shown
            // values until a save, so cancel can restore them.
            if (!hasFocus) {
                String email = StringUtil.parseObject2String(et_show_email.getText().toString());
                if (!email.equals("")) {
                    checkMobileOrEmail(email, true);
                }
            }
            break;
        case R.id.et_show_phone:
            if (!hasFocus) {
                String mobile = StringUtil.parseObject2String(et_show_phone.getText().toString());
                if (!mobile.equals("")) {
                    checkMobileOrEmail(mobile, false);
                }
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * 验证手机或者邮箱是否被占用
     * @param mobileOrEmail
     * @param isEmail
     */
    private void checkMobileOrEmail(String mobileOrEmail, final boolean isEmail) {
        
        AjaxParams params = new AjaxParams();
        params.put("value", mobileOrEmail);
        new MyFinalHttp(UserInfoActivity.this, params, "membercenter/checkMobileOrEmail") {
            @Override
            public void doSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (isEmail) {
                        if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                            tv_email_iscanuserd.setVisibility(View.VISIBLE);
                            tv_email_iscanuserd.setText(StringUtil.parseJson2String(obj, "msg"));
                        } else {
                            tv_email_iscanuserd.setVisibility(StringUtil.parseJson2Boolean(obj, "isCanUsed") ? View.GONE : View.VISIBLE);
                            tv_email_iscanuserd.setText(UserInfoActivity.this.getString(R.string.email_used));
                        }
                    } else {
                        if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                            tv_phone_iscanuserd.setVisibility(View.VISIBLE);
                            tv_phone_iscanuserd.setText(StringUtil.parseJson2String(obj, "msg"));
                        } else {
                            tv_phone_iscanuserd.setVisibility(StringUtil.parseJson2Boolean(obj, "isCanUsed") ? View.GONE : View.VISIBLE);
                            tv_phone_iscanuserd.setText(UserInfoActivity.this.getString(R.string.phone_used));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doFailure(Throwable t, int errorNo, String strMsg) {
                UserInfoActivity.this.showToast(StringUtil.isEmptyString(strMsg) ? UserInfoActivity.this.getString(R.string.toast_connection_fail) : strMsg);
            }

            @Override
            public void doConnectionFail() {

            }
        };
    }
    
    /**
     * When the user is not logged in, this opens the login screen and sends nothing. On success
     * the value appears in the locked field, but user is not changed, so initUserInfoView, run by
     * cancel, shows the old value again.
     */
    private void applyForModifyInfo(String fieldId, final String value, final EditText et_view) {
        
        if (!Configuration.getIsLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (ConnectionManager.getInstance().hasNetwork()) {

            showProgressDialog("");

            AjaxParams params = new AjaxParams();
            params.put("fieldId", StringUtil.parseObject2String(fieldId));
            params.put("value", StringUtil.parseObject2String(value));

            new MyFinalHttp(UserInfoActivity.this, params,
                    "membercenter/applyForModifyInfo") {
                @Override
                public void doSuccess(String result) {
                    // The dialog opened before the request is closed first, so parse failures
                    // below do not leave it showing.
                    UserInfoActivity.this.dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (StringUtil.parseJson2Boolean(obj, "success")) {
                            et_view.setText(value);
                        }
                        UserInfoActivity.this.showToast(StringUtil.parseJson2String(obj, "msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UserInfoActivity.this.showToast(UserInfoActivity.this.getString(R.string.json_error));
                    }
                }

                @Override
                public void doFailure(Throwable t, int errorNo, String strMsg) {
                    UserInfoActivity.this.showToast(StringUtil.isEmptyString(strMsg) ? UserInfoActivity.this.getString(R.string.toast_connection_fail) : strMsg);
                    UserInfoActivity.this.dismissDialog();
                }

                @Override
                public void doConnectionFail() {

                }
            };
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    @Override
    protected void onDestroy() {
        // Both FinalBitmap caches are cleared after the base teardown, then the broadcast receiver
        // is unregistered.
        super.onDestroy();
        if (fb != null) {
            fb.clearCache();
            fb.clearMemoryCache();
        }
        unregisterBoradcastReceiver();
    }
    
    /**
     * Index-aligned with nameList and with the cases in onClick_applayReplace. Each entry is sent
     * unchanged as fieldId.
     */
    private String[] fieldIds = { "020001", "020002", "020003" };
    
    private EditText et_newinfo;
    private TextView tv_sendmessage_receiver;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Index into nameList and fieldIds. The default 0 selects the first entry until onItemClick
     * changes it.
     */
    private int currentSelected = 0;
    /**
     * Stays null until initView builds it, so onItemClick and the label rely on initView having
     * run.
     */
    private ArrayList<String> nameList = null;

    @Override
    public void onItemClick(int pos) {
        
        currentSelected = pos;
        tv_sendmessage_receiver.setText(nameList.get(pos));
    }

}
