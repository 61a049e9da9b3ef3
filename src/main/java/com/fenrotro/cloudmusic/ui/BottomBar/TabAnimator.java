package com.fenrotro.cloudmusic.ui.BottomBar;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * This class creates an animation for the navigation bar icons
 */
class TabAnimator {

	private static final int ANIMATION_DURATION = 200;

	/**
	 * Moves from the current translation to translationY over 200 ms; the animation starts without
	 * a start() call.
	 */
	static void animateTranslationY(@NonNull View view, int translationY) {
		view.animate()
				.translationY(translationY)
				.setDuration(ANIMATION_DURATION);
	}
}
