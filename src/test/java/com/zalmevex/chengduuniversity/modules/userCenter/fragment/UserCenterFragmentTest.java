/*
 * Tests the user-center tab with a saved user. It checks the name, student number and department
 * lines, that each of the five entries opens its own screen, the user info screen, and logout.
 * openUserCenter saves credentials and a user record before setting up the activity the test uses,
 * then switches to the user tab.
 */
package com.zalmevex.chengduuniversity.modules.userCenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.activity.LoginActivity;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.activity.ChooseRoomActivity;
import com.zalmevex.chengduuniversity.modules.notification.activity.NotificationActivity;
import com.zalmevex.chengduuniversity.modules.tab.AboutActivity;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.chengduuniversity.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private MainTabAcitivity2 openUserCenter() {
        // This activity is built but never set up. It only supplies the application to save into,
        // so the data is present before the instance created below starts.
        MainTabAcitivity2 tabs = Robolectric.buildActivity(MainTabAcitivity2.class).get();
        UserUtils.saveUserCodePwd(tabs.getApplication(), "2026001", "123456");
        UserUtils.saveUserInfo(tabs.getApplication(), JSON.parseObject(
                "{\"status\":\"true\",\"xm\":\"张三\",\"xh\":\"2026001\",\"dwmc\":\"计算机学院\",\"bjmc\":\"软件1班\"}", UserInfoBean.class));
        tabs = Robolectric.setupActivity(MainTabAcitivity2.class);
        tabs.findViewById(R.id.tab_user).performClick();
        // Idling runs the work queued by the tab switch so the fragment's views exist before they
        // are read.
        shadowOf(tabs.getMainLooper()).idle();
        return tabs;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedUserAndEachEntryOpensItsScreen() {
        MainTabAcitivity2 tabs = openUserCenter();
        assertEquals("张三 | 学号:2026001", text(tabs, R.id.user_name_major));
        assertEquals("院系:计算机学院", text(tabs, R.id.user_code));
        // entries and screens are parallel arrays: the i-th click must start the i-th class. The
        // loop leaves intent holding the last one, the guide's, for the check below.
        int[] entries = {R.id.linear_user, R.id.dormitory, R.id.notice, R.id.about, R.id.guide};
        Class<?>[] screens = {UserInfoActivity.class, ChooseRoomActivity.class, NotificationActivity.class, AboutActivity.class, WebActivity.class};
        Intent intent = null;
        for (int i = 0; i < entries.length; i++) {
            tabs.findViewById(entries[i]).performClick();
            intent = shadowOf(tabs).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // the guide's web page carries its title
        assertEquals("迎新引导", Robolectric.buildActivity(WebActivity.class, intent).setup().get().getTitle().toString());
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        assertEquals("张三", text(info, R.id.name_location));
        assertEquals("2026001", text(info, R.id.stu_code));
        // The class name is shown with a leading space.
        assertEquals(" 软件1班", text(info, R.id.stu_classes));
    }

    @Test
    public void logoutClosesTheDialogClearsTheCredentialsAndOpensLogin() {
        MainTabAcitivity2 tabs = openUserCenter();
        tabs.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming closes the dialog.
        assertFalse(dialog.isShowing());
        // The concatenation is "" only when both saved values are empty strings. A null would turn
        // into "null".
        assertEquals("", UserUtils.getUserCode(tabs) + UserUtils.getUserPassword(tabs));
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
