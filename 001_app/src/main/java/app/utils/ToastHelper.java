package app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A utility class for managing and displaying Toast messages.
 * This class reuses a single Toast instance and provides
 * various methods for displaying toasts with different durations and positions.
 */
public class ToastHelper {

    /**
     * The single, reusable Toast instance.
     */
    public static Toast toast;

    /**
     * Shows a Toast message from a resource ID.
     * The message is positioned at the bottom of the screen.
     *
     * @param context  The context to use.
     * @param id       The string resource ID for the message.
     * @param duration The duration of the Toast, either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public static void showToast(Context context, int id, int duration) {
        if(toast == null) {
            toast = me.drakeet.support.toast.ToastCompat.makeText(context,  context.getString(id), duration);
           toast.setGravity(Gravity.BOTTOM, 0, 130);
        } else {
            // The shared toast takes this call's gravity and duration, whichever method made it.
            toast.setGravity(Gravity.BOTTOM, 0, 130);
            toast.setDuration(duration);
            toast.setText(context.getString(id));

        }

       toast.show();
    }

    /**
     * Shows a short Toast message.
     * The message is positioned at the bottom center of the screen.
     *
     * @param context  The context to use.
     * @param message  The string message to display.
     */
    public static void showShortToast(Context context, String message) {
        if(toast == null) {
            toast = me.drakeet.support.toast.ToastCompat.makeText(context,  message, Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 130);
        } else {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 130);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);

        }

       toast.show();
    }

    /**
     * Shows a Toast message with a custom duration.
     * The message is positioned at the bottom of the screen.
     *
     * @param context  The context to use.
     * @param message  The string message to display.
     * @param duration The duration of the Toast, either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public static void showToastWithDuration(Context context, String message, int duration) {
        if(toast == null) {
            toast = me.drakeet.support.toast.ToastCompat.makeText(context,  message, duration);
           toast.setGravity(Gravity.BOTTOM, 0, 130);
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, 130);
            toast.setDuration(duration);
            toast.setText(message);

        }

       toast.show();
    }

    /**
     * Shows a short Toast message centered in the middle of the screen.
     *
     * @param context  The context to use.
     * @param message  The string message to display.
     */
    public static void showCenteredToast(Context context, String message) {
        if (toast == null) {
            toast = me.drakeet.support.toast.ToastCompat.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
        }
        toast.show();
    }
}
