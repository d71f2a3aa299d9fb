/*
 * Schedules a transition to play on a view group at its next draw. beginTransition marks the root
 * as pending, pauses any transitions already running on it, records start values on a clone of the
 * transition and attaches a TransitionAttachListener. On the next pre-draw, that listener removes
 * the pending mark, registers the clone in the running map, records end values, resumes the paused
 * transitions and plays the clone. If the root detaches before drawing, the listener removes the
 * mark, resumes the paused transitions and clears the clone's values instead. pendingGroups is
 * shared by all callers, while the running map is kept per thread.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionBridge;
import androidx.transition.TransitionListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

public class TransitionManager {
    /**
     * Holds roots that are between beginTransition and their next pre-draw or detach; while a root
     * is listed, a second begin on it is ignored.
     */
    public static ArrayList<ViewGroup> pendingGroups = new ArrayList();
    /**
     * Used when beginTransition gets null; beginTransition plays only a clone of it.
     */
    public static Transition defaultTransition = new AutoTransition();
    /**
     * Maps each root to its playing transitions, per thread, and is held weakly so that
     * getRunningTransitions rebuilds it empty once it has been collected.
     */
    public static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = new ThreadLocal();

    /**
     * Does nothing if the root is already pending or is not laid out yet. A null transition
     * falls back to defaultTransition.
     */
    public static void beginTransition(ViewGroup sceneRoot, Transition transition) {
        // Only the first call per pending root takes effect; later calls before that root's
        // pre-draw are dropped.
        if (!pendingGroups.contains(sceneRoot)) {
            if (ViewCompat.isLaidOut(sceneRoot)) {
                pendingGroups.add(sceneRoot);
                if (transition == null) {
                    transition = defaultTransition;
                }
                // Cloning gives this run its own listener and captured values, so the caller's
                // object or the shared default is not the one that plays.
                transition = transition.clone();
                // Must come before the listeners are added, because it records the start values
                // against the layout as it is now, before the change.
                endRunningTransitions(sceneRoot, transition);
                // Passes null as the root's scene, after endRunningTransitions has exited the old
                // one.
                TransitionBridge.setCurrentScene(sceneRoot, null);
                addListeners(sceneRoot, transition);
            }

        }
    }

    /**
     * Returns the current thread's map, making a new empty one when none was set or the weak
     * reference was cleared, so the result is never null.
     */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsWeakRef = runningTransitions.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = runningTransitionsWeakRef != null ? runningTransitionsWeakRef.get() : null;
        if (transitions == null) {
            transitions = new ArrayMap();
            runningTransitionsWeakRef = new WeakReference(transitions);
            runningTransitions.set(runningTransitionsWeakRef);
        }

        return transitions;
    }

    /**
     * One listener serves both callbacks, and whichever fires first removes both registrations; a
     * null root or transition adds nothing.
     */
    public static void addListeners(ViewGroup sceneRoot, final Transition transition) {
        if (transition != null && sceneRoot != null) {
            final TransitionAttachListener listener = new TransitionAttachListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }

    }

    /**
     * Pauses rather than ends the running transitions, so that onPreDraw can resume them after the
     * new end values are captured.
     */
    public static void endRunningTransitions(ViewGroup sceneRoot, Transition newTransition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            Iterator<Transition> iterator = runningTransitions.iterator();

            while(iterator.hasNext()) {
                Transition runningTransition = iterator.next();
                runningTransition.pause(sceneRoot);
            }
        }

        if (newTransition != null) {
            // Called with true here and with false in onPreDraw, once the change has been laid
            // out.
            TransitionBridge.captureValues(newTransition, sceneRoot, true);
        }

        // Exits the root's previous Scene, if it has one.
        Scene oldScene = Scene.getCurrentScene(sceneRoot);
        if (oldScene != null) {
            oldScene.exit();
        }

    }

    /**
     * Moves a pending begin either to playing (on pre-draw) or to cancellation (on detach); it is
     * single-use because both paths unregister it.
     */
    public static class TransitionAttachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        public Transition transition;
        public ViewGroup sceneRoot;

        public TransitionAttachListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Removes both registrations so that neither callback fires a second time.
         */
        public final void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        public boolean onPreDraw() {
            this.removeListeners();
            // A false result means the root is no longer pending, so the frame draws without
            // starting anything.
            if (!TransitionManager.pendingGroups.remove(this.sceneRoot)) {
                return true;
            } else {
                final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = TransitionManager.getRunningTransitions();
                ArrayList<Transition> previousRunningTransitions = runningTransitions.get(this.sceneRoot);
                ArrayList<Transition> previousRunningTransitionsCopy = null;
                // The copy is taken before the new transition is added, so only the older
                // transitions get resumed below; when the root has no list yet, a new one is
                // stored.
                if (previousRunningTransitions == null) {
                    previousRunningTransitions = new ArrayList<>();
                    runningTransitions.put(this.sceneRoot, previousRunningTransitions);
                } else if (previousRunningTransitions.size() > 0) {
                    previousRunningTransitionsCopy = new ArrayList<>(previousRunningTransitions);
                }

                previousRunningTransitions.add(this.transition);
                // When the transition ends, it is taken out of the root's list and this adapter
                // unregisters itself.
                this.transition.addListener(new TransitionListenerAdapter() {
                    public void onTransitionEnd(Transition transition) {
                        runningTransitions.get(TransitionAttachListener.this.sceneRoot).remove(transition);
                        transition.removeListener(this);
                    }
                });
                // End capture runs after layout and before drawing, so the transition animates
                // between the two captured sets.
                TransitionBridge.captureValues(this.transition, this.sceneRoot, false);
                if (previousRunningTransitionsCopy != null) {
                    Iterator<Transition> iterator = previousRunningTransitionsCopy.iterator();

                    while(iterator.hasNext()) {
                        Transition runningTransition = iterator.next();
                        runningTransition.resume(this.sceneRoot);
                    }
                }

                // Returning true lets this frame draw.
                TransitionBridge.playTransition(this.transition, this.sceneRoot);
                return true;
            }
        }

        public void onViewAttachedToWindow(View v) {
        }

        /**
         * Undoes a pending begin whose root left the window before its next draw.
         */
        public void onViewDetachedFromWindow(View v) {
            this.removeListeners();
            TransitionManager.pendingGroups.remove(this.sceneRoot);
            ArrayList<Transition> runningTransitions = TransitionManager.getRunningTransitions().get(this.sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                Iterator<Transition> iterator = runningTransitions.iterator();

                while(iterator.hasNext()) {
                    Transition runningTransition = iterator.next();
                    runningTransition.resume(this.sceneRoot);
                }
            }

            // Discards the clone's captured values, using the same true flag as the start capture.
            TransitionBridge.clearValues(this.transition, true);
        }
    }
}
