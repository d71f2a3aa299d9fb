/*
 * Receives true when fullscreen starts and false when it ends.
 */
package app.floating.callback;

/**
 * Told by FullscreenObserverView when another app enters or leaves fullscreen.
 */
public interface FullscreenListener {
    void onFullscreenChanged(boolean isFullscreen);
}
