/*
 * Hosts the goods section, where a two-tab radio group switches the container_id area between the
 * hot-items fragment and the category fragment. initView checks the first tab and adds a
 * GoodsMainFrag without a back-stack entry. Each later tab tap builds a fresh fragment and passes
 * it to replaceFragment, which does push a back-stack entry. Fragments such as GoodsMainFrag cast
 * getActivity() to this class to call replaceFragment, so they need it as their host.
 */
package com.velsalix.icloudzume.application.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;

public class GoodsMain extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener{

    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.goods_main_layout1);
        exitExceptionHandler();
        initView();

    }

    /**
     * 初始化View
     */
    private void initView() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        // 操作Fragment
        RadioGroup rg_select = (RadioGroup) findViewById(R.id.rg_select);
        ((RadioButton) rg_select.getChildAt(0)).setChecked(true);
        ((RadioButton) rg_select.getChildAt(0)).setText("热门");

        ((RadioButton) rg_select.getChildAt(1)).setText("分类");

        rg_select.setOnCheckedChangeListener(this);
        GoodsMainFrag goodsMainFrag = new GoodsMainFrag();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_id, goodsMainFrag);
        fragmentTransaction.commit();

        // Both tab buttons register this activity for clicks; doClick maps their ids to the
        // fragment that should be shown.
        RadioButton rb_tab1 = (RadioButton) findViewById(R.id.rb_tab1);
        rb_tab1.setOnClickListener(this);
        RadioButton rb_tab2 = (RadioButton) findViewById(R.id.rb_tab2);
        rb_tab2.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == group.getChildAt(0).getId()) {
        } else if (checkedId == group.getChildAt(1).getId()) {
        }

    }


    /**
     * Adds on top of whatever is already in the container without recording a back-stack entry, so
     * Back does not undo it.
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_id, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The transaction is recorded, so Back restores the previous fragment; tapping a tab twice
     * pushes two entries.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_id, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        unregisterBoradcastReceiver();
        super.onDestroy();
    }

    @Override
    public void doClick(View v) throws ZumeException {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rb_tab1:
                // A new instance is built on each tap, so its onCreateView runs initData and
                // fetches the hot data again instead of resuming an old screen.
                GoodsMainFrag goodsMainFrag = new GoodsMainFrag();
                replaceFragment(goodsMainFrag);
                break;
            case R.id.rb_tab2:
                GoodsCategoryFrag goodsCategory = new GoodsCategoryFrag();
                replaceFragment(goodsCategory);
                break;
        }
    }
}
