package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {
    /**
     * Height is width * 500 / 1024 with integer division, the width being the spec's size. A
     * width of 720 gives 351.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (width * 500) / 1024;
        setMeasuredDimension(width, height);
    }

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
