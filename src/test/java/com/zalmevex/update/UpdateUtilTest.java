/*
 * Runs the update check built by UpdateUtilBuilder against the local CampusServer under
 * Robolectric. Each test starts the check, pumps the main looper until the update dialog appears,
 * then presses a button or back and checks what follows. setUp starts the server, builds an
 * activity, roots HttpUtils at the same BASE the tests request, and empties FileProvider's folder
 * cache; tearDown stops the server. The three outcomes checked are a failed download reported by a
 * toast, a downloaded APK handed to the installer as a readable content URI, and a mandatory
 * update whose dialog hides its cancel button and ignores back.
 */
package com.zalmevex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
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
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilTest {

    /**
     * Every URL in these tests and the HttpUtils root are built from this address, so all requests
     * go to CampusServer.
     */
    private static final String BASE = "http://maps.campus.example/";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is up before the activity and HttpUtils exist, so the first request the check
        // makes can already reach it.
        CampusServer.start();
        activity = Robolectric.setupActivity(Activity.class);
        HttpUtils.init(BASE, activity);
        forgetFileProviderFolders();
    }

    /**
     * FileProvider keeps the folders it serves in a static cache, as for one process on a phone;
     * each test here has folders of its own, so the cache is emptied before a test downloads.
     */
    public static void forgetFileProviderFolders() throws Exception {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field of this name,
        // which fails setUp before any test runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that already stopped the server in its body.
        CampusServer.stop();
    }

    @Test
    public void aFailedDownloadSaysSo() {
        // With current version 1, the server's reply is expected to offer an update, so a dialog
        // appears; the handler posts onto the main looper, which waitUntil pumps.
        new UpdateUtilBuilder(activity).setURL(BASE + "mobile/appVersionInterface_update")
                .setHandler(new Handler(Looper.getMainLooper())).setNowVersion(1).build().start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        CampusServer.stop(); // the network is gone before the download starts
        // The ok button starts the download, which now meets a stopped server.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The failure is reported as a toast rather than thrown, so the test waits for it and
        // reads its text through toastText.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", toastText());
    }

    @Test
    public void theDownloadedApkGoesToTheInstallerAsAGrantedContentUri() throws Exception {
        new UpdateUtilBuilder(activity).setURL(BASE + "mobile/appVersionInterface_update")
                .setHandler(new Handler(Looper.getMainLooper())).setNowVersion(1).build().start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Robolectric records the installer launch instead of running it; peek waits without
        // consuming the intent, and get then takes it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // A content scheme, not a file path, shows the APK is shared through FileProvider.
        assertEquals("content", install.getData().getScheme());
        // the provider serves it as the downloaded file
        Cursor cursor = activity.getContentResolver().query(install.getData(), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The local file is named update.apk whatever the server path was, and its size must equal
        // the served file's, so a truncated download fails here.
        assertEquals("update.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(new File(CampusServer.DATA, "files/apk/campusmap-1.1.apk").length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMandatoryUpdateCannotBeDismissedWithBack() {
        // Replaces the default reply: versionCode 2 is above nowVersion 1, so an update is
        // offered, and needUpdate "Y" makes it mandatory.
        CampusServer.register("appVersionInterface_update", params -> "{\"versionCode\":2,\"versionName\":\"1.1\",\"content\":\"必须升级\","
                + "\"postTime\":1794268800000,\"needUpdate\":\"Y\",\"downUrl\":\"http://maps.campus.example/apk/campusmap-1.1.apk\"}");
        new UpdateUtilBuilder(activity).setURL(BASE + "mobile/appVersionInterface_update")
                .setHandler(new Handler(Looper.getMainLooper())).setNowVersion(1).build().start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cannel button, as it is named, is hidden for a mandatory update.
        assertEquals(View.GONE, dialog.findViewById(R.id.cannel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    /**
     * Assumes a toast was shown, as every caller waits for one; it reads the text view with id
     * toast_text from the commons layout.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(com.zalmevex.commons.R.id.toast_text)).getText().toString();
    }

    /**
     * Polls up to 500 rounds of 10 ms simulated plus 10 ms real time, about 5 s each way, stopping
     * once done holds; the final assert fails the test if it never does.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Advancing the looper clock runs posted callbacks, while the real sleep lets
            // background download threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
