/*
 * Shows short toasts built from custom layouts instead of the platform default. Plain messages use
 * normal_toast_layout at the default position. The success, error and warning variants share
 * toast_layout, centred on screen, and set a different drawable into its image view. Every path
 * ends by handing the finished Toast to ObservableToast, which shows it.
 */
package com.github.lorsavan.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.commons.R;

public class ToastUtil {
    public static void showShort(Context context, String info) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View mView = View.inflate(context, R.layout.normal_toast_layout, null);
        TextView toastText = (TextView) mView.findViewById(R.id.toast_text);
        toastText.setText(info);
        toast.setView(mView);
        ObservableToast(toast);
    }

    /**
     * Resolves the string resource through the given context and delegates to the String overload,
     * so both forms render identically.
     */
    public static void showShort(Context context, @StringRes int info) {
        showShort(context, context.getString(info));
    }

    public static void showShortTrue(Context context, String str) {
        showToastWithIco(context, str, R.drawable.true_taost_bg);
    }

    public static void showShortError(Context context, String str) {
        showToastWithIco(context, str, R.drawable.error_taost_bg);
    }

    public static void showShortWarn(Context context, String str) {
        showToastWithIco(context, str, R.drawable.warn_taost_bg);
    }

    /**
     * Gravity CENTER with zero offsets places the toast mid-screen. The inflated layout must
     * contain views with ids toast_text and toast_bg, otherwise findViewById returns null and the
     * calls below throw.
     */
    private static void showToastWithIco(@NonNull Context context, @NonNull String str, @DrawableRes @NonNull int bgRes) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View mView = View.inflate(context, R.layout.toast_layout, null);
        TextView text = (TextView) mView.findViewById(R.id.toast_text);
        ImageView toastImg = (ImageView) mView.findViewById(R.id.toast_bg);
        text.setText(str);
        toastImg.setImageResource(bgRes);
        toast.setView(mView);
        ObservableToast(toast);
    }

    /**
     * Single point through which every toast in this class is displayed.
     */
    private static void ObservableToast(final Toast toast) {
        toast.show();
    }
}
