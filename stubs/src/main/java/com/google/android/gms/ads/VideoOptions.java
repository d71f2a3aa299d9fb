// Stand-in for Google Mobile Ads' VideoOptions and its Builder (setStartMuted, build).
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) { return this; }

        public VideoOptions build() { return new VideoOptions(); }
    }
}
