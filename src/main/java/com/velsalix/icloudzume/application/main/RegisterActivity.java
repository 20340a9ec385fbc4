/*
 * Serves two forms, account registration and password reset, chosen once in doCreate from the
 * "activity_tag" extra. The isRegister flag then decides which layout is shown, which input fields
 * exist and which checks apply. Each submit handler first calls checkUserInfo, which copies the
 * field text into the string fields that the request then posts. On a JSON reply with success
 * true, the server's token goes into Configuration and the screen closes. Otherwise the server's
 * msg, or a fixed failure string, is shown as a toast.
 */
package com.velsalix.icloudzume.application.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * True only when the extra equals "register"; the nick-name field exists only then, and the
     * identifying-code field only when it is false.
     */
    private boolean isRegister;
    private EditText et_user_login;
    private EditText et_nick_name;
    private EditText et_password;
    private EditText et_confirm_password;
    private EditText et_identifying_code;
    /**
     * These are filled from the EditTexts by checkUserInfo or onClick_GetIdenfiyCode just before a
     * post, and the request parameters read them from here.
     */
    private String nick_name;
    private String user_name;
    private String password;
    private String confirm_password;
    private String identifying_code;
    /**
     * Reset to "" before each validation; it stays empty only when every rule passes.
     */
    private String toastMsg;
    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        Intent intent = getIntent();
        // Any tag value other than "register" selects the reset-password layout.
        if (intent.getExtras().get("activity_tag").equals("register")){
            isRegister = true;
            setContentView(R.layout.user_register);
        }else{
            isRegister = false;
            setContentView(R.layout.user_reset_pwd);
        }
        exitExceptionHandler();
        // Must run after setContentView, since findViewById searches the layout that is current at
        // that moment.
        initView();
    }

    private void initView(){
        et_user_login = (EditText) findViewById(R.id.et_user_login);
        // Only one of et_nick_name and et_identifying_code is bound and the other stays null, so
        // every later use of them is guarded by isRegister.
        if(isRegister)et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        else et_identifying_code = (EditText) findViewById(R.id.et_identifying_code);

        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
    }
    /**
     *   function:注册
     */
    public void onClick_Register(View v){
        // A failed check has already shown its own toast inside checkUserInfo, so nothing else
        // happens here.
        if(checkUserInfo()){
            if(ConnectionManager.getInstance().hasNetwork()){
                // Every callback path below dismisses this dialog, the JSON path through its
                // finally block.
                showProgressDialog(getString(R.string.register_submit_progress));
                AjaxParams params = new AjaxParams();
                params.put("userName", user_name);
                params.put("password", password);
                params.put("nickName", nick_name);
                FinalHttp fh = new FinalHttp();
                fh.post(WebServiceConstant.getLoginServiceStr("security/registerUser"), params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject returnObj = new JSONObject(t);
                            if(StringUtil.parseJson2Boolean(returnObj, "success")){
                                showToast(StringUtil.parseJson2String(returnObj, "msg"));
                                // authInfo arrives as a string holding a JSON object, so it is
                                // parsed a second time to reach the token.
                                JSONObject tokenJson = new JSONObject(StringUtil.parseJson2String(returnObj, "authInfo"));
                                Configuration.setToken(StringUtil.parseJson2String(tokenJson, "token"));
                                // The screen stays open when the server rejects the request, so
                                // the user can correct the input and resubmit.
                                finish();   //注册成功  则关闭本页面
                            } else {
                                showToast(StringUtil.parseJson2String(returnObj, "msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; the finally block still closes the
                            // progress dialog.
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        showToast(getString(R.string.register_fail));
                        dismissDialog();
                    }
                });
            }else {
                showToast(getString(R.string.toast_connection_fail));
            }
        }
    }

    /**
     *   function:重置密码
     */
    public void onClick_ReSetpassword(View v){
        if(checkUserInfo()){
            if(ConnectionManager.getInstance().hasNetwork()){
                showProgressDialog(getString(R.string.user_reset_pwd));
                AjaxParams params = new AjaxParams();
                params.put("userName", user_name);
                params.put("password", password);
                // The code typed into et_identifying_code, which onClick_GetIdenfiyCode asks the
                // server to send.
                params.put("checkCode", identifying_code);
                FinalHttp fh = new FinalHttp();
                fh.post(WebServiceConstant.getLoginServiceStr("security/resetPassword"), params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject returnObj = new JSONObject(t);
                            if(StringUtil.parseJson2Boolean(returnObj, "success")){
                                showToast(StringUtil.parseJson2String(returnObj, "msg"));
                                // Unlike registration, the reset reply carries token at the top
                                // level rather than inside authInfo.
                                Configuration.setToken(StringUtil.parseJson2String(returnObj, "token"));
                                finish();   //重置成功  则关闭本页面
                            } else {
                                showToast(StringUtil.parseJson2String(returnObj, "msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        showToast(getString(R.string.reset_password_fail));
                        dismissDialog();
                    }
                });
            }else {
                showToast(getString(R.string.toast_connection_fail));
            }
        }
    }
    /**
     * function:检测登录名、昵称 密码
     * @return boolean
     */
    private boolean checkUserInfo() {
        boolean ischeck= false;
        toastMsg = "";
        // Reads every field afresh, so the values posted always match what is on screen at click
        // time.
        user_name = et_user_login.getText().toString();
        if(isRegister) nick_name = et_nick_name.getText().toString();
        else identifying_code = et_identifying_code.getText().toString();
        password = et_password.getText().toString();
        confirm_password = et_confirm_password.getText().toString();

        // The first failing rule sets the message. For example, a filled user name and code with
        // password "a" and confirmation "b" pass every branch down to the mismatch check, which
        // toasts the difference message and returns false.
        if(StringUtil.isEmptyString(user_name)){
            toastMsg = getString(R.string.toast_user_name);
        }else if(!isRegister&&StringUtil.isEmptyString(identifying_code)){
            toastMsg = getString(R.string.toast_identifying_code);
        }else if(isRegister&&StringUtil.isEmptyString(nick_name)){
            toastMsg = getString(R.string.toast_nick_name);
        }else if(StringUtil.isEmptyString(password)){
            toastMsg = getString(R.string.toast_password);
        }else if(StringUtil.isEmptyString(confirm_password)){
            toastMsg = getString(R.string.toast_confirm_password);
        }else if(!password.equals(confirm_password)){
            toastMsg = getString(R.string.toast_difference_password);
        }
        // An empty toastMsg means no branch above matched.
        if(StringUtil.isEmptyString(toastMsg)){
            ischeck = true;
        }else{
            Toast.makeText(this,toastMsg, Toast.LENGTH_SHORT).show();
        }
        return ischeck;
    }
    /**
     *   function:获取验证码
     */
    public void onClick_GetIdenfiyCode(View v){
        toastMsg = "";
        // Only the user name is needed to request a code, so the full checkUserInfo validation is
        // not run here.
        user_name = et_user_login.getText().toString();
        if(StringUtil.isEmptyString(user_name)){
            toastMsg = getString(R.string.toast_user_name);
            Toast.makeText(this,toastMsg, Toast.LENGTH_SHORT).show();
        }else {
            if(ConnectionManager.getInstance().hasNetwork()){
                AjaxParams params = new AjaxParams();
                params.put("userName", user_name);
                FinalHttp fh = new FinalHttp();
                fh.post("http://designerservice.example:80/security/sendCheckCode", params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject returnObj = new JSONObject(t);
                            // The server's msg is shown whatever its success flag says.
                            showToast(StringUtil.parseJson2String(returnObj, "msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    }

                    // A failed request shows no toast here.
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        dismissDialog();
                    }
                });
            }else {
                showToast(getString(R.string.toast_connection_fail));
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class's own teardown.
        unregisterBoradcastReceiver();
    }
    /**
     * Left empty; this screen's actions are in the public onClick_ methods that take a View.
     */
    @Override
    public void doClick(View v) throws ZumeException {
    }

}
