/*
 * Ties a frame animation and a label to a view animation, so that a dialog is closed when that
 * animation ends. The image, dialog and label fields must all be set before the animation starts.
 */
package app.ui.anim;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationDialogListener implements Animation.AnimationListener {

	public ImageView image;
	public Dialog dialog;
	public TextView label;
	
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The image drawable must be an AnimationDrawable, or the cast on the next line throws.
		dialog.dismiss();
		((AnimationDrawable)image.getDrawable()).stop();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	((AnimationDrawable)image.getDrawable()).start();
	label.setVisibility(View.GONE);
	}
	
	
	
}
