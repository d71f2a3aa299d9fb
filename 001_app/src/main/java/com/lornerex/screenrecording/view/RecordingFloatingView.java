/*
 * Extends FloatingView with a two-button listener hookup and small accessors over the drag flag,
 * window params and opacity kept by the base class.
 */
package com.lornerex.screenrecording.view;

import android.content.Context;

import com.lornerex.R;
import com.lornerex.view.floatingview.FloatingView;

import app.recording.RecordingState;

/**
 * The recorder's floating control: iv_start records or stops, iv_stop closes the recorder mode.
 */
public class RecordingFloatingView extends FloatingView {

    public interface OnItemClickListener {
        void onRecordClick(RecordingFloatingView view);

        void onCloseClick(RecordingFloatingView view);
    }

    /**
     * Only stored; nothing here reads it or changes the look.
     */
    public RecordingState recordingState = RecordingState.STOPPED;
    public boolean fullscreen;

    public RecordingFloatingView(Context context) {
        super(context);
    }

    /**
     * The control's layout must already be added, since its buttons are looked up here.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // The listener receives this view, so one listener can serve several controls.
        findViewById(R.id.iv_start).setOnClickListener(v -> listener.onRecordClick(this));
        findViewById(R.id.iv_stop).setOnClickListener(v -> listener.onCloseClick(this));
    }

    public void setRecordingState(RecordingState recordingState) {
        this.recordingState = recordingState;
    }

    public void updateFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * 0 while idle, 1 while the user drags the control.
     */
    public int getState() {
        return dragging ? 1 : 0;
    }

    public void finishInteraction() {
        // FloatingView leaves its drag flag set after a drag ends; clearing it makes getState
        // return 0 before the next touch.
        dragging = false;
    }

    /**
     * Integer.MIN_VALUE keeps the default for that coordinate.
     */
    public void setInitialPosition(int x, int y) {
        // Example: (Integer.MIN_VALUE, 200) keeps x and sets y to 200. The params change takes
        // effect when the window is next added or updated.
        if (x != Integer.MIN_VALUE) {
            params.x = x;
        }
        if (y != Integer.MIN_VALUE) {
            params.y = y;
        }
    }

    public void setViewAlpha(float alpha) {
        // Kept in alphaValue as well, so the opacity is applied again when the view is added
        // again.
        alphaValue = alpha;
        setAlpha(alpha);
    }
}
