package com.allemex.ui.util;

/**
 * Told when the loading animation has run to its end.
 */
public interface AnimationListener {
	/**
	 * Called once, when the loading animation reaches its end.
	 */
	void animationIsDone();
}
