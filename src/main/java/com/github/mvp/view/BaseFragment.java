/*
 * Builds a tab page's view the same way as BaseActivity, but without a toolbar. A frame holds the
 * inflated layout with the StatusController's views over it, and then initView and initData run in
 * that order. Each onCreateView call builds a new frame, controller and presenter. getContext and
 * getActivity come from Fragment, so the presenter's init receives the hosting activity's intent.
 */
package com.github.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mvp.mvpInterface.MvpInterface;
import com.github.mvp.presenter.Presenter;

/**
 * Base tab page: the layout from getLayout(), then initView(root) and initData(), which returns
 * the page's presenter (already initialised by its constructor).
 */
public abstract class BaseFragment extends Fragment implements MvpInterface.ViewInterface {
    protected Presenter presenter;
    protected Context mContext;
    private StatusController statusController;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract int getLayout();

    public abstract void initView(View mView);

    public abstract Presenter initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach, so it is already set when onCreateView runs.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // Not attached here, so its params resolve against the frame; the controller created next
        // adds its views after it, which places them on top.
        View mView = inflater.inflate(getLayout(), frame, false);
        frame.addView(mView);
        statusController = new StatusController(frame, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnErrorViewClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnReloadViewClick(v);
            }
        });
        initView(mView);
        // The returned presenter replaces any presenter from an earlier view of this page.
        presenter = initData();
        return frame;
    }

    /** The error view was tapped (and is hidden again). */
    public void OnErrorViewClick(View v) {
    }

    /** The reload view was tapped (and is hidden again). */
    public void OnReloadViewClick(View v) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public StatusController getStatusController() {
        return statusController;
    }
}
