/*
 * Applies the app's slide transitions: the left pair when an activity opens, the right pair when
 * it closes; call right after startActivity or finish.
 */
package com.lanlevia.socialconnect.utility;

import android.app.Activity;

import com.lanlevia.socialconnect.R;

public class AnimationUtil {
	static public void activityEnterAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	static public void activityExitAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}
}
