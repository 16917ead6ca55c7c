/*
 * Loads the category and point list for a zone and hands it to the 3D view, using
 * SharedPreferences as a per-zone cache. requestCategoryAndPoint shows any cached list at once and
 * then always requests fresh data; a successful response replaces the cached JSON and refreshes
 * the view, so the view can receive setCategory twice. A failed request stays silent when a cache
 * was shown; with no cache, and on any bad response, a toast is shown.
 */
package com.zalmevex.chengduuniversity.modules.data3D.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.data3D.bean.PointBean;
import com.zalmevex.chengduuniversity.modules.data3D.viewInterface.Data3dInterface;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * 3D数据加载器
 */
public class Data3dPresenter extends Presenter<Data3dInterface.ViewInterface> {

  public Data3dPresenter(Data3dInterface.ViewInterface mView) {
    super(mView);
  }

  @Override public void init(Intent intent) {

  }

  /**
   * zoneid and the cache must be final, or effectively final, because the callback captures both.
   */
  public void requestCategoryAndPoint(final String zoneid) {
    CustomProgressDialog.createDialog(getView().getActivity(), "加载中");

    // The cached list fills the screen while the request runs; the dialog is dismissed at once in
    // that case, but the request is still sent.
    List<PointBean> cache = getCategoryAndPoint(zoneid);

    if (cache != null) {
      getView().setCategory(cache);
      CustomProgressDialog.disMissDialog();
    }

    String url = getView().getContext().getString(R.string.base_url)
        + "map3D_getCategoryAndPoints?zoneid="
        + zoneid;

    HttpUtils.getInstance().get(url, new HttpCallBack() {
      @Override public void onError(Call call, IOException e) {
        // On error the cached data, if any, stays on screen; with none the user is told.
        CustomProgressDialog.disMissDialog();
        if (cache == null) {
          ToastUtil.showShort(getView().getContext(), "网络错误");
        }
      }

      @Override public void onSuccess(Call call, String body) {
        ServerListBean<PointBean> serverListBean;
        try {
          serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<PointBean>>() {
          });
        } catch (Exception e) {
          serverListBean = null; // not JSON: a data error, as below
        }

        // Success needs both a parsable body and a status of "true"; valid JSON with any other
        // status is also reported as a data error and is not cached.
        if (serverListBean != null && "true".equals(serverListBean.getStatus())) {
          // The raw body is cached rather than the parsed list, and only after the status check,
          // so a later read can take the points without checking the status again.
          cacheCategoryAndPoint(body, zoneid);

          getView().setCategory(serverListBean.getPoints());
          CustomProgressDialog.disMissDialog();
        } else {
          CustomProgressDialog.disMissDialog();
          ToastUtil.showShort(getView().getContext(), "数据错误");
        }
      }
    });
  }

  /**
   * Writes to the "user" preferences file under "CategoryAndPoint" plus the zone id, so zone 12
   * uses the key CategoryAndPoint12; commit writes synchronously before it returns.
   */
  private void cacheCategoryAndPoint(String body, String zoneid) {
    SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    sharedPreferences.edit().putString("CategoryAndPoint" + zoneid, body).commit();
  }

  private List<PointBean> getCategoryAndPoint(String zoneid) {
    SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

    // The empty default stands for no cache, and the method then returns null, which tells the
    // caller to wait for the network.
    String json = sharedPreferences.getString("CategoryAndPoint" + zoneid, "");

    List<PointBean> list;

    if (TextUtils.isEmpty(json)) {
      list = null;
    } else {
      // Parses the stored body the same way as a fresh response, so the cache keeps the same
      // format as the server reply.
      ServerListBean<PointBean> serverListBean =
          JSON.parseObject(json, new TypeReference<ServerListBean<PointBean>>() {});
      list = serverListBean.getPoints();
    }

    return list;
  }
}
