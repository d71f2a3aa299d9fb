/*
 * Text view that always sets the sans-serif-light typeface in its inflation constructor, replacing
 * any typeface applied from XML attributes.
 */
package com.lornerex.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in Roboto Light, the system's sans-serif-light family.
 */
public class TvRobotoLight extends AppCompatTextView {

    public TvRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
