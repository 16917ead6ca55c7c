/*
 * Runs RefreshView against the CampusServer stub to check that the first page loads, that each
 * idle scroll appends the next page, and that a page whose request failed is asked for again.
 * waitFor and waitForFooterGone poll up to 500 times, sleeping 10 ms and idling the main looper
 * each time, so replies from the network thread are delivered, about 5 s at most.
 */
package com.github.lorsavan.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.commons.R;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshViewTest {

    /**
     * Has only the field the adapter shows. Each JSON item is mapped onto it through setTclass.
     */
    public static class Notice {
        public String title;
    }

    /**
     * Runs after every test, so a test that fails midway leaves no server running for the next
     * one.
     */
    @After
    public void stopServer() {
        CampusServer.stop();
    }

    @Test
    public void loadsTheFirstPageThenAppendsTheNextAtTheBottom() throws Exception {
        CampusServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        QuickAdapter<Notice> adapter = noticesAdapter(activity);
        RefreshView<Notice> refreshView = showNotices(activity, adapter);
        // A count of 5 means the first page has arrived.
        waitFor(adapter, 5);
        assertEquals("新生报到须知", adapter.getItem(0).title);

        // the server's notices: 12, five a page
        ListView listView = refreshView.findViewById(R.id.listview);
        // Called directly with SCROLL_STATE_IDLE to stand for the user coming to rest at the end
        // of the list. Each call asks for one more page, giving counts of 10 and then 12.
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(adapter, 10);
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(adapter, 12);
        assertEquals("运动会报名通知", adapter.getItem(11).title);
        // After the last page no footer remains.
        assertEquals(0, listView.getFooterViewsCount());
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        CampusServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        QuickAdapter<Notice> adapter = noticesAdapter(activity);
        RefreshView<Notice> refreshView = showNotices(activity, adapter);
        waitFor(adapter, 5);
        ListView listView = refreshView.findViewById(R.id.listview);

        CampusServer.stop(); // no network for page 2
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failed request removes the footer while the adapter keeps its 5 items.
        waitForFooterGone(listView);
        CampusServer.start();
        // A second kind of failure: the server answers, but with status "false".
        CampusServer.register("notifyInterface_list", params -> "{\"status\":\"false\",\"hasNext\":\"1\"}");
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForFooterGone(listView);

        CampusServer.stop();
        CampusServer.start(); // the server's own answers again
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(adapter, 10);
        // Index 5 is the first item of page 2, so the two failures did not move the page past 2.
        assertEquals("图书馆开放时间", adapter.getItem(5).title);
    }

    private static QuickAdapter<Notice> noticesAdapter(Activity activity) {
        return new QuickAdapter<Notice>(activity, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseAdapterHelper helper, Notice item) {
                helper.setText(android.R.id.text1, item.title);
            }
        };
    }

    private static RefreshView<Notice> showNotices(Activity activity, QuickAdapter<Notice> adapter) {
        // Set before the view is built and before any request goes out.
        HttpUtils.init("http://maps.campus.example/", activity);
        RefreshView<Notice> refreshView = new RefreshView<>(activity);
        activity.setContentView(refreshView);
        refreshView.setUrl("http://maps.campus.example/mobile/notifyInterface_list", Collections.<String, String>emptyMap());
        refreshView.setTclass(Notice.class);
        // A page is followed by another only when its "hasNext" field is the string "1".
        refreshView.setPageNextIntercept(new RefreshView.PageNextIntercept() {
            @Override
            public boolean hasNext(JSONObject json) {
                return "1".equals(json.getString("hasNext"));
            }
        });
        refreshView.setAdapter(adapter);
        return refreshView;
    }

    private static void waitForFooterGone(ListView listView) throws InterruptedException {
        for (int i = 0; i < 500 && listView.getFooterViewsCount() != 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, listView.getFooterViewsCount());
    }

    private static void waitFor(QuickAdapter<?> adapter, int count) throws InterruptedException {
        for (int i = 0; i < 500 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, adapter.getCount());
    }
}
