/*
 * Each AppWall owns one AppWallHelper built around itself, and display hands the context and
 * display type straight to it. Tests reach the helper through the package-private field.
 */
package com.obderen.sdk;

import android.content.Context;

/**
 * An AppWall ad: displays the wall through its own helper.
 */
public class AppWall extends Ad {

	final AppWallHelper appWallHelper = new AppWallHelper(this);

	/**
	 * Displays this wall with the given display type.
	 *
	 * @throws IllegalStateException if no siteId greater than 0 has been set
	 */
	public void display(Context context, Obderen.WallDisplayType wallDisplayType) throws IllegalStateException {
		appWallHelper.displayWall(context, wallDisplayType);
	}
}
