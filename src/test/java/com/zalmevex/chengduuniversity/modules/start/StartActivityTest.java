/*
 * Robolectric tests of how the start screen routes, run against the stubbed campus server. With no
 * saved login it stores zone 1023's map config and opens the login screen two seconds later. With
 * saved credentials it logs in and opens the main tabs. A login reply that is not JSON sends it
 * back to the login screen. Each test starts the server first. waitFor lets background work post
 * its results to the main looper while the test polls for them.
 */
package com.zalmevex.chengduuniversity.modules.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalmevex.chengduuniversity.modules.login.activity.LoginActivity;
import com.zalmevex.chengduuniversity.modules.start.activity.StartActivity;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.stub.server.CampusServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The Robolectric application, used to read and write the saved user data that the start
     * screen consults.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        CampusServer.start();
    }

    /** Runs the main looper in real time until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms give the 10 s bound. The condition is checked before each
        // round, so a condition that already holds returns without idling. On timeout the method
        // returns quietly and leaves the next assertion to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs the callbacks posted to the paused main looper since the last round.
            // Without it, results posted from other threads would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void withNoSavedLoginSavesTheMapConfigAndOpensLoginAfterTwoSeconds() throws Exception {
        ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
        // The zone 1023 config is saved asynchronously, so poll for it before reading its centre
        // longitude.
        waitFor(() -> UserUtils.get3DData(app, "1023") != null);
        assertEquals("104.1900", UserUtils.get3DData(app, "1023").getCenterlon());
        // Nothing has started yet because the login screen only opens after a delay. Advancing the
        // looper clock by two seconds below runs that delayed start.
        assertNull(start.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSavedLoginLogsInAndOpensTheMainTabs() throws Exception {
        // Saved credentials switch the start screen onto its automatic login path.
        UserUtils.saveUserCodePwd(app, "201510101", "cdu123");
        ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent the lambda polled. getNextStartedActivity removes
        // the intent from the queue, so a second call would return null.
        waitFor(() -> (next[0] = start.getNextStartedActivity()) != null);
        assertEquals(MainTabAcitivity2.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(UserUtils.getUserInfo(app));
        assertEquals("张伟", UserUtils.getUserInfo(app).getXm());
    }

    @Test
    public void aLoginReplyThatIsNotJsonOpensTheLoginScreen() throws Exception {
        UserUtils.saveUserCodePwd(app, "201510101", "cdu123");
        // A handler that answers HTML makes the login reply unparsable. The screen is expected to
        // fall back to the login screen rather than fail.
        CampusServer.register("login_cheackUser", params -> "<html>busy</html>");
        try {
            ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = start.getNextStartedActivity()) != null);
            assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            CampusServer.stop(); // the next start answers logins again
        }
    }
}
