package app.ui.anim;

import android.app.Activity;

public class ActivityTransitions {

	
	public static void applyEnterTransition(Activity activity)
	{
		// An enter id of 0 means the incoming activity does not animate; only the outgoing one
		// does.
		activity.overridePendingTransition(0, 2130772005);
	}
	
	public static void applySlideTransition(Activity activity)
	{
		activity.overridePendingTransition(2130772031, 2130772025);
	}
	
	public static void applyExitTransition(Activity activity)
	{
		activity.overridePendingTransition(0, 2130772033);
	}

}
