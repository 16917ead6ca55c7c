/*
 * Loads the notification list page by page over HTTP and hands each page to the view, which
 * replaces its list on a fresh load or appends to it on a later page. The page counter and the
 * hasNext flag are shared between calls. initInfo resets both before the first request. addInfo
 * only moves to the next page when the last successful reply set hasNext to "1"; otherwise it
 * tells the view there is no next page.
 */
package com.zalmevex.chengduuniversity.modules.notification.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.notification.bean.NotificationBean;
import com.zalmevex.chengduuniversity.modules.notification.viewInterface.NotificationInterface;

import java.io.IOException;

import okhttp3.Call;

public class NotificationPresenter extends Presenter<NotificationInterface.ViewInterface> {

    /**
     * Page number sent with the next request. It is raised before a follow-up request and lowered
     * again if that request fails, so a failed follow-up does not skip a page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Copied from each successful reply. While it is "0", addInfo makes no request until a reply
     * says "1".
     */
    private String hasNext = "0";

    public NotificationPresenter(NotificationInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }

    private void requestInfo(final boolean isAdd) {

        String url = getView().getContext().getString(R.string.baseUrl) + "mobile/notifyInterface_list?page=" + page + "&pageSize=" + pageSize;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Only a follow-up request moved page forward, so only it steps back; for example,
                // a failed request for page 3 leaves page at 2.
                page -= isAdd ? 1 : 0;
                getView().LoadError();
            }

            @Override
            public void onSuccess(Call call, String body) {
                ServerListBean<NotificationBean> serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<NotificationBean>>() {
                });
                // Any status other than the string "true" is treated as a failure; hasNext then
                // keeps its old value and page goes back, so the same page is asked again.
                if (serverListBean.getStatus().equals("true")) {
                    hasNext = serverListBean.getHasNext();
                    if (isAdd) {
                        getView().addNotificationList(serverListBean.getData());
                    } else {
                        getView().setNotificationList(serverListBean.getData());
                    }
                } else {
                    page -= isAdd ? 1 : 0;
                    getView().LoadError();
                }
            }
        });
    }

    public void initInfo() {
        page = 1;
        hasNext = "0";
        requestInfo(false);
    }

    public void addInfo() {
        if (hasNext.equals("1")) {
            page++;
            requestInfo(true);
        } else {
            getView().noNextPage();
        }
    }
}
