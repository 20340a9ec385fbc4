/*
 * Shows a grid of community topics for the info code passed in the launching intent as
 * "info_code", with three radio buttons that choose the sort mark sent to the server. Each load
 * posts mark, infoCode, pageIndex and pageSize to the topic/queryTopic service. The reply is
 * parsed into Topic objects and collected in topicAllList, which CommunityAdapter is given and
 * renders. Selecting a tab or pulling to refresh reloads from page 0 and replaces the list, while
 * reaching the grid's end appends the next page. Tapping a topic opens TopicDetails with its id,
 * and btn_right opens SendTopic.
 */
package com.velsalix.icloudzume.application.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.charon.pulltorefreshlistview.LoadMoreGridView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.adapter.CommunityAdapter;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

/**
 * @title 社区专栏/话题
 */

public class ZoneTopic extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private RadioGroup rg_select;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Server mark values, in the same order as the radio group's children: child 0 sends mark[0],
     * child 1 sends mark[1], child 2 sends mark[2].
     */
    private String[] mark = new String[]{"newest", "hot", "quality"};
    private LoadMoreGridView gv_topics;
    private CommunityAdapter communityAdapter;
    private Button btn_right;
    private List<Topic> topicList;
    /**
     * Number of pages received since the last reload, which is also the index load-more requests
     * next. Example: a reload brings page 0 and sets this to 1, so the next load-more asks for
     * page 1 and leaves it at 2.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Topics collected across all loaded pages. It stays null until the first successful reply,
     * and it is the same list object the adapter reads from.
     */
    private List<Topic> topicAllList = null;
    private String infoCode;
    /**
     * Mark sent with every request; it is set only in onCheckedChanged.
     */
    private String markStr;
    /**
     * Footer shown during load-more; the null checks let the layout leave it out.
     */
    private View auto_load_view;

    /**
     * The layout must be set before initView, because initView looks up its views by id.
     */
    @Override
   public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.community_zone_topic);
        exitExceptionHandler();
        initView();
    }

    /**
     * Listeners are wired before the last step checks the first radio button; because the group
     * listener is already registered by then, that check fires onCheckedChanged and so performs
     * the first load.
     */
    private void initView() {
        if (getIntent() != null) {
            infoCode = getIntent().getStringExtra("info_code");
        }
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorScheme(R.color.blue,
                R.color.color_light_yellow,
                R.color.blue,
                R.color.color_light_yellow);
        swipeLayout.setOnRefreshListener(this);
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        rg_select.setOnCheckedChangeListener(this);
        gv_topics = (LoadMoreGridView) findViewById(R.id.gv_topics);
        auto_load_view = findViewById(R.id.auto_load_view);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        gv_topics.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ZoneTopic.this,
                        TopicDetails.class);
                // The position indexes topicAllList directly, the same list the adapter shows, so
                // a grid position maps to the topic at that index.
                intent.putExtra("topic_id", topicAllList.get(position).topic_id);
                startActivity(intent);
            }
        });
        gv_topics.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the next page without the progress dialog and appends to the
                // list.
                getTopicList(false, true);
            }
        });
        ((RadioButton)rg_select.getChildAt(0)).setText("最新");
        ((RadioButton)rg_select.getChildAt(1)).setText("热门");
        ((RadioButton)rg_select.getChildAt(2)).setText("精品");
        ((RadioButton)rg_select.getChildAt(0)).setChecked(true);
    }


    /**
     * Each tab change sets the mark and reloads from page 0 with a progress dialog; an id matching
     * none of the first three children does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == group.getChildAt(0).getId()) {
            markStr = mark[0];
            getTopicList(true, false);
        } else if (checkedId == group.getChildAt(1).getId()) {
            markStr = mark[1];
            getTopicList(true, false);

        } else if (checkedId == group.getChildAt(2).getId()) {
            markStr = mark[2];
            getTopicList(true, false);
        }
    }

    /**
     * 获取话题列表
     */
    private void getTopicList(final boolean isShowProgress, final boolean isLoadMore) {
        // isShowProgress is true only for tab changes; isLoadMore chooses between appending the
        // next page and replacing the list from page 0.
        if (ConnectionManager.getInstance().hasNetwork()) {
            if (isLoadMore) {
                if (auto_load_view != null) {
                    showLoadMore(true);
                }
            }
            if (isShowProgress) {
                showProgressDialog("");
            }
            AjaxParams params = new AjaxParams();
            params.put("mark", markStr);
            params.put("infoCode", infoCode);
            // A reload asks for page 0; pageIndex itself is reset only when its reply comes, so a
            // failed reload leaves load-more following the list still shown.
            params.put("pageIndex", StringUtil.parseObject2String(isLoadMore ? pageIndex : 0));
            params.put("pageSize", StringUtil.parseObject2String(pageSize));
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false, "topic/queryTopic"), params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            swipeLayout.setRefreshing(false);
                            dismissDialog();
                            showLoadMore(false);
                            gv_topics.onLoadMoreComplete();
                            try {
                                // The list is created on the first reply. On a reload the list and
                                // pageIndex are reset here, after the reply arrives, so the old
                                // items stay on screen until then.
                                topicAllList = topicAllList == null ? new ArrayList<Topic>() : topicAllList;
                                if (!isLoadMore) {
                                    pageIndex = 0;
                                    topicAllList.clear();
                                }
                                topicList = JSONHelper.parseCollection(
                                        result, List.class, Topic.class);
                                // A non-null result, even an empty one, advances pageIndex. A null
                                // result leaves both the index and the list unchanged, but the
                                // adapter is still refreshed.
                                if (topicList != null) {
                                    pageIndex++;
                                    topicAllList.addAll(topicList);
                                }
                                notifyAdapter();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showToast(getString(R.string.json_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Prefers the message from the failure callback and falls back to the
                            // generic connection-failure string when that message is empty.
                            showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                            dismissDialog();
                            swipeLayout.setRefreshing(false);
                            showLoadMore(false);
                            gv_topics.onLoadMoreComplete();
                        }

                    });
        } else {
            // Without network no request is made; neither the dialog nor the footer was shown on
            // this path, so only the swipe spinner and the load-more state are reset.
            showToast(getString(R.string.toast_connection_fail));
            swipeLayout.setRefreshing(false);
            gv_topics.onLoadMoreComplete();
        }
    }

    /**
     * 刷新Adapter
     */
    protected void notifyAdapter() {
        // Creates and attaches the adapter on first use; later calls pass topicAllList again and
        // redraw. Since topicAllList stays one object across reloads, the adapter keeps reading
        // the list that getTopicList clears and fills.
        if (communityAdapter == null) {
            communityAdapter = new CommunityAdapter(this, topicAllList);
            gv_topics.setAdapter(communityAdapter);
        } else {
            communityAdapter.setList(topicAllList);
            communityAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void doClick(View v) throws ZumeException {
        switch (v.getId()) {
            // Only btn_right is handled; any other id reaches the empty default.
            case R.id.btn_right:
                startActivity(new Intent(ZoneTopic.this,
                        SendTopic.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 0 without the dialog and relies on the swipe spinner
        // instead.
        getTopicList(false, false);
    }

    private void showLoadMore(boolean isVisible) {
        if (auto_load_view != null) {
            auto_load_view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both of the adapter's image caches before releasing the adapter.
        if(communityAdapter != null){
            communityAdapter.clearFinalBitmap();
            communityAdapter = null;
        }
        unregisterBoradcastReceiver();
    }
}
