package com.github.lorsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmevex.commons.R;

/**
 * dialog 主要是解决自定义的dialog
 */
public class DialogUtils {
    /**
     * One static slot means a second showDialog overwrites the first, and the earlier dialog can
     * then be closed only by its own cancel button, not through dismissDialog.
     */
    static Dialog dialog;

    public static void showDialog(final Activity activity, String messageText, View.OnClickListener okBtnClickListener) {
        showDialog(activity, messageText, okBtnClickListener, DialogFeature.not_Cancelable, DialogFeature.not_finish_Activity);
    }

    /**
     * @param activity              Activity
     * @param messageText           显示的内容
     * @param okBtnClickListener    ok 点击监听
     * @param dialogFeatures  对话框特征
     */
    public static void showDialog(final Activity activity, String messageText, View.OnClickListener okBtnClickListener, DialogFeature... dialogFeatures) {

        boolean isCancelable = false;
        boolean isFinishActivity = false;
        // Features apply in order, so when two of them conflict the last one given wins.
        for (DialogFeature dialogFeature : dialogFeatures) {
            if (dialogFeature == DialogFeature.can_Cancelable) {
                isCancelable = true;
            }
            if (dialogFeature == DialogFeature.not_Cancelable) {
                isCancelable = false;
            }
            if (dialogFeature == DialogFeature.finish_Activity) {
                isFinishActivity = true;
            }
            if (dialogFeature == DialogFeature.not_finish_Activity) {
                isFinishActivity = false;
            }
        }

        dialog = new Dialog(activity, R.style.dialog);
        final Dialog ownDialog = dialog;
        dialog.setCancelable(isCancelable);
        // The view is inflated from the application context, not the activity, so the activity
        // theme is not applied to it.
        View mView = View.inflate(activity.getApplication(), R.layout.dialog_normal, null);
        TextView message = (TextView) mView.findViewById(R.id.dialog_message);
        TextView ok = (TextView) mView.findViewById(R.id.dialog_ok);
        TextView cannel = (TextView) mView.findViewById(R.id.dialog_cannel);
        message.setText(messageText);
        // The ok listener gets no dismiss of its own, so the caller has to close the dialog, for
        // example through dismissDialog.
        ok.setOnClickListener(okBtnClickListener);
        final boolean finalIsFinishActivity = isFinishActivity;
        cannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This closes the dialog this button belongs to; the static field is cleared
                    // only while it still holds that dialog, so a newer one stays reachable.
                    ownDialog.dismiss();
                    if (dialog == ownDialog) {
                        dialog = null;
                    }
                    if (finalIsFinishActivity) {
                        activity.finish();
                    }
                }
        });
        dialog.setContentView(mView);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
