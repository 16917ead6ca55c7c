/*
 * Tests the About screen's share popup and update check against the stub server. The first test
 * shares to one platform. It then follows an offered newer version through the dialog to an
 * install intent and compares the downloaded file byte for byte with the server's copy. The second
 * test first raises the installed version code so the check reports the app as current. It then
 * stops the server so the same check reports failure. The server is stopped after every test.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import static com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.stub.server.CampusServer;
import com.zalmevex.update.UpdateUtilTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    /**
     * True only when a toast exists and the toast_text view in its custom layout shows exactly the
     * given text. The null check comes first because no toast may have been shown yet.
     */
    private static boolean toastSays(String text) {
        return ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void sharesToAPlatformAndDownloadsANewerVersion() throws Exception {
        CampusServer.start();
        UpdateUtilTest.forgetFileProviderFolders();
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.about_share).performClick();
        // The share panel is a PopupWindow, so it is found through the application shadow rather
        // than the activity's view tree.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.wechat).performClick();
        waitUntil(() -> toastSays("分享成功"));
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.about_update).performClick();
        // The dialog's versionName view only exists once the version check reply has arrived, so
        // poll for it before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.versionName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.versionName)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity on the next line can
        // still take it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is found in the first external files directory under the last path
        // segment of the install URI. Its bytes must equal the server's campusmap-1.1.apk.
        assertArrayEquals(Files.readAllBytes(new File(CampusServer.DATA, "files/apk/campusmap-1.1.apk").toPath()),
                Files.readAllBytes(new File(ContextCompat.getExternalFilesDirs(activity, null)[0], install.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void saysLatestWhenNothingNewerAndFailedWithNoServer() throws Exception {
        CampusServer.start();
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // Raising the installed version code to 2 leaves the server with nothing newer to offer,
        // so the check answers with the "latest version" toast.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        activity.findViewById(R.id.about_update).performClick();
        waitUntil(() -> toastSays("当前版本为最新"));
        // With the server stopped the second check cannot get a reply, which produces the failure
        // toast.
        CampusServer.stop();
        activity.findViewById(R.id.about_update).performClick();
        waitUntil(() -> toastSays("检查更新失败"));
    }
}
