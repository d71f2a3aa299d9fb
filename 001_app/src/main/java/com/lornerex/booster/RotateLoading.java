/*
 * Draws a spinning loading indicator made of two arcs that sit opposite each other. Both arcs
 * rotate 10 degrees per frame while their sweep grows to 160 degrees and shrinks back to 10. A
 * grey copy of the pair is drawn first at a shifted position as a shadow. The constructors read
 * the color, stroke width and shadow offset, build the paint and start loading, which scales the
 * view in from zero. onSizeChanged sets the arc bounds and resets the sweep, and onDraw advances
 * the state and invalidates itself to request the next frame.
 */
package com.lornerex.booster;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lornerex.R;

public class RotateLoading extends View {

    public Paint paint;

    public int color ;
    public int strokeWidth ;
    public int offset ;

    public int startAngle = 10 ;
    public float sweepAngle ;
    public RectF shadowRect;
    public RectF arcRect;
    /**
     * Starts 180 degrees ahead of startAngle and moves by the same step with the same wrap, so the
     * two arcs stay opposite.
     */
    public int secondArcStart = 180 + startAngle;

    /**
     * True while the sweep is widening, false while it narrows; onDraw flips it at 160 and 10
     * degrees.
     */
    public boolean growing = true ;

    /**
     * onDraw draws nothing until this is set, which startLoading does from the constructor.
     */
    public boolean started = false ;

    public RotateLoading(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * For example, 4 dp at density 2.0 gives 8 px. The cast truncates fractions.
     */
    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Defaults are a 4 dp stroke and no offset. The offset is taken as a raw int and not converted
     * from dp. Loading starts from the constructor.
     */
    public final void initAttributes(Context context, AttributeSet attributeSet) {

        color = 0xaaa5b2b9 ;
        strokeWidth = dpToPx(context, 4);
        offset = dpToPx(getContext(), 0);

        if (attributeSet != null) {
            TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.RotateLoading);

            color = attr.getColor(R.styleable.RotateLoading_loading_color, 0xaaa5b2b9);
            strokeWidth = attr.getDimensionPixelSize(R.styleable.RotateLoading_loading_width, dpToPx(context, 4));
            offset = attr.getInt(R.styleable.RotateLoading_shadow_position, 0);

            attr.recycle();
        }



        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        startLoading();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started){
            return;
        }

        // The shifted pair is always drawn in fixed grey. The color is switched back to the
        // configured one before the main pair is drawn.
        paint.setColor(0xaaa5b2b9);

        canvas.drawArc(shadowRect, startAngle, sweepAngle, false, this.paint);
        canvas.drawArc(shadowRect, secondArcStart, sweepAngle, false, this.paint);


        paint.setColor(color);

        canvas.drawArc(arcRect, startAngle, sweepAngle, false, this.paint);
        canvas.drawArc(arcRect, secondArcStart, sweepAngle, false, this.paint);


        // Both angles wrap only once they pass 360. For example, startAngle goes 350, 360, then
        // 370 becomes 10, while secondArcStart goes 170, 180, 190, keeping the 180 degree gap.
        startAngle += 10 ;
        secondArcStart += 10 ;

        if (startAngle > 360) {
            startAngle -= 360;
        }

        if (secondArcStart > 360) {
            secondArcStart -= 360;
        }

        // The sweep grows by 2.5 and shrinks by 5 per frame, so from 10 it takes 60 frames to
        // reach 160 and 30 frames to return. These steps land exactly on 160 and 10, which the
        // equality check below depends on.
        if (growing) {
            if (sweepAngle < 160) {
                sweepAngle += 2.5;
                invalidate();

            }
        } else {
            if (sweepAngle > 10) {
                sweepAngle -= 5;
                invalidate();
            }
        }

        // Flipping at either bound and invalidating keeps the redraw loop running even on the
        // frame where neither branch above moved the sweep.
        if (sweepAngle == 160 || sweepAngle == 10) {
            growing = !growing;
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.sweepAngle = 10;

        // Insets the arcs by twice the stroke width on every side; for example, w = h = 100 with
        // an 8 px stroke gives bounds from 16 to 84.
        this.arcRect = new RectF(strokeWidth * 2, strokeWidth * 2, w - strokeWidth * 2, h - strokeWidth * 2);
        // The shadow bounds equal the arc bounds shifted right and down by offset pixels; an
        // offset of 0 puts the shadow directly under the main arcs.
        this.shadowRect = new RectF(strokeWidth * 2 + offset, strokeWidth * 2 + offset, w - strokeWidth * 2 + offset, h - strokeWidth * 2 + offset);

    }


    /**
     * Grows the view from zero to full size on both axes together over 300 ms at a constant rate.
     */
    public final void startScaleAnimation(){
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        scaleYAnimator.setDuration(300);
        scaleYAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();


    }


    /**
     * Scales the view in and enables drawing; the invalidate triggers the first onDraw, which then
     * keeps requesting frames itself.
     */
    public void startLoading() {
        startScaleAnimation();
        this.started = true;
        this.invalidate();
    }


}
