/*
 * Adds two full-size text views, hidden at first, over a screen's frame and shows at most one of
 * them at a time, since each show method hides the other view first. A tap hides the tapped view
 * and then passes it to the screen's handler.
 */
package com.github.mvp.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The error and reload views laid over a screen's content; a tap hides the view and reports it.
 */
public class StatusController {
    private final TextView errorView;
    private final TextView reloadView;

    /**
     * Package-private, so only the base screens in this package can create one.
     */
    StatusController(FrameLayout frame, final View.OnClickListener onError, final View.OnClickListener onReload) {
        errorView = add(frame, "加载失败，点击重试", onError);
        reloadView = add(frame, "网络错误，点击重新加载", onReload);
    }

    private static TextView add(FrameLayout frame, String text, final View.OnClickListener listener) {
        TextView view = new TextView(frame.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.DKGRAY);
        view.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
        // Added last, so when visible it covers the content already in the frame.
        frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void showErrorView() {
        reloadView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showReloadView() {
        errorView.setVisibility(View.GONE);
        reloadView.setVisibility(View.VISIBLE);
    }
}
