/*
 * Each method forwards its arguments unchanged to a package-private transition or view-utility
 * member, which this class can reach because it sits in the androidx.transition package.
 */
package androidx.transition;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets app.transition reach the package-private members of androidx.transition it runs on.
 */
public class TransitionBridge {
    /**
     * With start true the starting state is recorded, with false the ending state; both captures
     * must be taken before playTransition has values to animate.
     */
    public static void captureValues(Transition transition, ViewGroup sceneRoot, boolean start) {
        transition.captureValues(sceneRoot, start);
    }

    public static void playTransition(Transition transition, ViewGroup sceneRoot) {
        transition.playTransition(sceneRoot);
    }

    public static void clearValues(Transition transition, boolean start) {
        transition.clearValues(start);
    }

    public static void setCurrentScene(ViewGroup sceneRoot, Scene scene) {
        Scene.setCurrentScene(sceneRoot, scene);
    }

    /**
     * Both matrix calls change the given matrix in place.
     */
    public static void transformMatrixToGlobal(View view, Matrix matrix) {
        ViewUtils.transformMatrixToGlobal(view, matrix);
    }

    public static void transformMatrixToLocal(View view, Matrix matrix) {
        ViewUtils.transformMatrixToLocal(view, matrix);
    }
}
