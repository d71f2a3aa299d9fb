/*
 * The constructor prepares overlay LayoutParams that the owner uses to add the view.
 * dispatchTouchEvent then moves the window by changing params.x and params.y and calling
 * updateViewLayout. downX/downY and startX/startY record the finger and window position at
 * ACTION_DOWN, and dragging decides, for each touch, whether events still reach the children.
 * popup is kept only so hide can dismiss it.
 */
package com.lornerex.view.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.menu.QuickMenuDialog;
import app.utils.SystemUtils;

/**
 * Overlay view that the user drags around the screen. A touch that moves less than the touch slop
 * stays a click or long press for the view and its children; once it moves farther, it drags the
 * window and, on release, the view settles at the nearest side edge (move direction 0).
 */
public class FloatingView extends FrameLayout {

    public interface LongPressListener {
        void onLongPress(FloatingView view);
    }

    public WindowManager windowManager;
    public WindowManager.LayoutParams params;
    public QuickMenuDialog popup;
    public int touchSlop;
    public float downX;
    public float downY;
    public int startX;
    public int startY;
    public boolean dragging;
    public int moveDirection;
    /**
     * The configured opacity, applied again whenever the view is added to the window.
     */
    public float alphaValue = 1.0f;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Overlay type from Oreo on, the older phone type before. Not focusable, so keys and input
        // go to the app underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, SystemUtils.isAtLeastOreo() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // With this gravity x counts from the left edge and y is an offset from the vertical
        // centre.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return params;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Offsets from the last ACTION_DOWN; on ACTION_DOWN itself they are stale and not used.
        int dx = (int) (event.getRawX() - downX);
        int dy = (int) (event.getRawY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is compared with |dx| + |dy|. Example: slop 24 with dx 15 and dy -12
                // gives 27, which starts a drag.
                if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                    // The pending click or long press is cancelled once the touch becomes a drag.
                    dragging = true;
                    // The same event object is relabelled and sent to the children once, so they
                    // drop their pressed state and pending clicks.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                }
                if (dragging) {
                    // The window follows the finger's offset from where the touch began.
                    params.x = startX + dx;
                    params.y = startY + dy;
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && moveDirection == 0) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Snaps by the view's centre. Example: screen 1080, view 150 wide, x 400 gives
                    // a centre of 475, under 540, so x becomes 0; x 600 gives 675, so x becomes
                    // 930.
                    params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    windowManager.updateViewLayout(this, params);
                }
                break;
        }
        // While dragging, events including ACTION_UP are consumed here, so no click fires.
        // dragging stays true after the release until the next ACTION_DOWN.
        return dragging || super.dispatchTouchEvent(event);
    }

    public void setOnLongPressListener(final LongPressListener listener) {
        setOnLongClickListener(v -> {
            listener.onLongPress(FloatingView.this);
            return true;
        });
    }

    /**
     * size is in dp. Applied at once when the view is in the window.
     */
    public void updateSizeAndAlpha(int size, float alpha) {
        // Square size in pixels. Example: 50 dp at density 3 gives 150 by 150.
        params.width = params.height = (int) (size * getResources().getDisplayMetrics().density);
        alphaValue = alpha;
        setAlpha(alpha);
        // updateViewLayout needs the view to be in the window; before it is added the new params
        // apply when it is added.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setPopup(QuickMenuDialog popup) {
        this.popup = popup;
    }

    /**
     * Closes the menu and hides the view until it is added to the window again.
     */
    public void hide() {
        if (popup != null) {
            popup.dismiss();
        }
        // Only hides the view; it stays in the window.
        setVisibility(GONE);
    }

    /**
     * Makes the view transparent at once, so a screenshot taken now does not show it.
     */
    public void setAlphaNow() {
        // alphaValue is left untouched, so the configured opacity can be applied again later.
        setAlpha(0f);
    }

    public void setMoveDirection(int moveDirection) {
        // 0 turns on edge snapping after a drag; any other value leaves the view where it was
        // dropped.
        this.moveDirection = moveDirection;
    }
}
