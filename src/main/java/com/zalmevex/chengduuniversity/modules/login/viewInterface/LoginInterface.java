/*
 * Login screen view contract: a success callback, plus an error report carrying a code and
 * message.
 */
package com.zalmevex.chengduuniversity.modules.login.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

public interface LoginInterface extends MvpInterface {

    interface ViewInterface extends MvpInterface.ViewInterface{
        public void loginSuccess();
        public void showError(String errorCode, String errorContent);
    }

}
