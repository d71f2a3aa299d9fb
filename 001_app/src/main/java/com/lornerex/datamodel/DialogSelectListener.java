/*
 * A single-method callback, so callers can pass a lambda.
 */
package com.lornerex.datamodel;

/**
 * Called with the position picked in a grid or list picker dialog.
 */
public interface DialogSelectListener {
    void onSelected(int position);
}
