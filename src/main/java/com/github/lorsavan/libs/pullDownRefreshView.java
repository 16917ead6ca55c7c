/*
 * ListView that tracks where scrolling stopped and pulls its content down with a damped drag when
 * at the top. The scroll listener sets the status to TOP, BOTTOM or NORMAL each time scrolling
 * comes to rest and shows a toast at either end. The touch listener uses that status: a downward
 * move while at the top shifts the content by a third of the drag, or 1/SlideLevel of it, and
 * consumes the event. Releasing after a pull animates the content back over 500 ms.
 */
package com.github.lorsavan.libs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.github.lorsavan.utils.ToastUtil;

/**
 * 下拉刷新效果
 * 滑动到top 或者到bottom的监听
 */
public class pullDownRefreshView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {

    /** 三种滑动到边界的状态 */
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int NORMAL = 3;

    /** 当前状态值 默认在顶部*/
    private int status = TOP;

    /** 按下时的位置*/
    private int FirstTimeDistance = 0;
    /** 滑动 滑动效果位移距离*/
    private int LastTimeDistance = 0;
    /** 滑动 弹性效果比例 滑动 distance = distance/level*/
    private int SlideLevel = 3;

    public pullDownRefreshView(Context context) {
        super(context);
        init();
    }

    public pullDownRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public pullDownRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnScrollListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bottom is checked first, so when every item fits on screen the status becomes BOTTOM
        // rather than TOP, and pulling stays off.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (this.getLastVisiblePosition() == (this.getCount() - 1)) {
                //滚动到底部
                ToastUtil.showShort(getContext(), "滑动到底部");
                status = BOTTOM;
            } else if (this.getFirstVisiblePosition() == 0) {
                //滚动到顶部
                ToastUtil.showShort(getContext(), "滑动到顶部");
                status = TOP;
            } else{
                status = NORMAL;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y = 0;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                FirstTimeDistance = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                if (LastTimeDistance > 0){
                    SlideUp();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                y = (int) event.getY();
                Log.i("MotionEventY" , y + "px");
                // Only a downward drag at the top pulls; e.g. pressing at y 100 and moving to 190
                // scrolls to -90/3 = -30, showing the content 30 pixels lower, and records 190/3 =
                // 63.
                if(status == TOP && FirstTimeDistance - y < 0){
                    this.scrollTo(0, (FirstTimeDistance - y)/SlideLevel );
                    LastTimeDistance = (y/SlideLevel);
                    return true;
                }
        }

        return false;
    }

    public int getSlideLevel() {
        return SlideLevel;
    }

    public void setSlideLevel(int slideLevel) {
        // Zero or negative values are ignored, which keeps the divisions in onTouch and SlideUp
        // from dividing by zero.
        if ( slideLevel > 0 ){
            SlideLevel = slideLevel;
        }
    }

    /**
     * 动画实现 滑回原位的效果 根据记录的距离和第一次按下的距离/level 得到这次滑动距离
     */
    private void SlideUp() {
        // Starts from the recorded move position minus the press position, each divided by the
        // level; for the drag above, 63 - 100/3 = 30 is animated to 0, scrolling from -30 back to
        // 0.
        ValueAnimator animator = ValueAnimator.ofInt(LastTimeDistance - FirstTimeDistance/SlideLevel , 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullDownRefreshView.this.scrollTo(0 , -((Integer)animation.getAnimatedValue()));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset only when the animation ends, so a release without a pull does not start
                // another slide.
                LastTimeDistance = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }
}
