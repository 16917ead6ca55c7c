/*
 * Posts a notification through NotificationUtils and reads it back from the shadow
 * NotificationManager. It checks the title, the text, the exact flags and the url extra in the
 * intent behind the content PendingIntent.
 */
package com.github.lorsavan.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationUtilsTest {

    @Test
    public void postsATappableNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("url", "http://maps.campus.example/n/1");
        NotificationUtils.showNotification(app, "通知公告", "明天停电", intent, android.R.drawable.ic_dialog_info, null);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted, the only one in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("通知公告", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天停电", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An exact match, so no flag besides auto-cancel may be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        // The shadow PendingIntent keeps the intent it was made from, so the url extra shows that
        // the given intent was wrapped.
        assertEquals("http://maps.campus.example/n/1",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
