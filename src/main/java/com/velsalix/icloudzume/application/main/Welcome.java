/*
 * Runs the app's startup sequence. doCreate clears login and GPS state in Configuration, then
 * checkVersionUpdate asks the server whether a newer app exists. The user may download that APK;
 * declining it, or having no update, leads to checkSqliteUpdate. That step fetches a data package
 * on first run or when the server reports changes since the stored time. The download callbacks
 * only post message codes to handler, which continues on the main thread. It stores the new time
 * and then either logs in with the saved token or starts this Runnable, which opens MainActivity
 * after a short pause. The login paths end by finishing this screen.
 */
package com.velsalix.icloudzume.application.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.database.DBUtils;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.FileUtils;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.SimpleDialog;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends BaseActivity implements Runnable {
    /**
     * 最新apk的下载地址
     */
    private String apkDownLoadUrl;
    /**
     * 准备更新返回的数据时间，数据包下载成功后才保存
     */
    private String lastUpdateTime;
    /**
     * 下载成功
     */
    private final int downloadSuccess = 1;
    /**
     * 下载失败
     */
    private final int downloadError = 2;
    /**
     * apk 下载成功
     */
    private final int downloadApkSuccess = 3;
    /**
     * apk 下载失败
     */
    private final int downloadApkError = 4;
    /**
     * 下载数据更新的回调
     */
    DownloadFileCallback callback = new DownloadFileCallback() {
        // Called when a download started through showUpdateDialog ends. It only posts a code, so
        // the follow-up work runs in handler's handleMessage.
        public void downloadSuccess(Object result) {
            handler.sendEmptyMessage(downloadSuccess);
        }

        public void downloadError(Exception e, String errorMsg) {
            handler.sendEmptyMessage(downloadError);
        }
    };
    /**
     * 最新apk下载的回调
     */
    DownloadFileCallback downApkCallback = new DownloadFileCallback() {
        // Called for the APK download started through showUpdateDialogWithoutUnzip, and turned
        // into a message code in the same way.
        public void downloadSuccess(Object result) {
            handler.sendEmptyMessage(downloadApkSuccess);
        }

        public void downloadError(Exception e, String errorMsg) {
            handler.sendEmptyMessage(downloadApkError);
        }
    };
    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the thread that builds the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case downloadSuccess:
                    // The time is saved only here, after the package has arrived. A failed
                    // download keeps the old time, so the next launch asks for the update again.
                    Configuration.setTime(lastUpdateTime);
                    // Auto-login needs both the setting and a non-empty saved token; otherwise the
                    // Runnable path opens MainActivity without logging in.
                    if (Configuration.getAutoLogin() && !Configuration.getToken().equals("")) {
                        DBUtils.checkDB();        //防止下载到空db   check一下数据
                        autoLogin();    //去登录
                    } else {
                        // run sleeps, so it is given its own thread to keep handleMessage from
                        // blocking.
                        new Thread(Welcome.this).start();
                    }
                    break;
                case downloadError:
                    // A failed data download only shows a toast; no navigation follows from this
                    // branch.
                    showToast(getString(R.string.toast_download_fail));
                    break;
                case downloadApkSuccess:
                    FileUtils.installApk(Welcome.this);
                    break;
                case downloadApkError:
                    // Offers to retry with the URL saved in apkDownLoadUrl, or to skip the APK and
                    // go on to the data check.
                    new SimpleDialog(Welcome.this, R.style.MyDialog, getString(R.string.user_version_update), getString(R.string.download_fail_is_go_on),
                            getString(R.string.update_right_now), getString(R.string.update_later)) {

                        @Override
                        public void onPositiveClick() {//下载最新版apk
                            downLoadLastVersionApk(apkDownLoadUrl);
                            cancel();
                        }

                        @Override
                        public void onNegativeClick() {  //检查数据更新
                            checkSqliteUpdate();
                            cancel();
                        }

                    }.show();
                    break;
            }
        }

    };

    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.welcome);
        exitExceptionHandler();
        Configuration.setSysContext(getBaseContext());
        // Login state and the GPS city are cleared on every launch, before any server call.
        Configuration.setIsLogin(false);
        Configuration.setGpsCityCode("");
        Configuration.setGpsCityName("");
        // Every later startup step is reached from the callbacks this call sets up.
        checkVersionUpdate();
    }

    /**
     * function:监测数据库是否更新
     */
    private void checkSqliteUpdate() {
        // An empty stored time means no package has been saved yet, so the "has anything changed"
        // query is skipped. readyUpdateData then posts the empty time.
        if (Configuration.getTime().equals("")) { //"" 表示第一次登录模拟器  更新传入 日期反正大
            readyUpdateData();
        } else {
            checkDataUpdate();
        }
    }

    /**
     * function:检测版本更新
     */
    private void checkVersionUpdate() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog(getString(R.string.check_app_version));
            AjaxParams params = new AjaxParams();
            // The installed version name is sent, and the server decides hasUpdate from it.
            params.put("clientCurrentVersion", StringUtil.getVersionName(this));

            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false, "ipad/checkAppUpdate"), params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        // Dismissed before parsing, so the dialog also closes when the body is not
                        // valid JSON.
                        dismissDialog();
                        final JSONObject obj = new JSONObject(t);
                        if (StringUtil.parseJson2Boolean(obj, "success")) {
                            if (StringUtil.parseJson2Boolean(obj, "hasUpdate")) {
                                //有版本更新，再由用户决定是否更新
                                new SimpleDialog(Welcome.this, R.style.MyDialog, getString(R.string.user_version_update), StringUtil.parseJson2String(obj, "updateMsg"),
                                        getString(R.string.update_right_now), getString(R.string.update_later)) {

                                    @Override
                                    public void onPositiveClick() {//立即更新。下载最新版apk
                                        try {
                                            // Saved in the field so the retry dialog shown after a
                                            // failed APK download can reuse it.
                                            apkDownLoadUrl = StringUtil.parseJson2String(obj, "url");
                                            downLoadLastVersionApk(apkDownLoadUrl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showToast(getString(R.string.json_error));
                                        }

                                        cancel();
                                    }

                                    @Override
                                    public void onNegativeClick() {//稍后更新。检查数据更新
                                        checkSqliteUpdate();
                                        cancel();
                                    }

                                }.show();
                            } else {
                                checkSqliteUpdate();   //未发现新版本  则检查数据更新
                            }
                        } else {
                            checkSqliteUpdate();   //版本检查未成功  照常检查数据更新
                        }
                    } catch (JSONException e) {
                        // A malformed reply ends the chain with a toast; no data check or login
                        // follows.
                        e.printStackTrace();
                        showToast(getString(R.string.json_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Shows the library's error text when there is one, otherwise the generic
                    // connection message.
                    showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                    dismissDialog();
                }
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }

    /**
     * function:自动登录
     */
    private void autoLogin() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog(getString(R.string.user_logining));
            AjaxParams params = new AjaxParams();
            // Username and password are sent empty; the saved token alone identifies the user.
            params.put("userName", "");
            params.put("password", "");
            params.put("token", Configuration.getToken());
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getLoginServiceStr("security/loginUser"), params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        dismissDialog();
                        JSONObject returnObj = new JSONObject(t);
                        if (StringUtil.parseJson2Boolean(returnObj, "success")) {
                            MainApp mainApp = (MainApp) getApplication();
                            // The same authInfo string is read twice: into a User through
                            // JSONHelper, and as a JSONObject to pick up the refreshed token.
                            String authInfo =StringUtil.parseJson2String(returnObj, "authInfo");
                            JSONObject tokenJson = new JSONObject(authInfo);
                            mainApp.setUser(JSONHelper.parseObject(authInfo, User.class));//将用户信息存储到MainApp 中去
                            
                            // Falls back to "" when JSONHelper produced no user, so the session id
                            // is cleared rather than left stale.
                            Configuration.setSessionId(StringUtil.parseObject2String(mainApp.getCurrentUser() != null ? mainApp.getCurrentUser().sessionId : ""));
                            Configuration.setToken(StringUtil.parseJson2String(tokenJson, "token"));
                            Configuration.setIsLogin(true);
                            Intent intent = new Intent(Welcome.this,MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Welcome.this,LoginActivity.class);
                            // The extra names the screen passed on to LoginActivity; the failure
                            // path below sets the same value.
                            intent.putExtra("to_page", "MainActivity");
                            startActivity(intent);
                            showToast(StringUtil.parseJson2String(returnObj, "msg"));
                        }
                        // Both branches finish this screen after starting the next one, so it is
                        // not left on the back stack.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.json_error));
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A failed request still leads on to the login screen, with a toast naming the
                    // auto-login failure.
                    showToast(getString(R.string.auto_login_fail));
                    Intent intent = new Intent(Welcome.this,LoginActivity.class);
                    intent.putExtra("to_page", "MainActivity");
                    startActivity(intent);
                    finish();
                    dismissDialog();
                }
            });
        } else {
            showToast(getString(R.string.case_loading_fail));
        }
    }

    /**
     * Reached from handler or checkDataUpdate on a new thread. It waits 500 ms, sets the
     * logged-out state again, has DBUtils check the database and opens MainActivity.
     */
    public void run() {
        try {
            Thread.sleep(500);
            Configuration.setIsLogin(false);
            Configuration.setSysContext(getBaseContext());
            DBUtils.checkDB();        //防止下载到空db   check一下数据
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * function:准备下载数据更新
     */
    private void readyUpdateData() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog(getString(R.string.ready_update_data_ing));
            AjaxParams params = new AjaxParams();
            // "" on first run; otherwise the time saved after the last successful package
            // download.
            params.put("time", Configuration.getTime());
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.readyUpdateData(), params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        dismissDialog();
                        JSONObject returnObj = new JSONObject(t);
                        if (StringUtil.parseJson2Boolean(returnObj, "success")) {
                            // Kept in the field until handler receives downloadSuccess, and only
                            // then written to Configuration.
                            lastUpdateTime = StringUtil.parseJson2String(returnObj, "lastUpdateTime");
                            // A reply with success false does nothing further, and startup stops
                            // at this step.
                            downLoadUpdateData(StringUtil.parseJson2String(returnObj, "filePath"));
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.json_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                    dismissDialog();
                }
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }

    /**
     * function:检查数据更新
     */
    private void checkDataUpdate() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            // Closes any progress dialog still showing before this one opens.
            dismissDialog();
            showProgressDialog(getString(R.string.check_data_update));
            AjaxParams params = new AjaxParams();
            params.put("time", Configuration.getTime());
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false, "ipad/checkDataUpdate"), params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        dismissDialog();
                        JSONObject returnObj = new JSONObject(t);
                        // The package is fetched only when both flags are true. Any other reply
                        // goes straight to the auto-login or MainActivity path, as after a
                        // download.
                        if (StringUtil.parseJson2Boolean(returnObj, "success")
                                && StringUtil.parseJson2Boolean(returnObj, "hasUpdate")) {
                            readyUpdateData();
                        } else {
                            if (Configuration.getAutoLogin() && !Configuration.getToken().equals("")) {
                                DBUtils.checkDB();        //防止下载到空db   check一下数据
                                autoLogin();    //去登录
                            } else {
                                new Thread(Welcome.this).start();
                            }

                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.json_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(getString(R.string.check_data_update_fail));
                    dismissDialog();
                }
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }

    /**
     * function:下载数据更新包
     */
    private void downLoadUpdateData(String fileDownLoadPath) {
        if (ConnectionManager.getInstance().hasNetwork()) {
            // The package is saved as AppConstant.DB_NAME_ZIP, and its outcome reaches handler
            // through callback.
            showUpdateDialog(getString(R.string.update_data_ing), WebServiceConstant.getDownloadServiceStr(false,
                    "ipad/downloadUpdateData", fileDownLoadPath), AppConstant.DB_NAME_ZIP, callback);
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }

    /**
     * function:下载最新版apk
     */
    private void downLoadLastVersionApk(String fileDownLoadPath) {
        if (ConnectionManager.getInstance().hasNetwork()) {
            // The URL from the server is used as given, not built through WebServiceConstant, and
            // the outcome arrives through downApkCallback.
            showUpdateDialogWithoutUnzip(getString(R.string.last_version_file_download), fileDownLoadPath, AppConstant.APK_NAME, downApkCallback);
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class's own teardown, as in the other activities.
        unregisterBoradcastReceiver();
    }

    @Override
    public void doClick(View v) throws ZumeException {


    }

    /**
     * 参数为要启动的apk包 <br/>
     *
     * @param packagename void
     * @function打开另一个应用程序
     */
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            // An unknown package is only logged, and the null check below then returns without
            // launching anything.
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        // Asks for the launcher entry points of just that package.
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // The first match supplies the package and class name that make up the explicit component.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            // An explicit component starts exactly that activity rather than letting the system
            // choose.
            intent.setComponent(cn);
            startActivity(intent);
        }
    }
}
