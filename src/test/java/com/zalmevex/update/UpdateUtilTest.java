package com.zalmevex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lorsavan.http.HttpUtils;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilTest {

    private static final String BASE = "http://maps.campus.example/";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CampusServer.start();
        CampusServer.register("campus.apk", params -> new byte[30000]);
        activity = Robolectric.setupActivity(Activity.class);
        HttpUtils.init(BASE, activity);
    }

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    private void check(long nowVersion, String apk) {
        CampusServer.register("appVersionInterface_update", params -> "{\"versionCode\":2,\"versionName\":\"1.1\","
                + "\"content\":\"新增宿舍选择\",\"postTime\":1700000000000,\"needUpdate\":\"N\",\"downUrl\":\"files/" + apk + "\"}");
        new UpdateUtilBuilder(activity).setURL(BASE + "mobile/appVersionInterface_update").setHost(BASE)
                .setHandler(new Handler(Looper.getMainLooper())).setNowVersion(nowVersion).build().start();
    }

    @Test
    public void aNewerVersionIsShownThenDownloadedAndInstalled() {
        check(1, "campus.apk");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.versionName)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(30000, new File(install.getData().getPath()).length());
    }

    @Test
    public void theSameVersionSaysItIsTheLatest() {
        check(2, "campus.apk");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前版本为最新", toastText());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedDownloadSaysSo() {
        check(1, "missing.apk");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", toastText());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(com.zalmevex.commons.R.id.toast_text)).getText().toString();
    }

    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
