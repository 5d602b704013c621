/*
 * WebView for ad markup that tracks a loading flag, can force a fixed size, and routes link
 * clicks. ObderenWebViewClient opens Google Play links through ACTION_VIEW and keeps same-host
 * links in place. It sends other links to a hidden, script-enabled DSP WebView, whose
 * DspWebViewClient follows the redirect chain. If that chain ends on a page that is not a Play
 * link, the final page is opened through ACTION_VIEW. The load* overrides set loading to true, and
 * the client's onPageFinished and onReceivedError clear it. Progress goes through an optional
 * ObderenAdView container.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public class ObderenWebView extends WebView {
	/**
	 * When actualWidth and actualHeight are both above zero, onMeasure forces them exactly, e.g.
	 * 320 and 50 give an EXACTLY 320x50 measure.
	 */
	int actualWidth = 0;
	int actualHeight = 0;
	/**
	 * X position of the last ACTION_DOWN, reused for the events that follow it.
	 */
	float lastScrollX = 0;
	/**
	 * Shown as a toast only for load errors that are not passed on as market links.
	 */
	String errorMessage = "An error occured taking you to Google Play. Please try again.";

	public boolean showErrorToast = true;
	/**
	 * When false, links that would go to the DSP view are dropped instead.
	 */
	public boolean openBrowserForOtherLinks = true;
	public boolean expectingMarketLink = true;

	/**
	 * Only the two-argument context constructor sets this, so with the XML constructors progress
	 * calls do nothing until setAdViewContainer is called.
	 */
	private ObderenAdView mAdViewContainer;

	protected static final String TAG = "obderen.ObderenWebView";
	protected Activity mActivity;
	protected Context mContext;

	public void setAdViewContainer(ObderenAdView mAdViewContainer) {
		this.mAdViewContainer = mAdViewContainer;
	}

	public void showProgress() {
		if (mAdViewContainer != null) {
			mAdViewContainer.showProgress();
		}
	}

	public void hideProgress() {
		if (mAdViewContainer != null) {
			mAdViewContainer.hideProgress();
		}
	}

	public ObderenWebView(Context context, ObderenAdView mAdViewContainer) {
		super(context);
		// Must precede init so the hideProgress call inside init reaches the container.
		setAdViewContainer(mAdViewContainer);
		init(context);
	}

	public ObderenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ObderenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected boolean loading = false;

	protected String baseUrl = "";

	public void init(Context context) {
		mContext = context;
		setBackgroundColor(Color.TRANSPARENT);

		hideProgress();
		// mActivity stays null for a non-Activity context, and the progress-bar calls later are
		// then skipped.
		if (Activity.class.isInstance(mContext)) {
			mActivity = (Activity) mContext;
		}
		ObderenWebViewClient wvc = new ObderenWebViewClient(this);
		// One hidden DSP view per ObderenWebView receives every off-host redirect.
		wvc.setDspWebView(createDspWebView());
		setWebViewClient(wvc);

		// Keeps the horizontal touch position at the point where the touch started.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastScrollX = motionEvent.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					// Pins X to the touch-down point, e.g. down at x=40 then a move to x=90 is
					// delivered at x=40.
					motionEvent.setLocation(lastScrollX, motionEvent.getY());
					break;
				}

				// Returning false lets the WebView still handle the adjusted event.
				return false;
			}
		});
	}
	
	/**
	 * Plain prefix test, so any path under these prefixes counts as a Play link.
	 */
	private boolean isGooglePlayUrl(String url) {
		return url.startsWith("market://") || url.startsWith("http://play.google.com") || url.startsWith("https://play.google.com");
	}
	
	public class DspWebViewClient extends WebViewClient {
		/**
		 * Reset when the DSP view starts a page, so each click's chain is judged on its own.
		 */
		boolean reachedMarket = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			reachedMarket = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// On a Play link, the store is opened, the chain is marked as having reached the
			// market, and true stops the DSP view from loading it.
			if (isGooglePlayUrl(url)) {
				ObderenLogger.i(TAG, "DSP market:// Override: " + url);
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException ex) {
					ObderenLogger.e(TAG,
							"Unable to launch activity for: " + url
									+ "  Error: " + ex.getMessage());
				}
				reachedMarket = true;
				return true;
			} else {
				ObderenLogger.d(TAG, "Will suppress DSP Override for: " + url);
			}
			// Returning false lets the hidden DSP view follow the redirect itself.
			return false; // Default behavior
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// If the chain ended without a Play link, the final page is opened externally; e.g.
			// click, tracker, landing page results in the landing page opening through
			// ACTION_VIEW.
			if (!reachedMarket) {
				ObderenLogger.d(TAG, "DSP Page did not reach market and finished at: "
								+ url);
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException ex) {
					ObderenLogger.e(TAG,
							"Unable to launch activity for: " + url
									+ "  Error: " + ex.getMessage());
				}
			} else {
				ObderenLogger.d(TAG, "DSP Page reached market and finished at: "
								+ url);
			}
			super.onPageFinished(view, url);
		}
	}

	public class ObderenWebViewClient extends WebViewClient {
		private WebView dspWv; // wrapped and used for DSP html pages, etc...
		private final ObderenWebView wv;
		/**
		 * Null until the first onPageFinished; its host decides which later links stay in this
		 * view.
		 */
		private Uri lastFinishedPage;

		public ObderenWebViewClient(ObderenWebView wv) {
			this.wv = wv;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			ObderenLogger.d(TAG, "Loading resource: " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingURL) {
			ObderenLogger.i(TAG, "Error received loading URL: code: "
					+ errorCode + " description: " + description + " URL: "
					+ failingURL);
			// Clears the loading flag before either branch, so isLoading is false after any error.
			wv.setLoading(false);

			// Only if we expect a Google Play link we want to pass this to
			// Google Play.
			if (expectingMarketLink && failingURL.startsWith("market://")) {
				ObderenLogger
						.w(TAG,
								"Got an error trying to load a URL, but it's a market link, so passing it to Google Play.");
				// Goes through onPageFinished, which hides progress and records failingURL as
				// lastFinishedPage; no error toast is shown.
				this.onPageFinished(view, failingURL);
			} else {
				if (showErrorToast) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG)
							.show();
				}

				if (mActivity != null) {
					mActivity.setProgressBarIndeterminateVisibility(false);
				}
				ObderenWebView.this.hideProgress();

				// Reached only for errors that are not passed on as market links, after the toast
				// and the progress indicators are hidden.
				super.onReceivedError(view, errorCode, description, failingURL);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Play links from the ad itself go straight to ACTION_VIEW; a missing handler is only
			// logged, and true is returned either way.
			if (isGooglePlayUrl(url)) {
				ObderenLogger.d(TAG, "Market:// Override: " + url);
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException ex) {
					ObderenLogger.e(TAG,
							"Unable to launch activity for: " + url
									+ "  Error: " + ex.getMessage());
				}
				return true;
			}

			Uri newUrl = Uri.parse(url);
			// Same-host links other than clickAd.jsp, and redirects before the first page finishes,
			// load here; any other link, one with no host too, goes to the hidden DSP view.
			if ((lastFinishedPage == null || (newUrl.getHost() != null && newUrl.getHost().equals(lastFinishedPage.getHost())))
					&& !url.contains("clickAd.jsp")) { // Don't re-load the
														// original page
				ObderenLogger.d(TAG, "Will suppress Override for: " + url);
			} else {
				// For example, a link to a different host after the first page has finished, or
				// any link containing clickAd.jsp, lands here.
				ObderenLogger.d(TAG, "Redirect Override: " + url);
				// With the flag off or no DSP view set, the link is only logged, but true still
				// keeps this view from loading it.
				if (openBrowserForOtherLinks && dspWv != null) {
					dspWv.setVisibility(View.INVISIBLE);
					dspWv.loadUrl(url);
				} else {
					ObderenLogger
							.d(TAG,
									"Clicked non-market link. Not opening system browser for url: "
											+ url);
				}

				return true;
			}
			return false; // Default behavior
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ObderenLogger.d(TAG, "Page finished: " + url);

			if (mActivity != null) {
				mActivity.setProgressBarIndeterminateVisibility(false);
			}
			ObderenWebView.this.hideProgress();

			wv.setLoading(false);
			// Records the host used by shouldOverrideUrlLoading for the same-host check.
			lastFinishedPage = Uri.parse(url);
			super.onPageFinished(view, url);
		}

		public WebView getDspWebView() {
			return dspWv;
		}

		public void setDspWebView(WebView dspWebView) {
			this.dspWv = dspWebView;
		}
	}

	/**
	 * Called by the client callbacks to clear the flag; the load overrides set the field directly.
	 */
	synchronized public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// Each load entry point marks the view busy until onPageFinished or onReceivedError clears
		// the flag.
		loading = true;
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		loading = true;
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		loading = true;
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void loadUrl(String url) {
		loading = true;
		super.loadUrl(url);
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; otherwise the parent's measure specs pass through
		// unchanged.
		if (actualWidth > 0 && actualHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(actualWidth,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(actualHeight,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createDspWebView() {
		WebView dspWebView = new WebView(getContext());
		dspWebView.getSettings().setJavaScriptEnabled(true);
		dspWebView.setWebViewClient(new DspWebViewClient());
		return dspWebView;
	}

}
