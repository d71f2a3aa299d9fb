// Stand-in for the circularprogressbar library's CircleProgressbar: a ring, with an arc from the top for progress out of 100.
package com.jackandphantom.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {
    private final Paint background = ring(Color.LTGRAY), foreground = ring(0xFF2196F3);
    private final RectF oval = new RectF();
    private float progress;

    public CircleProgressbar(Context context) { super(context); }

    /**
     * Attributes such as colors and widths are not read, unlike the library's view.
     */
    public CircleProgressbar(Context context, AttributeSet attrs) { super(context, attrs); }

    private static Paint ring(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setColor(color);
        return paint;
    }

    public float getProgress() { return progress; }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBackgroundProgressWidth(int width) {
        background.setStrokeWidth(width);
        invalidate();
    }

    public void setForegroundProgressWidth(int width) {
        foreground.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(background.getStrokeWidth(), foreground.getStrokeWidth()) / 2;
        float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - inset;
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f, cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, background);
        canvas.drawArc(oval, -90, 360 * progress / 100, false, foreground);
    }
}
