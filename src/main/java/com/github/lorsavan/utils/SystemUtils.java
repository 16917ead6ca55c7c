package com.github.lorsavan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class SystemUtils {
    /** The app's versionCode from its manifest, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is below any real versionCode, so comparisons treat an unreadable version as the
            // oldest.
            return 0;
        }
    }
}
