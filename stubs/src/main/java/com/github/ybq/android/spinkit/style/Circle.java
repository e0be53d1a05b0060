/*
 * Stand-in for SpinKit's Circle, which no registry serves: an arc that an indeterminate
 * ProgressBar turns through the level.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Circle extends Drawable {
    private static final int MAX_LEVEL = 10000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setColor(0xFF1E88E5);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        bounds.inset(8, 8);
        // Draws a single arc positioned by the drawable level, unlike SpinKit's Circle, which runs
        // its own animation.
        canvas.drawArc(bounds, 360f * getLevel() / MAX_LEVEL, 270, false, mPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
