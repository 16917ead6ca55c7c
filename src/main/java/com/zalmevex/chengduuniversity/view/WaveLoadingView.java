/*
 * Draws a pale disc, then the same disc in blue clipped to its lower part to show a fill level,
 * then the percentage centred on top; setPercent clamps its value to 0–100 and redraws.
 */
package com.zalmevex.chengduuniversity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A loading circle filled from below up to the percentage, with the percentage written in it. */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(0xffdde8f5);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.save();
        // The clip's top edge rises from the circle's bottom by the diameter times the fraction:
        // with r = 50, cy = 50 and 40%, top = 50 + 50 − 40 = 60, so the lowest 40 px of the disc
        // are blue.
        canvas.clipRect(0, cy + r - 2 * r * percent / 100f, getWidth(), getHeight());
        paint.setColor(0xff3f8fe0);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.restore();
        paint.setColor(0xff1a1a1a);
        paint.setTextSize(r / 2);
        String text = percent + "%";
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
