// Stand-in for Google Mobile Ads' VideoController (setVideoLifecycleCallbacks) and its VideoLifecycleCallbacks (onVideoEnd).
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Callbacks are dropped, so onVideoEnd never fires.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }
}
