package com.github.mvp.bean;

/**
 * The app's look for every screen of the framework: toolbar colour and activity theme.
 */
public class MvpConfig {
    /**
     * A colour resource id, not a colour; 0 keeps the theme's toolbar colour.
     */
    private int baseColor;
    /**
     * A theme resource id; 0 keeps the manifest theme.
     */
    private int mStyle;

    public int getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

    public int getmStyle() {
        return mStyle;
    }

    public void setmStyle(int mStyle) {
        this.mStyle = mStyle;
    }
}
