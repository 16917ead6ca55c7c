package com.zalmevex.chengduuniversity.modules.navigation.widget;

/**
 * 显示与隐藏动作
 *
 */
public interface ShowAndHide {

    /**
     * 显示的动作逻辑
     */
    void ShowExec();

    /**
     * 隐藏动作
     */
    void HideExec();

}
