/*
 * Wraps the outcome of a banner ad request: the view to show, an error flag with its text, and the
 * BannerAd it came from. The lifecycle methods forward to that BannerAd and do nothing when it is
 * null, so a result built around a null ad ignores them.
 */
package com.obderen.sdk;

import android.view.View;

/**
 * Banner Ad Result wrapper object
 *
 */
public class BannerAdResult {
    private View view;
    private boolean error;
    private String errorText;
    private BannerAd mBannerAd;

    /**
     * Leaves view null and error false, so callers set the view or the error state afterwards.
     */
    public BannerAdResult(BannerAd bannerAd) {
        this.mBannerAd = bannerAd;
    }

    public BannerAdResult(BannerAd bannerAd, View view, boolean error, String errorText) {
        this.view = view;
        this.error = error;
        this.errorText = errorText;
        this.mBannerAd = bannerAd;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The flag is independent of errorText, and nothing here keeps the two in step.
     */
    public boolean hasError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    // --------------- Delegation methods:
    public void willRotateToInterfaceOrientation(int toInterfaceOrientation,
                                                 double duration) {
        if (mBannerAd != null) {
            mBannerAd.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
        }
    }

    public void didDisappear() {
        if (mBannerAd != null) {
            mBannerAd.didDisappear();
        }
    }

    public void willAppear() {
        if (mBannerAd != null) {
            mBannerAd.willAppear();
        }
    }

    public void dismiss() { // Dismiss bannerAd
        if (mBannerAd != null) {
            mBannerAd.dismiss();
        }
    }
}
