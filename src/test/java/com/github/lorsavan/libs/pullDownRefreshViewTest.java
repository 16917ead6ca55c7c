/*
 * Drives pullDownRefreshView with synthetic touches. A 90 px drag at the top must pull the list to
 * scrollY -30, and releasing must spring it back to 0. An idle scroll state must then show a toast
 * whose R.id.toast_text holds the bottom message.
 */
package com.github.lorsavan.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalmevex.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class pullDownRefreshViewTest {

    @Test
    public void aPullAtTheTopStretchesAndSpringsBackThenTheBottomIsReported() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        pullDownRefreshView list = new pullDownRefreshView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"一", "二"}));
        activity.setContentView(list);
        // Idling runs the pending layout, so the list has its size and items before the touches.
        shadowOf(Looper.getMainLooper()).idle();

        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 190);
        // The finger moved 90 px (100 to 190) but the list moved 30 px, one third of the drag,
        // upward above its top.
        assertEquals(-30, list.getScrollY());
        touch(list, MotionEvent.ACTION_UP, 190);
        // Advancing the clock 600 ms lets the spring-back animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, list.getScrollY());

        // Called directly, not through a real scroll.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("滑动到底部", toast.getText().toString());
    }

    private static void touch(pullDownRefreshView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 50, and meta state 0 means no modifier keys.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }
}
