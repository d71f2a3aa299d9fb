/*
 * Wraps comparisons with Build.VERSION.SDK_INT, several of them aliases of each other, and adds a
 * dp-to-pixel conversion; the brand check forwards to SystemUtils.
 */
package app.utils;

import android.content.Context;
import android.os.Build;

/**
 * API-level checks and unit conversion.
 */
public class DeviceUtils {

    public static boolean isApiAtLeast(int api) {
        // The check is inclusive: isApiAtLeast(26) is true on API 26 itself.
        return Build.VERSION.SDK_INT >= api;
    }

    public static boolean isAtLeastOreo() {
        return isApiAtLeast(Build.VERSION_CODES.O);
    }

    /**
     * Gives the same result as isAtLeastOreo.
     */
    public static boolean isOreoOrAbove() {
        return isAtLeastOreo();
    }

    public static boolean isAggressiveOemBrand() {
        return SystemUtils.isAggressiveOemBrand();
    }

    /**
     * Native VectorDrawable support, API 21.
     */
    public static boolean hasVectorSupport() {
        return isApiAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastMarshmallow() {
        return isApiAtLeast(Build.VERSION_CODES.M);
    }

    /**
     * CameraManager.setTorchMode exists from API 23.
     */
    public static boolean supportsTorchMode() {
        return isAtLeastMarshmallow();
    }

    public static boolean isAtLeastPie() {
        return isApiAtLeast(Build.VERSION_CODES.P);
    }

    /**
     * From Pie on the screen is locked by the global lock action, so the lock delay (screen off
     * instead of lockNow) no longer applies.
     */
    public static boolean isLockUnsupported() {
        return isAtLeastPie();
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates instead of rounding: 5 dp at density 1.5 is 7.5, which gives 7 px,
        // and 1 dp at density 0.75 gives 0.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
