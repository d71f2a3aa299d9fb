/*
 * Square image view: it measures through the superclass first, then sets its height to the
 * resulting width, so a width of 300 px gives 300 x 300.
 */
package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageViewBig extends AppCompatImageView {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    public BannerImageViewBig(Context context) {
        super(context);
    }

    public BannerImageViewBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
