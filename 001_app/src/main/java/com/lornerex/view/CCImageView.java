/*
 * An ImageView whose height is half its measured width, whatever height the parent asks for.
 */
package com.lornerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CCImageView extends ImageView {
    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division rounds down, so an odd width of 301 gives a height of 150.
        setMeasuredDimension(width, width / 2);
    }
}
