/*
 * Shows an ad view full screen with no title bar, inside a bordered placeholder, with a close
 * image over its top right corner. onCreate first runs oneTimeSetup, which builds the view tree
 * and sets it as the content view. It then runs initUI, which finds the placeholder by its id and
 * attaches the base class's ad view to it. initUI needs that id to be in the content view already,
 * so the two must run in this order. getWebViewPlaceholder hands the same placeholder back to the
 * base class.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * An activity to display a "full-screen" ad wall into the view via a
 * web view placeholder.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class DisplayFullscreenAppWallActivity extends DisplayAppWallBase {

    /**
     * initUI finds the placeholder by the second of these ids.
     */
    private static final int VIEW_ID_TOP_LEVEL = 1;
    private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;

    protected RelativeLayout webViewPlaceholder;
    private int borderColor;

    /* (non-Javadoc)
     * @see com.obderen.sdk.DisplayAppWallBase#onCreate(android.os.Bundle)
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oneTimeSetup();
        initUI();
    }

    /* (non-Javadoc)
     * @see com.obderen.sdk.DisplayAppWallBase#oneTimeSetup()
     */
    @Override
    protected void oneTimeSetup() {
        super.oneTimeSetup();
        // Android requires window features to be requested before setContentView, which is called
        // at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The extra defaults to false when it is absent, which gives a black border; true gives
        // the yellow shade.
        borderColor = getIntent().getBooleanExtra(APP_WALL_CACHE_INDICATOR_ENABLED, false) ?
                DrawingUtils.SHADE_OF_YELLOW :
                Color.BLACK;
        // This is null when the image resource is missing or cannot be read, and then the close
        // view shows no image.
        Bitmap bm = DrawingUtils.getCloseButton(this);

        FrameLayout fl = new FrameLayout(this);
        fl.setId(VIEW_ID_TOP_LEVEL);
        fl.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout ll = new RelativeLayout(this);
        ll.setId(VIEW_ID_WEBVIEW_PLACEHOLDER);

        ll.setBackgroundDrawable(DrawingUtils.getBorder(borderColor));
        // One pixel of padding on each side keeps the ad view off the edge where the border is
        // drawn.
        ll.setPadding(1, 1, 1, 1);

        FrameLayout.LayoutParams l1LayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        l1LayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        l1LayoutParams.setMargins(0, 0, 0, 0);


        ImageView cb = new ImageView(this);
        cb.setImageBitmap(bm);
        cb.setPadding(0, 0, 0, 0);
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cBLayoutParams.gravity = Gravity.RIGHT;
        cBLayoutParams.setMargins(0, 5, 5, 0);

        setContentView(fl);
        fl.addView(ll, l1LayoutParams);
        // The close image is added after the placeholder, so it is drawn on top of it; tapping it
        // finishes the activity.
        fl.addView(cb, cBLayoutParams);
    }

    /* (non-Javadoc)
     * @see com.obderen.sdk.DisplayAppWallBase#initUI()
     */
    @Override
    protected void initUI() {
        webViewPlaceholder = (RelativeLayout)findViewById(VIEW_ID_WEBVIEW_PLACEHOLDER);
        RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);
        wvLayoutParams.setMargins(0, 0, 0, 0);

        // A view can have only one parent, and Android throws if a view that already has one is
        // added again. In that case only its layout params are replaced.
        if (getAdView().getParent() == null) {
            webViewPlaceholder.addView(getAdView(), wvLayoutParams);
        } else {
            getAdView().setLayoutParams(wvLayoutParams);
        }
    }

    /* (non-Javadoc)
     * @see com.obderen.sdk.DisplayAppWallBase#getWebViewPlaceholder()
     */
    @Override
    protected ViewGroup getWebViewPlaceholder() {
        return webViewPlaceholder;
    }
}
