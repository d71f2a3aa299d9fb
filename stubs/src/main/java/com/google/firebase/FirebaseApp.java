// Stand-in for FirebaseApp: initializeApp(Context) has nothing to set up here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) { return INSTANCE; }
}
