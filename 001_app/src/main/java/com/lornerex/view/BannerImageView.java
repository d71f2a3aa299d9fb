/*
 * An ImageView whose height follows its measured width at a 500:1024 ratio.
 */
package com.lornerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BannerImageView extends ImageView {
    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The multiplication comes first, so a 1080-pixel width gives 1080 * 500 / 1024 = 527
        // after truncation. The height spec is ignored.
        setMeasuredDimension(width, width * 500 / 1024);
    }
}
