/*
 * A CheckBox that draws its box with one of two tinted drawables and swaps them each time the
 * checked state is set. Every constructor loads and tints both drawables, and the overridden
 * setChecked picks one before passing the state to the superclass.
 */
package com.lornerex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.lornerex.R;

public class ExtendCheckBox extends CheckBox {

    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;

    public ExtendCheckBox(Context context) {
        super(context);
        initDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables(context);
    }

    public final void initDrawables(Context context) {
        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checked);
        uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_uncheck);

        // SRC_ATOP keeps each icon's shape and alpha but replaces its colours with the tint.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.box_uncheck), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(checkedDrawable);
        // This runs after the superclass constructor, so a newly built box always ends up
        // unchecked, showing the unchecked drawable.
        setChecked(false);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }
        // The drawable is swapped before the superclass call. Taps reach this override through
        // toggle, so user clicks swap the drawable too.
        super.setChecked(checked);
    }
}
