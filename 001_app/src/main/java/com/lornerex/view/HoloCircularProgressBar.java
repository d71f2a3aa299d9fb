/*
 * Every setter stores its value and calls invalidate, and onDraw recomputes the ring from the
 * current size each frame, so no layout callback is needed. One Paint is reused for all three
 * shapes, which is why onDraw sets style and colour again before each one.
 */
package com.lornerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc grows clockwise from the top with progress (0 to 1, where 1 is a full ring),
 * over a background ring, with a small marker dot at markerProgress.
 */
public class HoloCircularProgressBar extends View {
    public float progress;
    public float markerProgress;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ring = new RectF();
    public int progressColor = Color.WHITE;
    public int progressBackgroundColor = Color.GRAY;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: a 200x300 view gives stroke 10, radius 90 and centre (100, 150). Leaving a full
        // stroke of margin fits both the half-stroke ring edge and the marker dot, whose radius is
        // one stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressBackgroundColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(progressColor);
        // 0 degrees points right, so -90 starts at the top. Example: progress 0.25 sweeps 90
        // degrees, to the right-hand side.
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
        // Same offset as the arc. Example: markerProgress 0.5 gives 90 degrees, the bottom of the
        // ring.
        double angle = Math.toRadians(360 * markerProgress - 90);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), stroke, paint);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
        invalidate();
    }
}
