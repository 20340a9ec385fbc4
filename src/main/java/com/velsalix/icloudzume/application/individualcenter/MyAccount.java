/*
 * Runs a user account screen that shows a balance, an avatar and one of three tabs picked by a
 * radio group: cash-return records, withdrawal records, or a withdrawal form. Picking a tab stores
 * its index in accountTag and posts the matching entry of marks to cash/getMyAccountInfo. The
 * success callback parses all three sections of the reply into shared fields and rebuilds the tab
 * container through showMyAccount. Pull-to-refresh repeats the request for the current tab. The
 * form's submit button posts the amount, password and bank id to cash/acquireWithDraw and, on
 * success, lowers the shown balance.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.individualcenter.entity.BackBond;
import com.velsalix.icloudzume.application.individualcenter.entity.BankAccount;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the tab listener and the refresh listener, so both paths reach getMyAccountInfo
 * through the shared accountTag.
 */
public class MyAccount extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener {
    private RadioGroup rg_select;
    private EditText et_withdrawal;
    private EditText et_withdrawalpwd;
    private TextView tv_account_balance;
    private LinearLayout layout_user_account;
    private CircleImageView iv_usericon;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout layout_submit_withdraw;
    private FinalBitmap fb;
    /**
     * Rows for tab 0, parsed from the cashReturnRecord section of the last reply without a msg;
     * null until that first reply.
     */
    private List<BackBond> backbondList = null;
    /**
     * Rows for tab 1, parsed from the withDrawRecord section of the same reply and read as
     * BackBond entities too.
     */
    private List<BackBond> extractionList = null;
    /**
     * Tab 2 data, parsed from the withDraw section; acquireWithDraw sends its band_id as the bank
     * id.
     */
    private BankAccount bankAccount;
    /**
     * Index of the selected tab into marks. It is -1 only until initView checks the first
     * radio button, so onRefresh never sees -1 once the screen is built.
     */
    private int accountTag = -1;
    /**
     * Request marks indexed by accountTag, so their order must match the order of the radio
     * buttons, because onCheckedChanged turns a child position into an array index.
     */
    private String[] marks = {"cashReturnRecord", "withDrawRecord",
            "withDraw"};
    /**
     * Balance text from the last account reply, also lowered locally after a withdrawal, where it
     * is parsed as a float.
     */
    private String myBalance;

