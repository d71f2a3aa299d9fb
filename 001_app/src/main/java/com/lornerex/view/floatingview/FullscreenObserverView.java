/*
 * Builds the layout parameters for a one-pixel-wide, full-height overlay window and turns system
 * UI visibility changes into a fullscreen flag for the listener. The caller adds this view to the
 * WindowManager with getWindowLayoutParams. After that, every visibility change becomes one
 * onFullscreenChanged call.
 */
package com.lornerex.view.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.floating.callback.FullscreenListener;
import app.utils.SystemUtils;

/**
 * Invisible, untouchable one-pixel-wide window that reports when the system bars are hidden for
 * another app's fullscreen mode, and when they come back.
 */
public class FullscreenObserverView extends View implements View.OnSystemUiVisibilityChangeListener {

    public final FullscreenListener listener;
    public final WindowManager.LayoutParams params;

    public FullscreenObserverView(Context context, FullscreenListener listener) {
        super(context);
        this.listener = listener;
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older releases
        // take TYPE_PHONE. The window is neither focusable nor touchable, so keys and touches pass
        // through to whatever is below.
        params = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT,
                SystemUtils.isAtLeastOreo() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        setOnSystemUiVisibilityChangeListener(this);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // True while the fullscreen bit is set in the new visibility, and false as soon as it
        // clears.
        listener.onFullscreenChanged((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
