/*
 * Builds each screen in code: a vertical layout with a toolbar on top and a frame below that fills
 * the rest. The frame holds the subclass's layout, with the StatusController's error and reload
 * views laid over it. onCreate then calls initView with the inflated layout, and only after that
 * initData, so the presenter's constructor, which runs init, can already use the views. The
 * toolbar's back arrow is shown unless the activity is its task's root, and tapping it finishes
 * the activity.
 */
package com.github.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.mvp.bean.Mvp;
import com.github.mvp.mvpInterface.MvpInterface;
import com.github.mvp.presenter.Presenter;

/**
 * Base screen: a toolbar over the layout from getLayout(), then initView(root) and initData(),
 * which returns the screen's presenter (already initialised by its constructor).
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpInterface.ViewInterface {
    protected Presenter presenter;
    private Toolbar toolbar;
    private StatusController statusController;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract int getLayout();

    public abstract void initView(View mView);

    public abstract Presenter initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme must be set before super.onCreate to affect the views built below; 0 means no
        // theme was configured.
        if (Mvp.getConfig().getmStyle() != 0) {
            setTheme(Mvp.getConfig().getmStyle());
        }
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        if (Mvp.getConfig().getBaseColor() != 0) {
            // baseColor holds a colour resource id rather than a colour value, and is resolved to
            // a colour here.
            toolbar.setBackgroundColor(getResources().getColor(Mvp.getConfig().getBaseColor()));
        }
        toolbar.setTitleTextColor(Color.WHITE);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(this);
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Inflated with the frame as parent but not attached, so the layout's own params resolve
        // as FrameLayout params before addView.
        View mView = getLayoutInflater().inflate(getLayout(), frame, false);
        frame.addView(mView);
        // Created after the content is added, so its views sit above the content in the frame.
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
        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
        // Set after setSupportActionBar, which installs its own navigation listener, so this
        // listener is the one that stays.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView(mView);
        presenter = initData();
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolBarTitleColor(int colorRes) {
        toolbar.setTitleTextColor(getResources().getColor(colorRes));
    }

    /** The error view was tapped (and is hidden again). */
    public void OnErrorViewClick(View v) {
    }

    /** The reload view was tapped (and is hidden again). */
    public void OnReloadViewClick(View v) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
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
