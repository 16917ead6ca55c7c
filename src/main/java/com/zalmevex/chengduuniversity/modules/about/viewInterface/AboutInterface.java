/*
 * MVP contract for the about screen, whose view adds one operation: showing a share window for a
 * given view.
 */
package com.zalmevex.chengduuniversity.modules.about.viewInterface;

import android.view.View;

import com.github.mvp.mvpInterface.MvpInterface;

public interface AboutInterface extends MvpInterface {

  interface ViewInterface extends MvpInterface.ViewInterface {

    /**
     * 显示分享界面
     * @param mView
     */
    void showShareWindows(View mView);
  }

}
