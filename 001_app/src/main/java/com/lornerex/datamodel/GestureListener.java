/*
 * Tells single taps from double taps on a FloatingView by counting clicks within a short window.
 * The first click schedules a delayed check; a second click inside the window resets the count and
 * calls onViewDoubleClick at once, so the pending check finds zero and does nothing. If no second
 * click comes, the check resets the count and calls onViewClick. Subclasses supply both callbacks.
 */
package com.lornerex.datamodel;

import android.os.Handler;
import android.view.View;

import com.lornerex.service.LorneRexService;
import com.lornerex.view.floatingview.FloatingView;

public abstract class GestureListener implements View.OnClickListener {

    public LorneRexService context;
    public int clickCount;

    public GestureListener(LorneRexService context) {
        this.context = context;
    }

    public void onClick(final View v) {
        final int singleTapDelay;
        // The double-tap window is 100 ms when getDoubleClickAction returns 1029 and 200 ms
        // otherwise.
        if (this.context.getDoubleClickAction() == 1029) {
            singleTapDelay = 100;
        } else {
            singleTapDelay = 200;
        }
        this.clickCount++;
        final Handler handler = new Handler();
        final Runnable singleClickRunnable = new Runnable() {
            public void run() {
                // A count of 0 here means a double tap already consumed this click, so the
                // single-tap callback is skipped.
                if (GestureListener.this.clickCount != 0) {
                    GestureListener.this.clickCount = 0;
                    onViewClick((FloatingView) v);
                }
            }
        };
        if (this.clickCount == 1) {
            handler.postDelayed(singleClickRunnable, singleTapDelay);
        } else if (this.clickCount == 2) {
            // Resetting before the callback lets a third tap start a new cycle rather than count
            // as part of this one.
            this.clickCount = 0;
            onViewDoubleClick((FloatingView) v);
        }
    }

    public abstract void onViewClick(FloatingView floatingView);

    public abstract void onViewDoubleClick(FloatingView floatingView);
}
