/*
 * Draws a ring of 12 leaf-shaped paths around the view's centre and fades them in turn to give a
 * spinning effect. A repeating animator counts an alpha from 0 to 255 each second. Every update
 * gives each leaf that value plus an offset by its index, wrapped back below 256, and then
 * redraws. The paths are built from the measured size on the first draw and reused afterwards. The
 * animator starts in the constructor and is cancelled on detach and restarted on attach.
 */
package com.github.lorsavan.libs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View implements ValueAnimator.AnimatorUpdateListener {

    //每条线条之间有一个渐变 根据总线条数比上255
    /**
     * 线条的个数
     */
    private int numbers = 12;
    /**
     * path 数组 ：每条叶子一个path
     */
    protected Path[] paths = new Path[numbers];
    /**
     * 动画刷新的过程中 每条叶子的透明度值
     */
    private int[] alphas = new int[numbers];
    /**
     * 叶子的长短 ：长--LONG ; 中--NORMAL ; 短--SHORT
     */
    public static final float LONG = 2.5f;
    public static final float NORMAL = 3.2f;
    public static final float SHORT = 3.8f;
    /**
     * Divisor of the height that sets where a leaf ends, so a larger value gives a shorter leaf:
     * at height 120, LONG reaches 48, NORMAL 37.5 and SHORT about 31.6.
     */
    public float pathLength = NORMAL;
    /**
     *  动画对象
     */
    private ValueAnimator animator;
    /**
     *  画笔对象
     */
    private Paint paint;
    /**
     *  画笔 颜色 白色
     */
    private int paintColor = Color.WHITE;

    /**
     * 本view 宽
     */
    protected int width;
    /**
     * 本view  高
     */
    protected int height;
    /**
     * 是否 测量和path完成
     */
    private boolean isInit = false;

    public LoadingView(Context context) {
        super(context);
        init();
    }
    public LoadingView(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public LoadingView(Context context,
                       AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * 初始化该view中的线条
     * 必须在测量和布局完成后执行
     */
    private void initPaths() {
        // Each leaf is traced at full size from the top-left corner: a top half-circle of diameter
        // height/10, a side line down to height/pathLength, a bottom half-circle, then back up. At
        // height 120 that is a 12-pixel-wide outline reaching down to y 37.5.
        for (int i = 0; i < numbers; i++) {
            Path path = new Path();
            path.moveTo(0, height / 10);
            //上半圆弧
            addTopArc(path);
            path.lineTo(height/10, height / pathLength);
            //下半圆弧
            addBottomArc(path);
            path.lineTo(0, height / 20);
            //缩小 0.5倍 平移到顶部正中 再以正中心为圆心旋转到各自的位置
            Matrix matrix = new Matrix();
            // Scale first, then translate, then rotate; the post calls apply in that order, so the
            // rotation turns the already placed leaf about the view centre.
            matrix.postScale(0.5f, 0.5f);
            // Moves the leaf near the top middle; at width and height 120 it goes to x 56, y 15,
            // using integer division.
            matrix.postTranslate(width / 2 - height / 30, height/8);
            // With 12 leaves each is turned 30 degrees further than the one before, e.g. leaf 3 by
            // 90 degrees.
            matrix.postRotate(360 / numbers * i, width / 2, height / 2);
            path.transform(matrix);
            paths[i] = path;
        }
    }

    /**
     * 初始化动画对象的属性 并启动动画
     */
    private void init() {
        // One pass from 0 to 255 lasts 1000 ms; a null interpolator makes the values advance
        // linearly.
        animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(1000);
        animator.setInterpolator(null);
        // The animation loops until cancel is called or the view leaves its window.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        //初始化
        for (int i = 0; i < numbers; i++) {
            alphas[i] = 255;
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        //如果尚未初始化 则初始化path 封闭区域
        if (!isInit) {
            // isInit is never reset, so size, pathLength or position changes after the first draw
            // do not rebuild the paths.
            initPaths();
            isInit = true;
        }
        //画 path 封闭区域  并 填充 paint属性
        for (int i = 0; i < paths.length; i++) {
            // One Paint is shared by all leaves, and getPaint sets its alpha just before each
            // draw.
            canvas.drawPath(paths[i], getPaint(alphas[i]));
        }
    }

    private Paint getPaint(int alpha) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            paint.setTextSize(20);
            paint.setColor(paintColor);
        }
        //设置alpha
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * 叶子顶部的半圆弧
     * @param path
     */
    private void addTopArc(Path path) {
        //这里的 半径肯定是一半
        RectF oval = new RectF(0,0,height/10,height/10);
        path.addArc(oval, 0, -180);
    }

    /**
     * 叶子底部的半圆弧
     * @param path
     */
    private void addBottomArc(Path path) {
        RectF oval = new RectF(0, height / pathLength - height / 20, height / 10, height / 20 + height / pathLength);
        path.addArc(oval, 0, 180);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        //为每条叶子 设置alpha
        for (int i = 0; i < alphas.length; i++) {
            // The offset is i/12 of 255, wrapped above 255; e.g. at alpha 200, leaf 6 gets 200 +
            // 127 = 327, stored as 72.
            int setAlpha = alpha + (int) (((float) i / numbers) * 255);
            if (setAlpha > 255) {
                alphas[i] = setAlpha - 255;
            } else {
                alphas[i] = setAlpha;
            }
        }
        //重画
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //重新显示时 继续动画
        if (!animator.isStarted()) {
            // Restarts only an animator that was cancelled on detach, so a running one is not
            // restarted from 0.
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //离开窗口时 停止动画 不再持有本view
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * 设置线条颜色
     * （注意，颜色值要给到color的一个int值）
     */
    public void setPaintColor(int paintColor) {
        // Before the first draw creates the paint, the colour is stored and applied on creation;
        // afterwards it goes straight to the shared paint.
        if (paint == null) {
            this.paintColor = paintColor;
        } else {
            paint.setColor(paintColor);
        }
    }

    public float getPathLength() {
        return pathLength;
    }

    /**
     * 设置Path长度
     * @param pathLength
     */
    public void setPathLength(float pathLength) {
        // Takes effect only when set before the first draw, since the paths are built once.
        this.pathLength = pathLength;
    }
}
