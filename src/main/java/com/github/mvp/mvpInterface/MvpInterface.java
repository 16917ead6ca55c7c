package com.github.mvp.mvpInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.github.mvp.view.StatusController;

/**
 * Contract of the MVP framework: each screen's interface extends this one, its view extends
 * ViewInterface.
 */
public interface MvpInterface {

    /**
     * What a presenter may use of its screen; BaseActivity and BaseFragment implement it.
     */
    interface ViewInterface {
        Context getContext();

        /**
         * Null for a fragment not yet attached; Presenter checks for that.
         */
        Activity getActivity();

        /** A handler on the main thread. */
        Handler getHandler();

        /** Shows the error or reload view over the screen's content. */
        StatusController getStatusController();
    }
}
