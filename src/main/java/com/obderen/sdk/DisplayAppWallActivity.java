package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The Activity that will contain the App Wall View
 */
@SuppressLint("SetJavaScriptEnabled")
public class DisplayAppWallActivity extends DisplayAppWallBase {
    private static final int VIEW_ID_TOP_LEVEL = 1;
    private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;
    protected RelativeLayout webViewPlaceholder;
    private int borderColor;

    /**
     * Called when the activity is first created
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate() so that it applies when the window is set up.
        setTheme(android.R.style.Theme_Panel);
        // Set up base activity:
        super.onCreate(savedInstanceState);
        // Perform setup / do one time stuff:
        oneTimeSetup(); // in base class & this class
        // Initialize/update UI:
        initUI();
    }

    @Override
    protected void oneTimeSetup() {
        // The base setup must run first: it stores the URL or cached markup that getAdView() loads
        // below.
        super.oneTimeSetup();
        Intent intent = getIntent();

        // Init indicator:
        borderColor = intent
                .getBooleanExtra(APP_WALL_CACHE_INDICATOR_ENABLED, false) ? DrawingUtils.SHADE_OF_YELLOW
                : Color.BLACK;


        // Setup (new) DIM:
        // Setup the window that the application will make use of....
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims whatever is behind this window; 0 leaves it untouched and 1 makes it fully dark.
        lp.dimAmount = 0.625f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Get close-button & set margins etc..
        Bitmap bm = DrawingUtils.getCloseButton(this);
        // Without a bitmap, the padding and margins below all collapse to zero.
        int bmW = (bm != null ? bm.getWidth() : 0);
        int bmH = (bm != null ? bm.getHeight() : 0);

        // L1 = top level FrameLayout:
        FrameLayout fl = new FrameLayout(this);
        fl.setId(VIEW_ID_TOP_LEVEL);
        fl.setBackgroundColor(Color.TRANSPARENT);
        // Clipping is off so the close button can draw past its own slot into the frame's padding.
        fl.setClipChildren(false);
        fl.setClipToPadding(false);
        // Padding of the full bitmap size on every side leaves room for the button pulled partly
        // outside; e.g. a 40x40 button gives 40px of padding.
        fl.setPadding(bmW, bmH, bmW, bmH);

        // L2/L3/L4 = inside top level frame layout
        // WebView:
        ObderenAdView adView = getAdView(); // inits web view & loads base/request url
        adView.setId(VIEW_ID_WEBVIEW_PLACEHOLDER);
        adView.setBackgroundColor(Color.WHITE);
        adView.setBackgroundDrawable(DrawingUtils.getBorder(borderColor));
        adView.setPadding(1, 1, 1, 1);
        FrameLayout.LayoutParams l1LayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1LayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        l1LayoutParams.setMargins(0, 0, 0, 0);

        // close-bitmap:
        ImageView cb = new ImageView(this);
        cb.setImageBitmap(bm);
        cb.setPadding(0, 0, 0, 0);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cBLayoutParams.gravity = Gravity.RIGHT;
        // Negative margins of half the bitmap shift the button up and to the right; a 40x40 button
        // moves 20px each way.
        cBLayoutParams.setMargins(0, -(bmH / 2), -(bmW / 2), 0);

        // Order of addViews matter, so he sure to add FrameLayout first & then add children..
        // Add views:
        setContentView(fl);
        // Later children draw on top, so the ad view goes in first and the close button last.
        fl.addView(adView, l1LayoutParams); // Add 1st, bottom layer
        fl.addView(cb, cBLayoutParams);     // Add last, top layer
    }

    /**
     * Initialize the UI for the interstitial
     */
    @Override
    protected void initUI() {

        // No parent means the ad view has not been attached yet. Otherwise only its layout params
        // are reset to wrap content.
        if (this.getAdView().getParent() == null) {

            webViewPlaceholder = (RelativeLayout) findViewById(VIEW_ID_WEBVIEW_PLACEHOLDER);
            this.getAdView().setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wvLayoutParams.setMargins(0,0,0,0);


            webViewPlaceholder.addView(this.getAdView(), wvLayoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            getAdView().setLayoutParams(layoutParams);

        }

    }

    @Override
    protected ViewGroup getWebViewPlaceholder() {
        return webViewPlaceholder;
    }
}
