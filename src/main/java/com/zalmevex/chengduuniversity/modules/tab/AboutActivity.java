/*
 * Shows an about screen with a share button and an update button. initData creates the
 * AboutPresenter, which supplies the share text and receives update(). Sharing opens a ShareUI
 * window, and its three outcomes come back through PlatformActionListener as short toasts.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import android.view.View;

import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.about.presenter.AboutPresenter;
import com.zalmevex.chengduuniversity.modules.about.viewInterface.AboutInterface;
import com.zalmevex.shareui.ShareUI;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 关于我们：分享应用、检查更新
 */
public class AboutActivity extends BaseActivity implements AboutInterface.ViewInterface, View.OnClickListener, PlatformActionListener {

    private AboutPresenter presenter;

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(View mView) {
        setTitle("关于我们");
        mView.findViewById(R.id.about_share).setOnClickListener(this);
        mView.findViewById(R.id.about_update).setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new AboutPresenter(this);
        return presenter;
    }

    /**
     * Only the share button is tested; every other click, which from initView can only be the
     * update button, calls presenter.update().
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_share) {
            showShareWindows(v);
        } else {
            presenter.update();
        }
    }

    /**
     * Reads the share text from presenter, so it relies on initData having set presenter first.
     */
    @Override
    public void showShareWindows(View mView) {
        ShareUI shareUI = new ShareUI(this);
        shareUI.setShareText(presenter.getShareText());
        shareUI.setPlatformActionListener(this);
        shareUI.showShareWindows(mView);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        toast("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        toast("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast("取消分享");
    }

    /**
     * runOnUiThread shows the toast on the main thread whichever thread the share callback ran on;
     * text is final so the anonymous Runnable can capture it.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(getContext(), text);
            }
        });
    }
}
