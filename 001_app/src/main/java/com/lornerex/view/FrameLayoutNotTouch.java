/*
 * A FrameLayout that consumes every touch reaching its own onTouchEvent, so those touches stop
 * here.
 */
package com.lornerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameLayoutNotTouch extends FrameLayout {

    public FrameLayoutNotTouch(Context context) {
        super(context);
    }

    public FrameLayoutNotTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutNotTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture from its down event onward, while child views still
        // get touches first through normal dispatch.
        return true;
    }
}
