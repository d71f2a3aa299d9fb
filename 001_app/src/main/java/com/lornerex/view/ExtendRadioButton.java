/*
 * A RadioButton that swaps between two drawables on every checked-state change. Both drawables are
 * tinted with the same colour, so only the icon shape marks the state. Every constructor loads the
 * drawables, and the overridden setChecked chooses one before passing the state to the superclass.
 */
package com.lornerex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.lornerex.R;

public class ExtendRadioButton extends RadioButton {

    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;

    public ExtendRadioButton(Context context) {
        super(context);
        initDrawables(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables(context);
    }

    public final void initDrawables(Context context) {
        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_radio_checked);
        uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_radio_uncheck);

        checkedDrawable.setColorFilter(getResources().getColor(R.color.textBigColor), PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP recolours each icon while keeping its alpha shape; with one shared colour,
        // checked and unchecked differ only by the icon.
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.textBigColor), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(checkedDrawable);
        // This runs after the superclass constructor, so every new button starts unchecked with
        // the unchecked drawable.
        setChecked(false);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }
        // A RadioGroup unchecks its other buttons by calling setChecked(false), so those buttons
        // also switch back to the unchecked drawable.
        super.setChecked(checked);
    }
}
