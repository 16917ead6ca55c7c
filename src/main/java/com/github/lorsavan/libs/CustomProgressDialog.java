/*
 * Shows one modal loading dialog at a time, holding a LoadingView animation and an optional
 * message. createDialog builds and shows a new dialog, first cancelling any earlier one still
 * showing. disMissDialog stops the animation, closes the dialog and forgets it. The current dialog
 * lives in a static field, so both calls act on whichever dialog was created last.
 */
package com.github.lorsavan.libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zalmevex.commons.R;

public class CustomProgressDialog extends Dialog {

    private Context context = null;
    /**
     * The single dialog that createDialog fills and disMissDialog clears.
     */
    private static CustomProgressDialog customProgressDialog = null;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Drops both references so the activity passed to createDialog is no longer held after
     * dismissal.
     */
    public void setActivityNull(){
        context = null;
        customProgressDialog = null;
    }

    /**
     * It also cleans up a dialog the user has already closed with back: the animator is cancelled
     * and the static slot cleared, and only a showing dialog is dismissed.
     */
    public static void disMissDialog(){
        if (customProgressDialog != null) {
            LoadingView loadingView = (LoadingView) customProgressDialog.findViewById(R.id.loadingView);
            loadingView.cancel();
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog.setActivityNull();
        }
    }

    public static void createDialog(Activity context, String strMessage) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        } else  {
            // Cancelling removes the old window, which detaches its LoadingView and stops that
            // animator, so only the newest dialog stays on screen.
            if (customProgressDialog.isShowing()) {
                customProgressDialog.cancel();
            }
            customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        }
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setContentView(R.layout.loading_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // The layout must contain loadingView, because start is called on it unchecked;
        // tipTextView may be absent, and then the message is skipped.
        LoadingView loadingView = (LoadingView) customProgressDialog.findViewById(R.id.loadingView);
        TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tipTextView);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        loadingView.start();
        customProgressDialog.show();
    }
}
