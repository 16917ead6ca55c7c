package com.github.mvp.presenter;

import android.content.Intent;

import com.github.mvp.mvpInterface.MvpInterface;

/**
 * Base presenter: holds its view. init(Intent) runs once, from this constructor, with the intent of
 * the view's activity, so a view may use its presenter right after constructing it (in initData).
 * A subclass's fields set in init must therefore carry no initializer of their own.
 */
public abstract class Presenter<V extends MvpInterface.ViewInterface> {
    private V mView;

    public Presenter(V mView) {
        // Set before init runs, so init can already call getView.
        this.mView = mView;
        // A fragment not yet attached has no activity, so init then gets a null intent instead of
        // throwing.
        init(mView.getActivity() != null ? mView.getActivity().getIntent() : null);
    }

    public V getView() {
        return mView;
    }

    public abstract void init(Intent intent);
}
