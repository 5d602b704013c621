/*
 * A minimal host activity that starts the SDK, pre-caches an interstitial and the app wall, and
 * lays out two buttons above an embedded banner. The single Obderen instance gets the site id
 * before any caching or display call. The banner's visibility calls follow the activity lifecycle,
 * so its refresh runs only while the activity is in front.
 */
package com.obderen.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obderen.sdk.BannerAdResult;
import com.obderen.sdk.BannerAdSize;
import com.obderen.sdk.InterstitialSize;
import com.obderen.sdk.Obderen;

/**
 * The shortest host app: what an app that uses the SDK does, and no more.
 */
public class ExampleActivity extends Activity {
    static final int SITE_ID = 2718;

    /**
     * Package-private so RunExample can press the buttons and read the banner view.
     */
    Button interstitialButton;
    Button wallButton;
    BannerAdResult banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Obderen obderen = Obderen.getObderen(this);
        obderen.onCreate(this, SITE_ID);
        obderen.startSession();
        // Caching early lets the later button presses show stored markup instead of waiting on the
        // network.
        obderen.cacheInterstitial(this, InterstitialSize.SIZE_320x480);
        obderen.cacheAppWall(this);

        interstitialButton = new Button(this);
        interstitialButton.setText("Show interstitial");
        interstitialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                obderen.displayInterstitial(ExampleActivity.this, null, BannerAdSize.SIZE_320x480);
            }
        });
        wallButton = new Button(this);
        wallButton.setText("Show app wall");
        wallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                obderen.displayWall(ExampleActivity.this, Obderen.WallDisplayType.POPUP);
            }
        });
        banner = obderen.getBannerAd(this, null, BannerAdSize.SIZE_320x50);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(interstitialButton);
        layout.addView(wallButton);
        layout.addView(banner.getView());
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the banner's refresh cycle; didDisappear in onPause stops it again.
        banner.willAppear();
    }

    @Override
    protected void onPause() {
        banner.didDisappear();
        super.onPause();
    }
}
