/*
 * Wraps a SwipeRefreshLayout and a ListView into a paged list loaded over HTTP. setAdapter
 * attaches the adapter and starts a refresh. A pull or that refresh requests page 1 and replaces
 * the adapter data. Scrolling to the last row asks for the next page and appends it. The URL is
 * built by setUrl with page keys added per request. An optional intercept decides from each JSON
 * response whether more pages exist. Rows are parsed into tclass, which must be set before data
 * arrives.
 */
package com.github.lorsavan.libs;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.commons.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 封装的 listview 效果
 */
public class RefreshView<T> extends FrameLayout implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    /**
     * 用来判断是否还有下一页数据的接口
     */
    private PageNextIntercept pageNextIntercept;
    private Handler handler = new Handler();
    /**
     * 列表展示的数据的接口
     */
    private String url = "";
    /**
     * Adapter
     */
    private QuickAdapter<T> adapter;
    /**
     * Class<T> 方便转换成bean
     */
    private Class<T> tclass;
    private View footerView;
    /**
     * 页数
     */
    private int page = 1;
    /**
     * pageSize 页面大小
     */
    private int pageSize = 5;
    /**
     * hasNext allows paging beyond the current page; isRequest blocks a second paging request
     * while one is in flight.
     */
    private boolean hasNext = false;
    private boolean isRequest = false;
    /**
     * 页数从请求url key
     */
    private String pageString = "page";
    /**
     * pageSize  从请求url key
     */
    private String pageSizeString = "pageSize";

    public RefreshView(Context context) {
        super(context);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_layout, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mListView = (ListView) findViewById(R.id.listview);
        footerView = View.inflate(getContext(), R.layout.refresh_footer_layout, null);
        mListView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 设置adapter 并开始请求数据
     * @param adapter
     */
    public void setAdapter(QuickAdapter<T> adapter){
        this.adapter = adapter;
        if (mListView != null){
            mListView.setAdapter(adapter);
            // Posted so it runs after the view is laid out; setRefreshing(true) only shows the
            // spinner and does not call the refresh listener, so onRefresh is called directly.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }
    }

    /**
     * 滑动监听
     * 主要是为了实现page++ 和 no more data
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging starts only when scrolling stops with the last row visible, more pages exist and
        // no paging request is pending; e.g. with 5 rows and hasNext false, nothing happens.
        if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1 && hasNext && !isRequest){
            //请求数据
            isRequest = true;
            page++;
            footerView.setVisibility(VISIBLE);
            requestData(true);
            // The footer shows the loading row; every outcome of a paging request removes it
            // again.
            mListView.addFooterView(footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public String getUrl() {
        return url;
    }

    /**
     * Appends params in map order without encoding, e.g. base /list with a=1, b=2 gives
     * /list?a=1&b=2; page keys are added later per request.
     */
    public void setUrl(String baseUrl, Map<String, String> params, String pageSizeString, String pageString) {
        List<String> keys = new ArrayList<>(params.keySet());
        List<String> values = new ArrayList<>(params.values());
        StringBuilder builder = new StringBuilder(baseUrl);
        for (int i = 0; i < params.size(); i++) {
            if (i != 0){
                builder.append("&")
                        .append(keys.get(i)).append("=").append(values.get(i));
            }else{
                builder.append("?")
                        .append(keys.get(i)).append("=").append(values.get(i));
            }
        }
        this.url = builder.toString();
        // A null key falls back to the default name.
        if (pageSizeString != null ){
            this.pageSizeString = pageSizeString;
        }else{
            this.pageSizeString = "pageSize";
        }
        if (pageString != null){
            this.pageString = pageString;
        }else{
            this.pageString = "page";
        }
    }

    /**
     *
     * @param baseUrl   请求 的url
     * @param params    请求 条件参数
     */
    public void setUrl(String baseUrl, Map<String, String> params) {
        setUrl(baseUrl, params, "pageSize", "page");
    }

    @Override
    public void onRefresh() {
        //重置page,重置hasNext
        page = 1;
        // hasNext stays false until a response's intercept sets it; with no intercept set, only
        // the first page is ever loaded.
        hasNext = false;
        requestData(false);
    }

    private void requestData(final boolean isAdd){
        HttpUtils.getInstance().get(getHttpUrl(), new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                swipeRefreshLayout.setRefreshing(false);
                mListView.removeFooterView(footerView);
                ToastUtil.showShort(getContext(), "网络错误");
                //下一页没有加载到 退回page 下次滑动重新请求这一页
                if (isAdd){
                    page--;
                }
                isRequest = false;
            }

            @Override
            public void onSuccess(Call call, String body) {
                JSONObject json = JSON.parseObject(body);
                // Read from the raw JSON before the status check, so even a failed response
                // updates hasNext.
                if (pageNextIntercept != null){
                    hasNext = pageNextIntercept.hasNext(json);
                }
                //转换成bean对象
                ServerListBean<T> serverListBean = JSON.parseObject(body, new TypeReference<ServerListBean<T>>() {});
                if (serverListBean.getStatus().equals("true")) {
                    // The generic list is parsed again into tclass, because T is erased and the
                    // first parse cannot produce T objects.
                    List<T> data = JSON.parseArray(serverListBean.getData().toString(), tclass);
                    if (isAdd){
                        mListView.removeFooterView(footerView);
                        adapter.addAll(data);
                    }else{
                        adapter.replaceAll(data);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }else{
                    ToastUtil.showShort(getContext(), "数据错误");
                    if (isAdd){
                        // Rolls back the page a failed paging request used, so the next scroll
                        // asks for it again.
                        page--;
                    }
                    mListView.removeFooterView(footerView);
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Cleared on every success or status failure, allowing the next paging request.
                isRequest = false;
            }
        });

    }

    /**
     * 返回 listview 的请求url
     * @return
     */
    private String getHttpUrl() {
        // Page keys follow the stored URL with & or ?, e.g. /list?a=1 on page 2 becomes
        // /list?a=1&page=2&pageSize=5.
        StringBuilder builder = new StringBuilder(url);
        //用户自定义pageString  pageSizeString
        builder.append(url.contains("?") ? "&" : "?").append(pageString).append("=").append(page)
                .append("&").append(pageSizeString).append("=").append(pageSize);
        return builder.toString();
    }

    public void setPageNextIntercept(PageNextIntercept pageNextIntercept) {
        this.pageNextIntercept = pageNextIntercept;
    }

    public void setTclass(Class<T> tclass) {
        this.tclass = tclass;
    }

    public interface PageNextIntercept{
        /**
         * 在此接口 方法内返回判断是否有next
         * @param json json对象
         * @return boolean
         */
        boolean hasNext(JSONObject json);
    }

}
