/*
 * Sets the window animations for activity switches: each method passes an enter and an exit
 * animation resource to overridePendingTransition for the given activity.
 */
package app.ui.anim;

import android.app.Activity;

public class ActivityTransitions {

	
	public static void applyEnterTransition(Activity activity)
	{
		// An enter resource of 0 means the incoming screen appears with no animation, and only the
		// outgoing one fades.
		activity.overridePendingTransition(0, com.lornerex.R.anim.exit_fade_out);
	}
	
	public static void applySlideTransition(Activity activity)
	{
		activity.overridePendingTransition(com.lornerex.R.anim.slide_in_right, com.lornerex.R.anim.slide_out_left);
	}
	
	public static void applyExitTransition(Activity activity)
	{
		activity.overridePendingTransition(0, com.lornerex.R.anim.slide_out_right);
	}

}
