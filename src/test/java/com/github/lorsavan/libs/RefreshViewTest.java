package com.github.lorsavan.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshViewTest {

    public static class Notice {
        public String title;
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    @Test
    public void loadsTheFirstPageThenAppendsTheNextAtTheBottom() throws Exception {
        CampusServer.start();
        CampusServer.register("pagedList", params -> {
            int page = Integer.parseInt(params.get("page")), size = Integer.parseInt(params.get("pageSize"));
            List<Map<String, String>> all = new ArrayList<>();
            for (int i = 1; i <= 7; i++) {
                all.add(Collections.singletonMap("title", params.get("type") + i));
            }
            int from = (page - 1) * size, to = Math.min(all.size(), from + size);
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", "true");
            answer.put("hasNext", to < all.size() ? "1" : "0");
            answer.put("data", all.subList(from, to));
            return JSON.toJSONString(answer);
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        HttpUtils.init("http://maps.campus.example/", activity);
        RefreshView<Notice> refreshView = new RefreshView<>(activity);
        activity.setContentView(refreshView);
        refreshView.setUrl("http://maps.campus.example/mobile/pagedList", Collections.singletonMap("type", "通知"));
        refreshView.setTclass(Notice.class);
        refreshView.setPageNextIntercept(new RefreshView.PageNextIntercept() {
            @Override
            public boolean hasNext(JSONObject json) {
                return "1".equals(json.getString("hasNext"));
            }
        });
        QuickAdapter<Notice> adapter = new QuickAdapter<Notice>(activity, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseAdapterHelper helper, Notice item) {
                helper.setText(android.R.id.text1, item.title);
            }
        };
        refreshView.setAdapter(adapter);
        waitFor(adapter, 5);
        assertEquals("通知1", adapter.getItem(0).title);

        ListView listView = refreshView.findViewById(R.id.listview);
        refreshView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(adapter, 7);
        assertEquals("通知7", adapter.getItem(6).title);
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
