/*
 * A frame layout that switches between a location icon and a spinning loading indicator. It
 * inflates its child layout and finds three views: the icon, the spinner, and a background behind
 * the spinner. showProgress hides the icon, shows the spinner and its background, and starts a
 * repeating rotation animator. hideProgress reverses those steps and cancels the animator if it is
 * running.
 */
package com.zalmevex.chengduuniversity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmevex.chengduuniversity.R;

public class LocationButton extends FrameLayout {

    private View location;
    private View loading;
    private View loadBackgroud;

    ValueAnimator animator;

    public LocationButton(Context context) {
        super(context);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this method, so all three child views and the animator exist before
     * showProgress or hideProgress can run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.location_button_layout, this);
        location = findViewById(R.id.map_location);
        loading = findViewById(R.id.map_loading);
        loadBackgroud = findViewById(R.id.map_loading_bg);
        // ofInt produces Integer values, which is why the update listener casts getAnimatedValue
        // to Integer. Each frame sets the spinner's rotation to a value from 0 to 360 degrees.
        animator = ValueAnimator.ofInt(0, 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loading.setRotation((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(1000);
        // With INFINITE the animator repeats a full turn every 1000 ms. It stops only when cancel
        // is called in hideProgress or onDetachedFromWindow.
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void showProgress() {
        location.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
        loadBackgroud.setVisibility(VISIBLE);
        animator.start();
    }

    public void hideProgress() {
        location.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        loadBackgroud.setVisibility(GONE);
        // The isRunning guard lets hideProgress be called even when progress was never shown.
        if (animator.isRunning())
            animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A screen closed while the spinner runs stops it, so it holds the view no longer.
        animator.cancel();
    }


}
