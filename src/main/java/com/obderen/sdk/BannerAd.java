/*
 * Banner ad that adds a popup flag, a size and an optional BannerAdHelper to the Ad base class.
 * Each lifecycle override calls the base first, then forwards to the helper only when one has been
 * set.
 */
package com.obderen.sdk;

public class BannerAd extends Ad {
    public static final String TAG = "BannerAd";

    private boolean mIsPopup = false;
	
	/**
	 * Defaults to 320x50 unless the caller assigns another size.
	 */
	public BannerAdSize bannerAdSize = BannerAdSize.SIZE_320x50;
	protected BannerAdHelper.BannerAdView bannerAdView;
	private BannerAdHelper mBannerAdHelper;

	public BannerAd(boolean isPopup){
		mIsPopup = isPopup;
	}

	public boolean isPopup() {
		return mIsPopup;
	}
	
	protected void setBannerAdHelper(BannerAdHelper bannerAdHelper) {
		mBannerAdHelper = bannerAdHelper;
	}
	protected BannerAdHelper getBannerAdHelper() {
		return mBannerAdHelper;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		// With a helper set, dismiss also runs didDisappear, which calls the base didDisappear and
		// then the helper's.
		if (mBannerAdHelper != null) {
			didDisappear();
		}
	}
	
	@Override
	public void willAppear() {
		super.willAppear();
		if (mBannerAdHelper != null) {
			mBannerAdHelper.willAppear();
		}
	}
	
	@Override
	public void didDisappear() {
		super.didDisappear();
		
		if (mBannerAdHelper != null) {
			mBannerAdHelper.didDisappear();
		}
	}
	
	@Override
	public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
		super.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);

		// Rotation is forwarded only once a banner view has been assigned.
		if (bannerAdView != null) {
			getBannerAdHelper().willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
		}
	}
}
