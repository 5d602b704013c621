package com.obderen.sdk;

import android.view.View;

/**
 * The representation of an ad for Obderen.
 */
public class Ad {

	/**
	 * The TAG used to identify this class in logs.
	 */
	public static final String TAG = "obderen.Ad";
	
	/**
	 * The parameters for this ad.
	 */
	private AdParameters adParameters = new AdParameters();
	
	/**
	 * Gets the parameters used when this ad is displayed or should be displayed.
	 * @return An object representing the parameters of this ad.
	 */
	public AdParameters getAdParameters() { return adParameters; }
	/**
	 * Sets the ad parameters used when this ad is displayed or should be displayed.
	 * If a new parameter set is provided, no parameters will be left from the previous setting.
	 * This resets the obderen parameters and user parameters for this ad to the values supplied by the provided AdParameters instance
	 * @param value The new ad parameters, or null to clear all parameters.
	 */
	public void setAdParameters(AdParameters value) { 
		// Null empties the existing instance rather than replacing it, so any reference obtained
		// from getAdParameters() stays attached to this ad.
		if (value == null)
			adParameters.clear();
		else {
			// Contents are copied into this ad's own maps; the supplied instance is not kept, and
			// later changes to it do not reach this ad.
			adParameters.setObderenParameters(value.getObderenParameters());
			adParameters.setUserParameters(value.getUserParameters());
		}
	}
	
	/**
	 * Refreshes the ad. Does nothing in this base class.
	 */
	public void refresh(){}
	
	/**
	 * Dismisses any ad currently presented or any display associated with it.
	 */
	public void dismiss() {
		// Dismissal here only fires the disappear callback, so subclasses that override
		// didDisappear are notified on every dismiss.
		didDisappear();
	}
	
	/**
	 * Called before an ad appears.
	 */
	public void willAppear() {
		ObderenLogger.v(TAG, "willAppear()");
	}
	
	/**
	 * Called when an ad disappears.
	 */
	public void didDisappear(){
		ObderenLogger.v(TAG, "didDisappear");
	}
	
	/**
	 * Presents the ad from the main window. Does nothing in this base class.
	 */
	public void presentFromMainWindow() {}
	
	/**
	 * Presents the ad as a view within an existing view container. Does nothing in this base class.
	 * @param containingView The view that would contain the ad view.
	 */
	public void presentInView(View containingView) {}

	/**
	 * Notifies this ad display that the interface orientation has changed.
	 * @param orientation A value indicating the new orientation.
	 * @param duration The duration of the animation.
	 */
	public void willRotateToInterfaceOrientation(int orientation, double duration) {
		ObderenLogger.v(TAG, "Rotate "+orientation);
	}
	
	
}
