package com.obderen.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Container view wrapping Obderen.  This is used for the banner ads.
 */
public class ObderenAdView extends RelativeLayout {
	private static final String TAG = "obderen.ObderenAdView";

	/**
	 * Set to true to force the view to have its width set to the default.  Set to false to
	 * allow this view to scale to fill the device's entire screen.
	 */
	public boolean mForceExactWidth = true;

	/**
	 * Set to true to force the view to have its height set to the default.  Set to false to
	 * allow this view to resize to its contents.
	 */
	public boolean mForceExactHeight = false;

	protected ObderenWebView mObderenWebView;
	protected Context mContext;
	/**
	 * Only stored and returned here; nothing in this class reads it for layout.
	 */
	private int mScaleSize = 0;
	private LinearLayout mProgressLayout;

	/**
	 * 
	 * @param context Context of the view
	 */
	public ObderenAdView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 
	 * @param attrs Optional
	 * @param context Context of the view
	 */
	public ObderenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 *
	 * @param context Context of the view
	 * @param attrs Optional attributes
	 * @param defStyle Optional default style
	 */
	public ObderenAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Results in a loading indicator being displayed over all elements of the view.
	 */
	public void showProgress() {
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides any view that was used to show the progress.
	 */
	public void hideProgress() {
		mProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * Allows access to the WebView hosted by this view.
	 * 
	 * @return the hosted WebView
	 */
	public ObderenWebView getWebView() {
		return mObderenWebView;
	}

	/**
	 * Creates the WebView hosted by this view.
	 */
	protected void createWebView() {
		mObderenWebView = new ObderenWebView(mContext, this);
	}

	/**
	 * Initializes and wires up the main view, and other sub views used to support 
	 * advertisement view.
	 * 
	 * @param context Context passed in from super but will be set at this level which is made accessible
	 */
	public void init(Context context) {
		mContext = context;

		// The view wraps its content unless a parent replaces these params.
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// LayoutParams for web host view
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		/**
		 *  LayoutParams for the progress view.  Its size starts at zero and is set in onMeasure().
		 */
		RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both start at zero so the overlay takes no space before the first measure copies the web
		// view's size.
		progressLayoutParams.width = 0;
		progressLayoutParams.height = 0;

		mProgressLayout = new LinearLayout(mContext);
		// Alpha 192 of 255 gives black at about 75% opacity, so the ad stays faintly visible under
		// the spinner.
		mProgressLayout.setBackgroundColor(Color.argb(192, 0, 0, 0));
		mProgressLayout.setGravity(Gravity.CENTER);

		ProgressBar spinner = new ProgressBar(mContext);
		spinner.setIndeterminate(true);

		// Fixed at 50 by 50 pixels, so the spinner does not scale with screen density.
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(50, 50);
		spinnerLayoutParams.gravity = Gravity.CENTER;
		spinner.setLayoutParams(spinnerLayoutParams);
		
		mProgressLayout.addView(spinner);

		createWebView();
		mObderenWebView.setAdViewContainer(this);
		
		// The overlay starts hidden; showProgress must be called to display it.
		hideProgress();

		this.addView(mObderenWebView, wvLayoutParams);
		// Added after the web view so the overlay draws on top of it.
		addView(mProgressLayout, progressLayoutParams);
}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size the progress overlay to match the web view
		if (mProgressLayout != null) {
			// Set before super.onMeasure so the overlay takes the web view's current size in this
			// same pass.
			mProgressLayout.getLayoutParams().height = mObderenWebView.actualHeight;
			mProgressLayout.getLayoutParams().width = mObderenWebView.actualWidth;
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		// Forward message along
	}

	/**
	 * Does nothing.
	 * 
	 * @param toInterfaceOrientation
	 * @param duration
	 */
	public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
		// Nothing to do
	}

	/**
	 * @return the scale size
	 */
	@SuppressWarnings("javadoc")
	public int getScaleSize() {
		return mScaleSize;
	}

	/**
	 * @param size the scale size
	 */
	public void setScaleSize(int size) {
		mScaleSize = size;
	}

}
