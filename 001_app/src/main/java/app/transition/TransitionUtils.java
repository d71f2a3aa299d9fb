/*
 * Helpers for transitions. createViewSnapshot copies a view into a measured and laid-out ImageView
 * placed in sceneRoot's coordinates, drawing the pixels through drawViewToBitmap. mergeAnimators
 * combines two optional animators, and MatrixEvaluator interpolates matrices one element at a
 * time. The three flags hold the API level checks that the drawing path branches on.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TransitionUtils {
    public static final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean hasJellyBeanMr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean hasPie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static View createViewSnapshot(ViewGroup sceneRoot, View view, View parent) {
        Matrix matrix = new Matrix();
        // The matrix starts from the parent's negative scroll, then maps from view coordinates to
        // global ones and back into sceneRoot's space.
        matrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
        androidx.transition.TransitionBridge.transformMatrixToGlobal(view, matrix);
        androidx.transition.TransitionBridge.transformMatrixToLocal(sceneRoot, matrix);
        RectF bounds = new RectF(0.0F, 0.0F, view.getWidth(), view.getHeight());
        // bounds becomes the view's box in sceneRoot coordinates, and its rounded edges give the
        // copy's layout position.
        matrix.mapRect(bounds);
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);
        ImageView copy = new ImageView(view.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = drawViewToBitmap(view, matrix, bounds, sceneRoot);
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }

        // Exact specs make the copy's measured size match the rounded box; for example, a left of
        // 10.4 and a right of 110.6 give 10 and 111, a width of 101.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        copy.measure(widthSpec, heightSpec);
        copy.layout(left, top, right, bottom);
        return copy;
    }

    /**
     * A detached view is moved into sceneRoot's overlay for the draw and put back at its former
     * index afterward. The result is null when sceneRoot is not attached or the box has zero width
     * or height.
     */
    public static Bitmap drawViewToBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
        boolean addRemoveViews = false;
        boolean sceneRootAttached = false;
        ViewGroup parent = null;
        int indexOfView = 0;
        // Stays false below API 19.
        boolean viewDetached;
        if (hasKitKat) {
            viewDetached = !view.isAttachedToWindow();
            sceneRootAttached = sceneRoot != null && sceneRoot.isAttachedToWindow();
        } else {
            viewDetached = false;
        }

        Bitmap bitmap = null;
        if (hasJellyBeanMr2 && viewDetached) {
            addRemoveViews = true;
            // Drawing a detached view needs an attached overlay, so without an attached sceneRoot
            // no bitmap is made.
            if (!sceneRootAttached) {
                return null;
            }

            parent = (ViewGroup)view.getParent();
            // The index is saved before the overlay takes the view, so the view can be re-added in
            // the same slot.
            indexOfView = parent.indexOfChild(view);
            sceneRoot.getOverlay().add(view);
        }

        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        if (width > 0 && height > 0) {
            // Scale down so the bitmap holds at most about one million pixels
            float scale = Math.min(1.0F, 1048576.0F / (width * height));
            // For example, 2048 x 1024 gives a scale of 0.5 and a 1024 x 512 bitmap; at or under
            // 1048576 pixels the scale stays 1.
            int bitmapWidth = Math.round(width * scale);
            int bitmapHeight = Math.round(height * scale);
            // Translate first so the box's corner lands at 0,0, then scale down to the bitmap
            // size; each post call applies after the mapping built so far.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            // On API 28 and up, the view is recorded into a Picture and the bitmap is made from
            // it; earlier levels draw straight into an ARGB_8888 bitmap.
            if (hasPie) {
                Picture picture = new Picture();
                Canvas canvas = picture.beginRecording(bitmapWidth, bitmapHeight);
                canvas.concat(matrix);
                view.draw(canvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            }
        }

        // Returns the view from the overlay to its parent once drawing is done.
        if (hasJellyBeanMr2 && addRemoveViews) {
            sceneRoot.getOverlay().remove(view);
            parent.addView(view, indexOfView);
        }

        return bitmap;
    }

    /**
     * Either argument may be null; a set is made only when both exist, and it plays them together.
     */
    public static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{animator1, animator2});
            return set;
        }
    }

    /**
     * Each call returns the same mutable matrix owned by the evaluator, so the next call
     * overwrites the previous result.
     */
    public static class MatrixEvaluator implements TypeEvaluator<Matrix> {
        public final float[] mTempStartValues = new float[9];
        public final float[] mTempEndValues = new float[9];
        public final Matrix mTempMatrix = new Matrix();

        public MatrixEvaluator() {
        }

        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            startValue.getValues(this.mTempStartValues);
            endValue.getValues(this.mTempEndValues);

            // Linear per element: at fraction 0.25, a value going from 0 to 8 gives 2. The end
            // array is reused to hold the results.
            for(int i = 0; i < 9; ++i) {
                float diff = this.mTempEndValues[i] - this.mTempStartValues[i];
                this.mTempEndValues[i] = this.mTempStartValues[i] + fraction * diff;
            }

            this.mTempMatrix.setValues(this.mTempEndValues);
            return this.mTempMatrix;
        }
    }
}
