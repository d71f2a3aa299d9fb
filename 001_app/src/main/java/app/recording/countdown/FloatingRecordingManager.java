/*
 * Adds RecordingFloatingView windows through the WindowManager, along with a
 * FullscreenObserverView that reports fullscreen changes back to onFullscreenChanged. The first
 * view added becomes primaryView and brings the observer into the window with it. removeAllViews
 * takes the observer and all views out and empties the list, so the next addView attaches the
 * observer again. In MODE_FLOATING, while primaryView reports state 0, entering fullscreen hides
 * every view and leaving it shows them again.
 */
package app.recording.countdown;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.lornerex.screenrecording.view.RecordingFloatingView;
import com.lornerex.view.floatingview.FullscreenObserverView;

import app.floating.callback.FloatingViewListener;
import app.floating.callback.FullscreenListener;

import java.util.ArrayList;

/**
 * 录屏悬浮控制管理器
 */
public class FloatingRecordingManager implements FullscreenListener {
    public final WindowManager windowManager;
    public final FullscreenObserverView observer;
    /**
     * Starts as MODE_RECORDING. addView hides new views in MODE_COUNTDOWN, and onFullscreenChanged
     * changes visibility only in MODE_FLOATING.
     */
    public int mode;
    public final ArrayList<RecordingFloatingView> views;
    /**
     * The first view added while the list was empty; it is told of every fullscreen change.
     */
    public RecordingFloatingView primaryView;

    // 视图模式常量
    private static final int MODE_RECORDING = 1;
    private static final int MODE_COUNTDOWN = 2;
    private static final int MODE_FLOATING = 3;

    public FloatingRecordingManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mode = MODE_RECORDING;
        this.views = new ArrayList<>();
        this.observer = new FullscreenObserverView(context, this);
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // This runs before the mode check, so primaryView hears every change; it must already be
        // set by an earlier addView.
        primaryView.updateFullscreen(isFullscreen);

        if (mode != MODE_FLOATING) {
            return;
        }

        // Any non-zero state leaves visibility alone, and state 1 also finishes the view's
        // interaction.
        int state = primaryView.getState();
        if (state != 0) {
            if (state == 1) {
                primaryView.finishInteraction();
            }
            return;
        }

        // 全屏时隐藏所有悬浮视图
        int size = views.size();
        for (int i = 0; i < size; i++) {
            views.get(i).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        }
    }

    public void addView(RecordingFloatingView view, ViewConfig config) {
        // Checked before the add, so the first view becomes primary and the observer is added once
        // each time the list is filled from empty.
        boolean isEmpty = views.isEmpty();

        // The config is applied before the view is added to the window manager.
        view.setInitialPosition(config.x, config.y);
        view.setViewAlpha(config.alpha);
        view.setMoveDirection(config.moveDirection);

        // The listener removes itself on the first pre-draw and returns false, which cancels that
        // one draw pass; later draws go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        if (mode == MODE_COUNTDOWN) {
            view.setVisibility(View.GONE);
        }

        views.add(view);
        windowManager.addView(view, view.getWindowLayoutParams());

        if (isEmpty) {
            windowManager.addView(observer, observer.getWindowLayoutParams());
            primaryView = view;
        }
    }

    public void removeAllViews() {
        try {
            // removeViewImmediate throws for a view that is not attached, for example before any
            // addView; the exception is ignored so removal works in any state.
            windowManager.removeViewImmediate(observer);
        } catch (Exception e) {
            // 忽略异常
        }

        int size = views.size();
        for (int i = 0; i < size; i++) {
            RecordingFloatingView view = views.get(i);
            // Each removal has its own try, so one failure does not stop the rest.
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                // 忽略异常
            }
        }

        views.clear();
    }

    /**
     * 视图配置类
     */
    public static class ViewConfig {
        /**
         * addView passes these to the view unchanged: full opacity, x and y at Integer.MIN_VALUE,
         * and direction 0 unless the caller sets them.
         */
        public float alpha = 1.0f;
        public int x = Integer.MIN_VALUE;
        public int y = Integer.MIN_VALUE;
        public int moveDirection = 0;

        public ViewConfig() {
        }
    }
}
