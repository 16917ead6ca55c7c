/*
 * Shows a text description for an item picked elsewhere, titled from the intent's title extra.
 * When the id extra is "0" the text comes straight from the delite extra; otherwise it is fetched
 * from the server's transparent-polygon endpoint by id, with a progress dialog shown until the
 * request returns. The push and analytics libraries are told when the activity resumes and pauses.
 */
package com.zalmevex.chengduuniversity.modules.data3D.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.bean.OrganizationBean;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;

public class DeliteActivity extends BaseActivity {

  String id;
  TextView textView;

  @Override protected void onResume() {
    JPushInterface.onResume(this);
    MobclickAgent.onResume(this);
    super.onResume();
  }

  @Override protected void onPause() {
    JPushInterface.onPause(this);
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override public int getLayout() {
    return R.layout.activity_delite;
  }

  @Override public void initView(View mView) {
    // Callers must pass an id extra, because it is dereferenced by the equals check below.
    id = getIntent().getStringExtra("id");

    setTitle(getIntent().getStringExtra("title"));

    textView = (TextView) findViewById(R.id.textView);

    // The id "0" means the description travels inline in the intent, so no request is made.
    if (id.equals("0")) {
      textView.setText(getIntent().getStringExtra("delite"));
    } else {
      CustomProgressDialog.createDialog(this, "加载中,请稍后...");

      String url = getString(R.string.base_url) + "map3D_getTransparentPolygonById?gid=" + id;

      HttpUtils.getInstance().get(url, new HttpCallBack() {
        // A network failure dismisses the dialog and only shows a toast; the text view is left
        // unchanged.
        @Override public void onError(Call call, IOException e) {
          CustomProgressDialog.disMissDialog();
          ToastUtil.showShortError(DeliteActivity.this, "暂无简介");
        }

        @Override public void onSuccess(Call call, String body) {
          CustomProgressDialog.disMissDialog();

          OrganizationBean organizationBean = JSON.parseObject(body, OrganizationBean.class);

          // Only a status of exactly "true" counts as success; empty content then shows the
          // placeholder text rather than a blank view.
          if (organizationBean.getStatus().equals("true")) {
            if (TextUtils.isEmpty(organizationBean.getContent())) {
              textView.setText("暂无简介");
            } else {
              textView.setText(organizationBean.getContent());
            }
          } else {
            ToastUtil.showShortError(DeliteActivity.this, "暂无简介");
          }
        }
      });
    }
  }

  /**
   * Returns no presenter, because this screen makes its own request without one.
   */
  @Override public Presenter initData() {
    return null;
  }
}
