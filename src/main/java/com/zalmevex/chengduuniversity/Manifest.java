/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.zalmevex.chengduuniversity;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalmevex.chengduuniversity.permission.JPUSH_MESSAGE";
    }
}
