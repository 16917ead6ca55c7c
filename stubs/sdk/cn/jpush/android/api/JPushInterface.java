/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
 * There is no push service here: init records that push is on, the lifecycle calls are no-ops.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debug;
    private static Context context;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void onResume(Context ctx) {
    }

    public static void onPause(Context ctx) {
    }
}
