/*
 * Shows and hides views with fade and zoom animations. Their durations come from the shared static
 * show and hide values, shortened by the speed argument. The zoom pivot comes from the item
 * position through the two pivot lookup methods. Each method starts the animation on the view and
 * then sets the view's visibility, focusability and clickability itself.
 */
package app.ui.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {


    /**
     * Durations are in milliseconds. Each speed step shortens them, so a negative result, which
     * setDuration rejects, has to be avoided.
     */
    public static int showDuration = 330;
    public static int hideDuration = 290;

	public static void fadeIn(final View view, int speed, int itemPosition){

		view.setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		// For example, speed 2 gives 330 - 100 = 230 ms. A speed of 7 or more goes negative.
		fadeIn.setDuration(showDuration - speed*50);
		// Fill-after keeps the fully opaque final frame once the animation stops.
		fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the finished animation lets the view draw normally, no longer held by
                // the fill-after transform.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
		view.startAnimation(fadeIn);

		view.setFocusable(true);
		view.setClickable(true);
	}
	
	public static void zoomIn(final View view, int speed,int itemPosition){

        view.setVisibility(View.VISIBLE);
		// Passing true makes all children share the interpolator set on the set below.
		AnimationSet set = new AnimationSet(true);
		// Pivots are fractions of the view's own size, picked by itemPosition.
		ScaleAnimation scaleUp = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F,
				Animation.RELATIVE_TO_SELF, getPivotX(itemPosition),
				Animation.RELATIVE_TO_SELF, getPivotY(itemPosition));
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

		set.addAnimation(scaleUp);
        set.addAnimation(fadeIn);
		set.setInterpolator(new DecelerateInterpolator());
		// On an AnimationSet this duration is pushed down to both the scale and the fade, so they
		// run together.
		set.setDuration(showDuration - speed*50);
        set.setFillAfter(true);
		// The listener is on the scale child, which ends with the whole set because the set gives
		// both children the same duration.
		scaleUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(set);

		view.setFocusable(true);
		view.setClickable(true);
	}

	public static void zoomOut(final View view, int speed,int itemPosition) {


		AnimationSet set = new AnimationSet(true);
		// Shrinks from full size to nothing around the same position-based pivot that zoomIn uses.
		ScaleAnimation zoomOut = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, getPivotX(itemPosition),
				Animation.RELATIVE_TO_SELF, getPivotY(itemPosition));
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

		// Scale and fade get different durations: speed 1 gives 230 ms and 220 ms. The fade goes
		// negative from speed 5.
		zoomOut.setDuration(hideDuration - speed*60);
        fadeOut.setDuration(hideDuration - speed*70);
		// No duration is set on the set itself, so each child keeps its own duration and the fade
		// finishes before the scale.
		set.addAnimation(zoomOut);
        set.addAnimation(fadeOut);

		set.setInterpolator(new LinearInterpolator());
        set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(set);
		// Visibility, focus and clicks are changed right after the animation is started, not in
		// the end callback.
		view.setVisibility(View.GONE);
        view.setFocusable(false);
        view.setClickable(false);

	}

	/**
	 * Returns the horizontal pivot as a fraction of the view's width. Positions 0 and 3 give the
	 * centre, 4 and 5 give about 0.196, 1 and 2 give about 0.804, and any other value falls back
	 * to 0.5.
	 */
	public static float getPivotX(int itemPosition) {
		switch (itemPosition) {
		case 0:
		case 3:

			return 0.5f;
		case 4:
		case 5:

			return 0.19629629f;
		case 1:
		case 2:

			return 0.8037037f;
		}
		return 0.5f;
	}

	/**
	 * Returns the vertical pivot as a fraction of the view's height. For example, position 2 gives
	 * 0.6296296, so with getPivotX its pivot is (0.8037037, 0.6296296). Position 0 and any
	 * unlisted value fall through to 0.13703704.
	 */
	public static float getPivotY(int itemPosition) {
		switch (itemPosition) {
		case 1:

			return 0.3037037f;
		case 3:

			return 0.7777778f;
		case 2:
		case 4:

			return 0.6296296f;
		case 5:

			return 0.3037037f;
		}

		return 0.13703704f;
	}

}
