/*
 * Shows the list of online sample design schemes and opens one for editing. doCreate builds the
 * pull-to-refresh list and fetches the schemes from the server, and each refresh replaces
 * schemeList and the adapter's data. Tapping a row stores its id in designSchemeId, then either
 * reuses a zip already on disk or starts a download. The download callback reports through
 * handler, which opens SchameEditor on success, or deletes the zip and shows a toast on failure;
 * both outcomes read designSchemeId.
 */
package com.velsalix.icloudzume.application.schameeditor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.schameeditor.adapter.DesignModelAdapter;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

/**
 * 新建方案
 * 
 */
public class NewSchame extends BaseActivity {
  private PullRefreshAndLoadMoreListView mPullToRefreshView;

  private final int downloadSuccess = 1;

  private final int downloadError = 2;

  /**
   * Created while the activity is constructed, so it posts to that thread's looper. Starting the
   * editor and showing toasts therefore happen on that thread, whichever thread reports the
   * download result.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case downloadSuccess:
          // Uses the id stored at tap time, not one carried in the message, so a second tap before
          // this runs changes which scheme opens.
          Intent intent = new Intent(NewSchame.this, SchameEditor.class);
          intent.putExtra("designSchemeId", designSchemeId);
          startActivity(intent);
          break;

        case downloadError:
          // Removes any partial zip first, so the next tap downloads again instead of passing the
          // exists check and opening an incomplete file.
          deleteSchame();
          showToast(getString(R.string.toast_download_fail));
          break;

        default:
          break;
      }
    };
  };

  @Override
  public void doCreate(Bundle savedInstanceState) throws ZumeException {
    setContentView(R.layout.newdesign_layout);
    exitExceptionHandler();
    initView();
    // 请求服务器的样板方案列表
    getDesignModelList(true);
  }

  private void initView() {
    TextView mTextViewTitle = (TextView) this.findViewById(R.id.tv_title);
    mTextViewTitle.setText("新建设计");

    mPullToRefreshView = (PullRefreshAndLoadMoreListView) this
        .findViewById(R.id.pull_refresh_view);
    mPullToRefreshView.setDividerHeight(0);
    mPullToRefreshView.setCacheColorHint(Color.TRANSPARENT);
    // A refresh reloads without the progress dialog; the list's own indicator is ended in both
    // server callbacks.
    mPullToRefreshView
        .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
          @Override
          public void onRefresh() {
            getDesignModelList(false);
          }
        });
    // There is no paging: the whole list arrives in one response, so load-more is ended at once.
    mPullToRefreshView
        .setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

          @Override
          public void onLoadMore() {
            mPullToRefreshView.onLoadMoreComplete();
          }
        });
    mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Row positions are one past the list index and position 0 is skipped. For example,
        // position 3 maps to schemeList index 2, and the size check rejects any position past the
        // last item.
        if (schemeList != null && position > 0 && schemeList.size() >= position) {
          designSchemeId = schemeList.get(position - 1).design_scheme_id;
          // 单独下载一个设计方案
          downloadSingleDesignSchame(schemeList.get(position - 1));
        }
      }
    });
  }

  private ArrayList<DesignScheme> schemeList;

  private String designSchemeId;

  /**
   * 请求服务器的样板方案列表
   */
  private void getDesignModelList(boolean isShowProgress) {
    // Without a network, only a toast appears and no request is made.
    if (ConnectionManager.getInstance().hasNetwork()) {
      if (isShowProgress) {
        showProgressDialog("");
      }
      AjaxParams params = new AjaxParams();
      FinalHttp fh = new FinalHttp();
      fh.post(WebServiceConstant.getWebServiceStr(false,
          "onlineScheme/queryOnlineModelScheme"), params,
          new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String result) {
              // The dialog and both list indicators are ended first, before parsing can fail,
              // whichever of the initial load or a refresh started the request.
              dismissDialog();
              mPullToRefreshView.onLoadMoreComplete();
              mPullToRefreshView.onRefreshComplete();
              try {
                // The cast requires parseCollection to return an ArrayList; any other List type
                // throws ClassCastException, which the JSONException handler does not catch.
                schemeList = (ArrayList<DesignScheme>) JSONHelper
                    .parseCollection(result, List.class, DesignScheme.class);
                // A null result leaves the previous list and adapter untouched.
                if (schemeList != null) {
                  notifyAdapter();
                }
              } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.json_error));
              }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              super.onFailure(t, errorNo, strMsg);
              // Shows the server message when there is one, otherwise the generic
              // connection-failure text.
              showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
              dismissDialog();
              mPullToRefreshView.onLoadMoreComplete();
              mPullToRefreshView.onRefreshComplete();
            }

          });
    } else {
      showToast(getString(R.string.toast_connection_fail));
    }
  }

  private DesignModelAdapter adapter;

  /**
   * Creates and attaches the adapter on the first successful load; later loads hand it the new
   * list and redraw instead of attaching a new adapter.
   */
  protected void notifyAdapter() {
    if (adapter == null) {
      adapter = new DesignModelAdapter(NewSchame.this, schemeList);
      mPullToRefreshView.setAdapter(adapter);
    } else {
      adapter.setDesignSchemeList(schemeList);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void doClick(View view) throws ZumeException {

  }

  public void onClick_tabHomepage(View view) {
    bottomNavigation(view);
  }

  public void onClick_tabGoods(View view) {
    bottomNavigation(view);
  }

  public void onClick_tabIndividualcenter(View view) {
    bottomNavigation(view);
  }

  public void onClick_community(View view) {
    bottomNavigation(view);
  }

  public void onClick_newdesign(View view) {

  }

  /**
   * 单独下载一个设计方案，本地已有压缩包时直接打开
   */
  private void downloadSingleDesignSchame(DesignScheme designScheme) {
    if (ConnectionManager.getInstance().hasNetwork()) {
      String designSchemeId = designScheme.design_scheme_id;
      // Local cache path: for example, id 42 gives CASE_FILES_EDIT_PATH + 42/42.zip. If the file
      // exists, the download is skipped entirely.
      File zipPath = new File(AppConstant.CASE_FILES_EDIT_PATH + designSchemeId
          + "/" + designSchemeId + ".zip");
      if (zipPath.exists() == false) {
      showDownLoadDesignSchemeDialog(
              getString(R.string.download_case_ing),
              WebServiceConstant.getSingleDesignSchame(
                  "ipad/downloadSingleDesignScheme", designSchemeId),
              designSchemeId + ".zip", callback, designSchemeId);
      } else {
        // A cached zip is opened through the same handler path as a finished download.
        handler.sendEmptyMessage(downloadSuccess);
      }
    } else {
      showToast(getString(R.string.toast_connection_fail));
    }
  }

  /**
   * 删除。
   */
  private void deleteSchame() {
    // Rebuilds the same path as downloadSingleDesignSchame from the designSchemeId field, so it
    // deletes the zip of the most recently tapped scheme.
    File zipPath = new File(AppConstant.CASE_FILES_EDIT_PATH + this.designSchemeId
        + "/" + this.designSchemeId + ".zip");
    if (zipPath != null) {
      zipPath.delete();
    }
  }

  /**
   * Turns the download result into handler messages instead of touching the UI directly.
   */
  DownloadFileCallback callback = new DownloadFileCallback() {

    @Override
    public void downloadSuccess(Object result) {
      handler.sendEmptyMessage(downloadSuccess);

    }

    @Override
    public void downloadError(Exception exception, String strMsg) {
      // 失败，删除已下载的压缩包
      handler.sendEmptyMessage(downloadError);
    }
  };

  /**
   * 页面销毁时清除adapter的图片缓存并注销广播
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    // adapter stays null when no list ever loaded, and then the bitmap clearing is skipped.
    if (adapter != null) {
      adapter.clearBitmap();
    }
    unregisterBoradcastReceiver();
  }
}
