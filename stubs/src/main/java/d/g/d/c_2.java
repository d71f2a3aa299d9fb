// Stand-in for FirebaseApp: m = initializeApp(Context), which has nothing to set up here.
package d.g.d;

import android.content.Context;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 m(Context context) { return INSTANCE; }
}
