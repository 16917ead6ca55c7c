/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
 * There is no push service here: every call is a no-op.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context ctx) {
    }

    public static void onResume(Context ctx) {
    }

    public static void onPause(Context ctx) {
    }
}
