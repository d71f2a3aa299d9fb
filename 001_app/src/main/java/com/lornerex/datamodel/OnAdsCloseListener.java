/*
 * A single-method callback, so callers can pass the next step as a lambda.
 */
package com.lornerex.datamodel;

/**
 * Called once an interstitial is closed, or right away when none is shown.
 */
public interface OnAdsCloseListener {
    void onClose();
}
