/*
 * Drives LoginActivity by filling the name and password fields and clicking the login button, then
 * polls the main looper until a started activity or a toast appears. A known student reaches the
 * main tabs and has code, password and info saved in UserUtils. A wrong password shows the
 * server's message and saves nothing. With CampusServer stopped, a network error toast is shown.
 */
package com.zalmevex.chengduuniversity.modules.login;

import static com.zalmevex.chengduuniversity.modules.start.StartActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.activity.LoginActivity;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.stub.server.CampusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        // Every test begins with CampusServer running; the last one stops it again before logging
        // in.
        CampusServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String name, String password) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Null until a toast has been shown, because the first test polls on it; otherwise reads the
     * toast's own R.id.toast_text view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void aKnownStudentOpensTheMainTabsAndIsSaved() throws Exception {
        logIn("201510101", "cdu123");
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainTabAcitivity2.class.getName(), next[0].getComponent().getClassName());
        assertEquals("201510101", UserUtils.getUserCode(app));
        assertEquals("cdu123", UserUtils.getUserPassword(app));
        assertEquals("计算机学院", UserUtils.getUserInfo(app).getDwmc());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndSavesNothing() throws Exception {
        logIn("201510101", "wrong");
        waitFor(() -> toastText() != null);
        assertEquals("密码错误", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Robolectric gives each test a fresh application, so the code saved by the successful
        // login does not carry over here.
        assertNull(UserUtils.getUserCode(app));
    }

    @Test
    public void noServerShowsNetworkError() throws Exception {
        CampusServer.stop();
        logIn("201510101", "cdu123");
        waitFor(() -> toastText() != null);
        assertEquals("网络错误", toastText());
    }
}
