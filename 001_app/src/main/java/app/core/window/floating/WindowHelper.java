/*
 * Tracks every floating view it has attached to the system window manager, so they can be hidden,
 * shown or all removed together. addView sets opacity and visibility before attaching. reset
 * detaches each tracked view and empties the list. hideViews and showViews only switch visibility
 * and keep every view attached.
 */
package app.core.window.floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.lornerex.view.floatingview.FloatingView;

import java.util.ArrayList;

/**
 * Adds floating views to the WindowManager and removes them again. While the quick menu is
 * shown the views are hidden (hideViews); showViews shows them again.
 */
public class WindowHelper {

    public static class ViewParams {
        /**
         * Multiplies the view's configured opacity when it is added.
         */
        public float alpha = 1.0f;
    }

    public final WindowManager windowManager;
    /**
     * Lists the views in the order they were added.
     */
    public final ArrayList<FloatingView> views = new ArrayList<>();

    public WindowHelper(Context context, FloatingCallback callback) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Throws when the view is already in the window; callers then reset and add again.
     */
    public void addView(FloatingView view, ViewParams params) {
        // The view's own opacity is scaled by the params factor: 0.8 with params.alpha 0.5 sets
        // 0.4. The default factor of 1.0 leaves it unchanged.
        view.setAlpha(view.alphaValue * params.alpha);
        // Forced to VISIBLE because an earlier hideViews may have left the view INVISIBLE.
        view.setVisibility(View.VISIBLE);
        windowManager.addView(view, view.getWindowLayoutParams());
        // The view is listed only after windowManager.addView succeeds, so a failed add leaves
        // nothing for reset to remove.
        views.add(view);
    }

    public void reset() {
        for (FloatingView view : views) {
            try {
                // Removes the view at once. A failure for one view is printed, and the loop goes
                // on so the other views are still removed.
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        views.clear();
    }

    public void hideViews() {
        for (FloatingView view : views) {
            // INVISIBLE keeps each view attached and in the list, so showViews can bring it back
            // without adding it again.
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void showViews() {
        for (FloatingView view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
