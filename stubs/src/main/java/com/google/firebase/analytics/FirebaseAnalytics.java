// Stand-in for Firebase Analytics: events are accepted and go nowhere; a is logEvent under its obfuscated name.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {}

    public void a(String name, Bundle params) { logEvent(name, params); }
}
