// Stand-in for FirebaseRemoteConfigSettings and its Builder (setMinimumFetchIntervalInSeconds, build).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) { return this; }

        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(); }
    }
}
