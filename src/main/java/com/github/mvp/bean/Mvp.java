package com.github.mvp.bean;

/**
 * Holds the framework's configuration, set once by the application.
 */
public class Mvp {
    /**
     * Starts as an empty config, so getConfig is never null before init.
     */
    private static MvpConfig config = new MvpConfig();

    public static void init(MvpConfig mvpConfig) {
        config = mvpConfig;
    }

    public static MvpConfig getConfig() {
        return config;
    }
}
