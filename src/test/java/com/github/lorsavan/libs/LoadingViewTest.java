/*
 * Counts animation frames through an onAnimationUpdate override to check that LoadingView animates
 * while it is attached, stops once removed, and starts again when added back. Idling the main
 * looper for a fixed time advances Robolectric's clock, so the animator's frames run in between.
 */
package com.github.lorsavan.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingViewTest {

    @Test
    public void spinsOnlyWhileInAWindow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final int[] frames = new int[1];
        LoadingView loadingView = new LoadingView(activity) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frames[0]++;
                super.onAnimationUpdate(animation);
            }
        };
        parent.addView(loadingView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(frames[0] > 0);

        parent.removeView(loadingView);
        // The count at the moment of removal, which must not change during the 500 ms that follow.
        int detached = frames[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(detached, frames[0]);

        // Adding the same view again must restart the frames that removal stopped.
        parent.addView(loadingView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(frames[0] > detached);
    }
}
