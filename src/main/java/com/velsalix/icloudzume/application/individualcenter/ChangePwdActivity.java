/*
 * Lets the user change the password by entering the old password and the new one twice.
 * onClick_changePwd first calls checkPasswordInput, which both validates the three inputs and
 * copies them into the string fields; only when it passes are oldPassword and newPassword sent to
 * the resetNewPassword path through MyFinalHttp. A reply with result true shows a success toast
 * and closes the screen, and the cancel button empties the inputs.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePwdActivity extends BaseActivity {

    private EditText et_pwd; // 旧密码
    private EditText et_new_pwd; // 新密码
    private EditText et_confirmation_pwd; // 确认密码
    /**
     * Filled by checkPasswordInput, and onClick_changePwd reads them, so that check must run
     * before the request is built.
     */
    private String pwdStr;
    private String newpwdStr;
    private String confirmationPwdStr;

    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.user_change_pwd);
        exitExceptionHandler();
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirmation_pwd = (EditText) findViewById(R.id.et_confirmation_pwd);

    }

    /**
     * 修改密码
     */
    public void onClick_changePwd(View view) {
        // Besides validating, this call loads pwdStr and newpwdStr from the inputs used below.
        if (checkPasswordInput()) {
            AjaxParams ap = new AjaxParams();
            ap.put("oldPassword", pwdStr);
            ap.put("newPassword",newpwdStr);
            new MyFinalHttp(ChangePwdActivity.this,ap,"security/resetNewPassword",false){

                @Override
                public void doSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Any non-empty server msg is toasted before the result check, so a
                        // success can show two toasts.
                        if(!StringUtil.isEmptyString(StringUtil.parseJson2String(obj,"msg"))){
                            showToast(StringUtil.parseJson2String(obj,"msg"));
                        }
                        // The result key, not success, decides; true closes the screen, false
                        // leaves the inputs in place to retry.
                        if(StringUtil.parseJson2Boolean(obj,"result")) {
                            showToast("密码修改成功");
                            finish();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void doFailure(Throwable t, int errorNo, String strMsg) {
                    // Prefers the server's message and falls back to the generic connection
                    // failure text when it is empty.
                    showToast(StringUtil.isEmptyString(strMsg)?
                            getString(R.string.toast_connection_fail):strMsg);
                    dismissDialog();
                }

                @Override
                public void doConnectionFail() {

                }
            };
        }
    }

    // 检查密码输入
    private boolean checkPasswordInput() {
        // All three inputs are read again on every attempt, so edits made after a failed check
        // count.
        pwdStr = et_pwd.getText().toString();
        newpwdStr = et_new_pwd.getText().toString();
        confirmationPwdStr = et_confirmation_pwd.getText().toString();

        // Checks run in order (old, new, confirmation empty, then mismatch) and the first failure
        // toasts and returns false; for example, new "abc" with confirmation "abd" shows the
        // mismatch toast.
        if (StringUtil.isEmptyString(pwdStr)) {
            showToast(getString(R.string.toast_password));
            return false;
        } else if (StringUtil.isEmptyString(newpwdStr)) {
            showToast(getString(R.string.toast_newpassword));
            return false;
        } else if (StringUtil.isEmptyString(confirmationPwdStr)) {
            showToast(getString(R.string.toast_confirm_password));
            return false;
        } else if (!newpwdStr.equals(confirmationPwdStr)) {
            showToast(getString(R.string.toast_difference_password));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the inputs are cleared; the string fields keep their values until the next check.
     */
    public void onClick_cancle(View view) {
        et_pwd.setText("");
        et_new_pwd.setText("");
        et_confirmation_pwd.setText("");
    }

    @Override
    public void doClick(View v) throws ZumeException {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver after the base class teardown.
        unregisterBoradcastReceiver();
    }

}
