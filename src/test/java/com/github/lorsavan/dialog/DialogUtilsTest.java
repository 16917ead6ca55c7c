/*
 * Opens two dialogs from one activity and clicks each one's cancel button, the newer first. Both
 * must end up closed, so each button has to dismiss its own dialog rather than the latest one
 * shown.
 */
package com.github.lorsavan.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.zalmevex.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @Test
    public void eachCancelButtonClosesItsOwnDialog() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View.OnClickListener ok = v -> { };
        DialogUtils.showDialog(activity, "加载失败,请重试?", ok);
        // Taken straight after each show so that each dialog has its own reference.
        Dialog older = ShadowDialog.getLatestDialog();
        DialogUtils.showDialog(activity, "网络错误，是否重试？", ok);
        Dialog newer = ShadowDialog.getLatestDialog();

        // Clicking the newer one first means the older one's button works after another dialog has
        // been closed.
        newer.findViewById(R.id.dialog_cannel).performClick();
        older.findViewById(R.id.dialog_cannel).performClick();
        assertFalse(newer.isShowing());
        assertFalse(older.isShowing());
    }
}
