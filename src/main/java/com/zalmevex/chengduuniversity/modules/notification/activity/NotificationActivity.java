/*
 * Shows the notice list with pull-to-refresh. initData creates the presenter and a QuickAdapter
 * bound to the list, starts the refresh spinner and asks for the first page through initInfo. A
 * pull from the top calls initInfo again and a pull from the bottom calls addInfo. The view
 * callbacks setNotificationList (replace rows), addNotificationList (append rows), noNextPage and
 * LoadError each stop the spinner. Tapping a row opens its URL in WebActivity.
 */
package com.zalmevex.chengduuniversity.modules.notification.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.notification.bean.NotificationBean;
import com.zalmevex.chengduuniversity.modules.notification.presenter.NotificationPresenter;
import com.zalmevex.chengduuniversity.modules.notification.viewInterface.NotificationInterface;
import com.zalmevex.chengduuniversity.web.WebActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity implements NotificationInterface.ViewInterface,SwipyRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    private ListView listView;
    private SwipyRefreshLayout swipyRefreshLayout;
    private NotificationPresenter presenter;
    /**
     * Holds the rows shown, which change only through replaceAll and addAll in the callbacks
     * below.
     */
    private QuickAdapter<NotificationBean> adapter;
    @Override
    public int getLayout() {
        return R.layout.activity_notification;
    }
    @Override
    public void initView(View mView) {
        setTitle("通知公告");
        listView = (ListView) findViewById(R.id.listView);
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new NotificationPresenter(this);
        // Starts empty with room for five items, and each row shows the item's title and time.
        adapter = new QuickAdapter<NotificationBean>(getContext(), R.layout.notification_item, new ArrayList<NotificationBean>(5)) {
            @Override
            protected void convert(BaseAdapterHelper helper, NotificationBean item) {
                helper.setText(R.id.title,item.getTitle());
                helper.setText(R.id.datetime,item.getTime());
            }
        };
        listView.setAdapter(adapter);
        // 下拉刷新动画
        swipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                NotificationActivity.this.swipyRefreshLayout.setRefreshing(true);
            }
        });
        // Sent after the adapter is attached, so the first page has a list to land in.
        presenter.initInfo();
        return presenter;
    }


    @Override
    public void setNotificationList(List<NotificationBean> notificationList) {
        // replaceAll drops earlier rows, so a top refresh starts over with the returned page.
        adapter.replaceAll(notificationList);
        // Posted like the start of the spinner, so the first page can also arrive before layout has run.
        swipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void addNotificationList(List<NotificationBean> notificationList) {
        // Appends to the current rows for bottom paging. Unlike setNotificationList, it stops the
        // spinner directly instead of through post.
        adapter.addAll(notificationList);
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void noNextPage() {
        // The rows stay as they are, and only the spinner stops.
        ToastUtil.showShort(getContext(), "无下一页");
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void LoadError() {
        ToastUtil.showShort(getContext(), "没有数据");
        // Stopped through post, the same way as in setNotificationList.
        swipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // A top pull reloads from the first page and a bottom pull asks for more. Any other
        // direction value is ignored.
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
            // 刷新
            presenter.initInfo();
        } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
            // 获取新数据
            presenter.addInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped item from the list's own adapter, which is the QuickAdapter set in
        // initData.
        QuickAdapter<NotificationBean> adapter = (QuickAdapter<NotificationBean>) parent.getAdapter();
        NotificationBean notificationBean = adapter.getItem(position);
        String url = notificationBean.getUrl();
        // A null or empty URL shows a toast instead of opening WebActivity. Otherwise the URL is
        // passed under the "url" extra.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            ToastUtil.showShort(getContext(), "无网络链接");
        }
    }
}
