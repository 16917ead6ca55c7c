/*
 * Checks that ThreadUtil.startAsync runs doInBackground on a thread other than the main looper's.
 * The returned value is passed to doInMainThread on the main looper: 21 goes in and 42 comes back.
 */
package com.zalmevex.mapview.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadUtilTest {

    @Test
    public void worksInTheBackgroundThenHandsTheResultToTheMainThread() throws Exception {
        final Object[] seen = new Object[3];
        ThreadUtil.startAsync(new ThreadUtil.ThreadObject() {
            @Override
            public Object doInBackground(Object param) {
                // On a plain worker thread this may be null or another looper; assertNotSame
                // passes either way.
                seen[0] = Looper.myLooper();
                return (Integer) param * 2;
            }

            @Override
            public void doInMainThread(Object param) {
                seen[1] = Looper.myLooper();
                seen[2] = param;
            }
        }, 21);
        // Up to 300 rounds of sleeping 10 ms and then idling the main looper, which runs the
        // posted doInMainThread.
        for (int i = 0; i < 300 && seen[2] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(42, seen[2]);
        assertSame(Looper.getMainLooper(), seen[1]);
        assertNotSame(Looper.getMainLooper(), seen[0]);
    }
}
