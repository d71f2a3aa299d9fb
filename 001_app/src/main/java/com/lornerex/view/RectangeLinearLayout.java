/*
 * A LinearLayout whose height is set from its measured width at a 44:24 ratio.
 */
package com.lornerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RectangeLinearLayout extends LinearLayout {

    public RectangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangeLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Example: a width of 240 gives 240 * 44 / 24 = 440. The children keep the sizes from the
        // first measure pass.
        setMeasuredDimension(width, width * 44 / 24);
    }
}