    /**
     * The layout must be set before initView looks up views, and fb must exist before initView
     * runs, because initView fires the first request whose reply uses fb to load images.
     */
    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.individual_center_myaccount);
        exitExceptionHandler();
        fb = FinalBitmap.create(this);
        initView();
    }

    private void initView() {
        MainApp mainApp = (MainApp) getApplication();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的账户");
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        rg_select.setOnCheckedChangeListener(this);
        layout_user_account = (LinearLayout) findViewById(R.id.layout_user_account);
        iv_usericon = (CircleImageView) findViewById(R.id.iv_usericon);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorScheme(R.color.blue, R.color.color_light_yellow,
                R.color.blue, R.color.color_light_yellow);
        swipeLayout.setOnRefreshListener(this);

        User user = mainApp.getIndividualCenterUser();
        // The verification badge is made visible only for an authenticated user; otherwise the
        // layout's own visibility stays.
        if (user.is_authentication) {
            findViewById(R.id.iv_user_icon_bg).setVisibility(View.VISIBLE);
        }
        // Checking the first button fires onCheckedChanged through the listener set above, which
        // sets accountTag to 0 and sends the first request.
        RadioButton rb_child = (RadioButton) rg_select.getChildAt(0);
        rb_child.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Compares the checked id with the ids of the group's first three children, so those
        // children must be the tab buttons; an id matching none of them leaves accountTag and the
        // screen unchanged.
        if (checkedId == group.getChildAt(0).getId()) {
            accountTag = 0;
            getMyAccountInfo(marks[accountTag], false);
        } else if (checkedId == group.getChildAt(1).getId()) {
            accountTag = 1;
            getMyAccountInfo(marks[accountTag], false);
        } else if (checkedId == group.getChildAt(2).getId()) {
            accountTag = 2;
            getMyAccountInfo(marks[accountTag], false);
        }
    }

    /**
     * The refresh flag is passed through to MyFinalHttp: tab changes pass false and
     * pull-to-refresh passes true. The parameter name is shadowed inside doSuccess by the parsed
     * withDraw section.
     */
    private void getMyAccountInfo(String withDraw, boolean refresh) {
        AjaxParams params = new AjaxParams();
        params.put("mark", withDraw);
        new MyFinalHttp(this, params, "cash/getMyAccountInfo", refresh) {
            @Override
            public void doSuccess(String result) {
                try {
                    // The dialog and the refresh spinner are stopped first, so they stop even when
                    // parsing throws below.
                    MyAccount.this.dismissDialog();
                    swipeLayout.setRefreshing(false);
                    JSONObject obj = new JSONObject(result);
                    myBalance = StringUtil.parseJson2String(obj, "myBalance");
                    String backbond = StringUtil.parseJson2String(obj, "cashReturnRecord");
                    String extraction = StringUtil.parseJson2String(obj, "withDrawRecord");
                    String withDraw = StringUtil.parseJson2String(obj, "withDraw");
                    // A non-empty msg is treated as an error and shown as a toast; the old lists
                    // and bank account stay, but the balance and avatar below are still updated
                    // from this reply.
                    if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                        MyAccount.this.showToast(StringUtil.parseJson2String(obj, "msg"));
                    } else {
                        // The old lists are emptied and then replaced by freshly parsed ones
                        // rather than refilled.
                        if (backbondList != null) {
                            backbondList.clear();
                        }
                        if (extractionList != null) {
                            extractionList.clear();
                        }
                        if (bankAccount != null) {
                            bankAccount = null;
                        }
                        backbondList = JSONHelper.parseCollection(backbond, List.class, BackBond.class);
                        extractionList = JSONHelper.parseCollection(extraction, List.class, BackBond.class);
                        bankAccount = JSONHelper.parseObject(withDraw, BankAccount.class);
                        // Redraws whichever tab accountTag names, so a refresh re-renders the tab
                        // currently shown.
                        showMyAccount(accountTag);
                    }
                    tv_account_balance.setText(myBalance);
                    // The avatar path comes from getCurrentUser(), while initView reads
                    // getIndividualCenterUser().
                    fb.display(iv_usericon, "http://images.shop.example/" + ((MainApp) MyAccount.this.getApplication()).getCurrentUser().photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyAccount.this.showToast(MyAccount.this.getString(R.string.json_error));
                }
            }

            @Override
            public void doFailure(Throwable t, int errorNo, String strMsg) {
                // Falls back to the generic connection-failure text when the library supplies no
                // message.
                MyAccount.this.showToast(StringUtil.isEmptyString(strMsg) ? MyAccount.this.getString(R.string.toast_connection_fail) : strMsg);
                swipeLayout.setRefreshing(false);
                MyAccount.this.dismissDialog();
            }

            @Override
            public void doConnectionFail() {
                // Only the spinner is stopped here, with no toast and no dialog dismissal.
                swipeLayout.setRefreshing(false);
            }
        };
    }

    /**
     * Empties the container and rebuilds it for position 0, 1 or 2; any other value leaves it
     * empty.
     */
    private void showMyAccount(int position) {
        layout_user_account.removeAllViews();
        switch (position) {
            case 0:
                // Inflates one row per record with no parent view and appends it; a null or empty
                // list shows the no-data row instead.
                if (backbondList != null && backbondList.size() > 0) {
                    for (int i = 0; i < backbondList.size(); i++) {
                        BackBond backBondEntity = backbondList.get(i);
                        RelativeLayout rowView = (RelativeLayout) LayoutInflater
                                .from(this).inflate(
                                        R.layout.individual_center_backbond_record_item,
                                        null);
                        TextView tv_goods_name = (TextView) rowView
                                .findViewById(R.id.tv_goods_name);
                        ImageView iv_show_goods = (ImageView) rowView
                                .findViewById(R.id.iv_show_goods);
                        TextView tv_backcash = (TextView) rowView
                                .findViewById(R.id.tv_backcash);
                        TextView tv_return_code = (TextView) rowView
                                .findViewById(R.id.tv_return_code);
                        TextView tv_stores_name = (TextView) rowView
                                .findViewById(R.id.tv_stores_name);
                        TextView tv_time = (TextView) rowView
                                .findViewById(R.id.tv_time);
                        tv_goods_name.setText(StringUtil
                                .parseObject2String(backBondEntity.goods_name));
                        // The amount is prefixed with the common_yuan string resource, and the
                        // same pattern is used for withdrawals.
                        tv_backcash.setText(getString(R.string.common_yuan)
                                + StringUtil
                                .parseObject2String(backBondEntity.amount));
                        tv_stores_name.setText(StringUtil
                                .parseObject2String(backBondEntity.name));
                        tv_time.setText(StringUtil
                                .parseObjectTimeStr(backBondEntity.cashreturn_time));
                        tv_return_code.setText(StringUtil
                                .parseObject2String(backBondEntity.cash_code));
                        // Each row starts its own image load through the shared FinalBitmap.
                        fb.display(iv_show_goods, "http://images.shop.example/"
                                + backBondEntity.goods_thumb);// 加载商品图片
                        layout_user_account.addView(rowView);
                    }
                } else {
                    showNoData(getString(R.string.no_cashreturnrecord));
                }
                break;
            case 1:
                // Withdrawal rows reuse the BackBond entity but read serial_no, bank_name,
                // bank_no, extractTime and value instead of the cash-return fields.
                if (extractionList != null && extractionList.size() > 0) {
                    for (int i = 0; i < extractionList.size(); i++) {
                        BackBond backBond = extractionList.get(i);
                        RelativeLayout rowViewOne = (RelativeLayout) LayoutInflater
                                .from(this).inflate(
                                        R.layout.individual_center_extraction_recond_item,
                                        null);
                        TextView tv_serial_number = (TextView) rowViewOne
                                .findViewById(R.id.tv_serial_number);
                        TextView tv_extraction_cash = (TextView) rowViewOne
                                .findViewById(R.id.tv_extraction_cash);
                        TextView tv_bank_info = (TextView) rowViewOne
                                .findViewById(R.id.tv_bank_info);
                        TextView tv_datetime = (TextView) rowViewOne
                                .findViewById(R.id.tv_datetime);
                        TextView tv_check_state = (TextView) rowViewOne
                                .findViewById(R.id.tv_check_state);
                        tv_serial_number
                                .setText(getString(R.string.serial_number)
                                        + StringUtil
                                        .parseObject2String(backBond.serial_no));
                        tv_extraction_cash.setText(getString(R.string.common_yuan)
                                        + StringUtil
                                        .parseObject2String(backBond.amount));
                        // The text is the bank name, then the last_number string, then what
                        // parseObjectSubStringLastFour returns for bank_no, then a closing
                        // full-width bracket.
                        tv_bank_info
                                .setText(StringUtil
                                        .parseObject2String(backBond.bank_name)
                                        + getString(R.string.last_number)
                                        + StringUtil
                                        .parseObjectSubStringLastFour(backBond.bank_no)
                                        + "）");
                        tv_datetime
                                .setText(StringUtil
                                        .parseObject2String(backBond.extractTime));
                        tv_check_state
                                .setText(StringUtil
                                        .parseObject2String(backBond.value));
                        layout_user_account.addView(rowViewOne);
                    }
                } else {
                    showNoData(getString(R.string.no_withdrawrecord));
                }
                break;
            case 2:
                // An account with an empty bank_no gets the set-bank-card message instead of the
                // form; a null bankAccount leaves the container empty.
                if (bankAccount != null) {
                    if (StringUtil.isEmptyString(bankAccount.bank_no)) {
                        showNoData(getString(R.string.toast_set_bank_card));
                    } else {
                        LinearLayout rowViewTwo = (LinearLayout) LayoutInflater
                                .from(this).inflate(
                                        R.layout.individual_center_withdrawcash,
                                        null);
                        TextView tv_bank_info = (TextView) rowViewTwo
                                .findViewById(R.id.tv_bank_info);
                        TextView tv_cash_introduce = (TextView) rowViewTwo
                                .findViewById(R.id.tv_cash_introduce);
                        TextView tv_user_realname = (TextView) rowViewTwo
                                .findViewById(R.id.tv_user_realname);
                        TextView tv_username = (TextView) rowViewTwo
                                .findViewById(R.id.tv_username);
                        layout_submit_withdraw = (LinearLayout) rowViewTwo
                                .findViewById(R.id.layout_submit_withdraw);
                        tv_bank_info.setText(StringUtil
                                .parseObject2String(bankAccount.bank_name));
                        tv_user_realname.setText(StringUtil
                                .parseObject2String(bankAccount.bank_user));
                        tv_username.setText(StringUtil
                                .parseObject2String(bankAccount.nickname));
                        // The inputs are kept in fields so the click listeners below read and
                        // clear the form currently inflated; each rebuild of this tab replaces
                        // them.
                        et_withdrawal = (EditText) rowViewTwo
                                .findViewById(R.id.et_withdrawal);
                        et_withdrawalpwd = (EditText) rowViewTwo
                                .findViewById(R.id.et_withdrawalpwd);
                        Button btn_submit = (Button) rowViewTwo
                                .findViewById(R.id.btn_submit);
                        btn_submit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String withdrawal = et_withdrawal.getText()
                                        .toString();
                                String withdrawalpwd = et_withdrawalpwd
                                        .getText().toString();
                                // Both inputs must be non-empty before any request is sent; the
                                // amount is checked first, so when both are empty only the amount
                                // prompt appears.
                                if (StringUtil.isEmptyString(withdrawal)) {
                                    showToast(getString(R.string.plase_input_amount));
                                } else if (StringUtil.isEmptyString(withdrawalpwd)) {
                                    showToast(getString(R.string.plase_input_amountpwd));
                                } else {
                                    acquireWithDraw(withdrawal, withdrawalpwd);
                                }
                            }
                        });
                        Button btn_cancel = (Button) rowViewTwo
                                .findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancel only clears the two inputs and sends nothing.
                                et_withdrawal.setText("");
                                et_withdrawalpwd.setText("");
                            }
                        });
                        layout_user_account.addView(rowViewTwo);
                    }
                }
                break;
        }
    }

    /**
     * Appends one message row; callers get an empty container first because showMyAccount clears
     * it before choosing a case.
     */
    private void showNoData(String noDataStr) {
        RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.no_data_layout, null);
        TextView tv_no_data = (TextView) rowView.findViewById(R.id.tv_no_data);
        tv_no_data.setText(noDataStr);
        layout_user_account.addView(rowView);
    }

    /**
     * Reached only from the form's submit button, and the form is only built when bankAccount is
     * non-null, so band_id is read from the account of the last successful reply.
     */
    private void acquireWithDraw(final String withdrawal,
                                 final String withdrawalpwd) {
        AjaxParams params = new AjaxParams();
        params.put("amount", withdrawal);
        params.put("withDrawPassword", withdrawalpwd);
        params.put("bankId", StringUtil.parseObject2String(bankAccount.band_id));
        // Uses the three-argument MyFinalHttp constructor, without the refresh flag that
        // getMyAccountInfo passes.
        new MyFinalHttp(this, params, "cash/acquireWithDraw") {
            @Override
            public void doSuccess(String result) {
                try {
                    MyAccount.this.dismissDialog();
                    JSONObject obj = new JSONObject(result);
                    // The msg toast and the success check are independent, so one reply can both
                    // show a message and update the balance.
                    if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                        MyAccount.this.showToast(StringUtil.parseJson2String(obj, "msg"));
                    }
                    if (StringUtil.parseJson2Boolean(obj, "success")) {
                        // The new balance is computed locally instead of re-queried. For example,
                        // myBalance "100.5" minus withdrawal "20" displays "80.5".
                        myBalance = String.valueOf(Float.parseFloat(myBalance) - Float.parseFloat(withdrawal));
                        // Only the balance label changes; the record lists are not requested again
                        // until a tab change or refresh.
                        tv_account_balance.setText(myBalance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyAccount.this.showToast(MyAccount.this.getString(R.string.json_error));
                }
            }

            @Override
            public void doFailure(Throwable t, int errorNo, String strMsg) {
                // Same fallback as the account request, but the refresh spinner is not touched,
                // since this request is not started by a pull.
                MyAccount.this.showToast(StringUtil.isEmptyString(strMsg) ? MyAccount.this.getString(R.string.toast_connection_fail) : strMsg);
                MyAccount.this.dismissDialog();
            }

            @Override
            public void doConnectionFail() {
                swipeLayout.setRefreshing(false);
            }
        };
    }

    /**
     * Left empty; the form buttons set their own listeners instead of using this method.
     */
    @Override
    public void doClick(View v) throws ZumeException {

    }

    @Override
    public void onRefresh() {
        // Repeats the current tab's request with refresh set to true, relying on accountTag having
        // been set by the first check in initView.
        getMyAccountInfo(marks[accountTag], true);
    }

    @Override
    protected void onDestroy() {
        // Both FinalBitmap caches created in doCreate are cleared, then the base activity's
        // receiver is unregistered.
        super.onDestroy();
        if (fb != null) {
            fb.clearCache();
            fb.clearMemoryCache();
        }
        unregisterBoradcastReceiver();
    }
}
