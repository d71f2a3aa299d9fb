package app.utils;

import android.util.Log;

import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

/**
 * A helper class for logging a list of {@link ActionItem} objects.
 */
public class ActionItemLogger {

    /**
     * Logs the size of a list of {@link ActionItem} objects to the Android Logcat.
     * A description line is built for each item but not written to the log.
     *
     * @param tag  A label put in front of the size in the log message.
     * @param list The list of {@link ActionItem} objects.
     */
    public static void logActionItems(String tag, ArrayList<ActionItem> list) {
        // list must be non-null, because size() is read before any check.
        Log.e("TEST", tag+" SIZE: "+ list.size());
        for (ActionItem item : list) {
            // Null entries are skipped.
            if (item != null) {
                String line = "List: id = " + item.getAction() + " " + item.getName();
            }
        }
    }
}
