package com.zalmevex.shareui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUITest {

    @Test
    public void aPlatformShareFromThePopupCompletesToTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final Map<String, Object> done = new HashMap<>();
        ShareText text = new ShareText();
        text.setShareText("校园地图");
        text.setShareTitleUrl("http://maps.campus.example/");
        ShareUI shareUI = new ShareUI(activity);
        shareUI.setShareText(text);
        shareUI.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                done.put(platform.getName(), res.get("text"));
            }
            public void onError(Platform platform, int action, Throwable throwable) { }
            public void onCancel(Platform platform, int action) { }
        });

        shareUI.showShareWindows(activity.getWindow().getDecorView());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.shortmessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a text message carries the link after the text
        assertEquals("校园地图 http://maps.campus.example/", done.get("ShortMessage"));
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
