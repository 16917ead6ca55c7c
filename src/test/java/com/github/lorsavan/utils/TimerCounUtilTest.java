/*
 * Starts a TimerCounUtil with a 3000 ms total and a 1000 ms tick on a bare TextView, EditText and
 * LinearLayout, then advances the main looper's clock to check the views during the countdown and
 * after it ends.
 */
package com.github.lorsavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerCounUtilTest {

    @Test
    public void countsDownOnItsButtonThenRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        TextView button = new TextView(app);
        EditText input = new EditText(app);
        LinearLayout layout = new LinearLayout(app);

        new TimerCounUtil(3000, 1000, button, input, layout).start();
        // Idling the main looper for 1.5 s runs only the callbacks due in that span, so a tick has
        // fired but the 3000 ms countdown has not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(button.getText().toString().matches("重新发送\\dS"));
        assertFalse(input.isEnabled());
        // Only the first ForegroundColorSpan's colour is checked.
        ForegroundColorSpan[] grey = ((Spanned) button.getText()).getSpans(0, button.length(), ForegroundColorSpan.class);
        assertEquals(0xFFABABAB, grey[0].getForegroundColor());

        // Another 3 s takes the clock past the 3000 ms end, so the finish callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(input.isEnabled());
        assertTrue(layout.isEnabled());
    }
}
