package com.att.cardadlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CustomFrameBottomView extends FrameLayout {
    public CustomFrameBottomView(Context context) {
        super(context);
    }

    public CustomFrameBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int dpToPx(int dp, Context context){
        // Multiplies before the integer division, so 240 dpi turns 36 dp into 54 px and 420 dpi
        // into 94 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
    /**
     * Sets the top margin to the banner height (width * 500 / 1024) minus 36 dp, and asks for a
     * new layout only when that margin changes.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int bannerHeight = (width * 500) / 1024;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int spacing = bannerHeight - dpToPx(36, getContext());
        if (params.topMargin != spacing) {
            params.setMargins(0, spacing, 0, 0);
            this.requestLayout();
        }
    }


}
