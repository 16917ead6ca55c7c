/*
 * Presenter for the about screen. update() builds an UpdateUtil from the view's activity, handler,
 * an update URL made from the baseUrl resource, and the current version code, registers this
 * presenter as its listener, and starts it. Through those callbacks, onStartRequest shows a
 * progress dialog, onEndRequest dismisses it, and onError shows a toast; onSuccess and onProgress
 * do nothing. getShareText returns a new default ShareText on each call.
 */
package com.zalmevex.chengduuniversity.modules.about.presenter;

import android.content.Intent;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.SystemUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.about.viewInterface.AboutInterface;
import com.zalmevex.shareui.ShareText;
import com.zalmevex.update.UpdateListener;
import com.zalmevex.update.UpdateUtil;
import com.zalmevex.update.UpdateUtilBuilder;

public class AboutPresenter extends Presenter<AboutInterface.ViewInterface> implements UpdateListener {
    public AboutPresenter(AboutInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
    }

    public ShareText getShareText() {
        return new ShareText();
    }

    public void update() {
        // The update URL is the baseUrl resource followed by a fixed endpoint path, and the
        // installed version code is passed in as the now-version.
        UpdateUtil updateUtil = new UpdateUtilBuilder(getView().getActivity()).setUpdateListener(this).setHandler(getView().getHandler()).setURL(getView().getContext().getString(R.string.baseUrl) + "mobile/appVersionInterface_update").setNowVersion(SystemUtils.getVersionCode(getView().getContext())).build();
        updateUtil.start();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        ToastUtil.showShort(getView().getContext(), "检查更新失败");
    }

    @Override
    public void onProgress(long progress, long max) {
    }

    @Override
    public void onStartRequest() {
        // The dialog is shown through a static helper, so it is closed only when onEndRequest
        // calls the matching static dismiss.
        CustomProgressDialog.createDialog(getView().getActivity(), "正在检查更新");
    }

    @Override
    public void onEndRequest() {
        CustomProgressDialog.disMissDialog();
    }
}
