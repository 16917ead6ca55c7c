/*
 * Declares the view callbacks of the start screen: an error with code and message, login success
 * and success.
 */
package com.zalmevex.chengduuniversity.modules.start.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

public interface StartInterface extends MvpInterface {

    interface ViewInterface extends MvpInterface.ViewInterface {
        public void showError(String code, String msg);
        public void loginSuccess();
        public void Success();
    }

}
