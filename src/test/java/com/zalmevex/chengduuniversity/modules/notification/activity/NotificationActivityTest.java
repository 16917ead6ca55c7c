/*
 * Loads NotificationActivity's notice list from CampusServer and pages it through onRefresh.
 * Bottom pulls load the next page: ten rows, then two more. A pull while the server is down shows
 * a toast and is retried, and a pull past the last page reports that there is none. A top pull
 * reloads the first page. It then clicks a notice without a link and one with a link, checking the
 * URL the opened WebActivity loads.
 */
package com.zalmevex.chengduuniversity.modules.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.webkit.WebView;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.notification.bean.NotificationBean;
import com.zalmevex.chengduuniversity.web.WebActivity;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running due main-looper tasks, until the list
     * holds exactly count rows; the sleep lets background requests finish.
     */
    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getCount());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void pagesThroughTheNoticesAndOpensTheLinkedOnes() throws Exception {
        CampusServer.start();
        NotificationActivity activity = Robolectric.setupActivity(NotificationActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(list, 10);
        assertFalse(((SwipyRefreshLayout) activity.findViewById(R.id.swipyRefreshLayout)).isRefreshing());
        CampusServer.stop(); // a pull with no network fails; the next one asks for that page again
        activity.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // Polls for any toast, since a failed pull changes no row count.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("没有数据", toast());
        CampusServer.start();
        activity.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The retried pull appends the second page: 10 + 2 = 12 rows, the last at index 11.
        waitFor(list, 12);
        assertEquals("运动会报名通知", ((NotificationBean) list.getItemAtPosition(11)).getTitle());
        activity.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // Checked with no polling, so this toast must already be shown when onRefresh returns.
        assertEquals("无下一页", toast());
        activity.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // A top pull replaces the list with the first page's 10 rows.
        waitFor(list, 10);

        // Row 2 has no link: a toast appears and nothing is started.
        shadowOf(list).performItemClick(2);
        assertEquals("无网络链接", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 0 starts WebActivity, built here from that intent, whose WebView loads the notice
        // page.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("http://maps.campus.example/notices/1.html", shadowOf((WebView) web.findViewById(R.id.simpleWebView)).getLastLoadedUrl());
    }
}
