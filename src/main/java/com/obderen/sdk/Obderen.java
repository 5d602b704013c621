package com.obderen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.UserTrackingProvider;
import com.obderen.clientapi.UserTrackingProviderImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

/**
 * Main entry point into the Obderen functionality.  Use of this class starts with a call to 
 * <code> getObderen(Context) </code>.
 */
public class Obderen {

	// Default Obderen preferences
	private static final String PREFS_NAME = "obderen_prefs";

	/* App wall cache shared by every wall created through this object.
	 */
	private final AppWallMarkupCache appWallCache = new AppWallMarkupCache();

	private static Obderen obderen;
	private static final String TAG = "obderen.sdk";

	/* Composites */
	private UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();

	/* Configuration */
	private static final String PROPERTY_FILE_RESOURCE = "/com/obderen/config/ObderenConfig.properties";
	private static final String PROPNAME_APPWALL_URL = "appwall.url";
	private static final String PROPNAME_ADSERVER_URL = "adserver.url";
	private static final String PROPNAME_SDK_DATA_USER_DATA_URL = "sdk.data.user.data.url";
	private static final String PROPNAME_SDK_DATA_USER_EVENT_URL = "sdk.data.user.event.url";
	private static final String PROPNAME_INSTALL_TRACKING_URL = "install.tracking.url";

	private Context mContext;
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * Defines types of wall display.
	 */
	public enum WallDisplayType {
		/**
		 * Display a popup window on top of activity
		 */
		POPUP,
		/**
		 * Display AppWall over entire screen
		 */
		FULL_SCREEN,
		/**
		 * Display embedded AppWall w/in host activity
		 */
		EMBEDDED
	};

	public static WallDisplayType getWallDisplayType(int n) {
		WallDisplayType wt = WallDisplayType.POPUP;
		// A value at or beyond the number of types falls back to POPUP, e.g. 3 or 7 both give
		// POPUP.
		if (n < WallDisplayType.values().length) {
			wt = WallDisplayType.values()[n];
		}
		return wt;
	}

	/**
	 * Defines types of banner ad display.
	 */
	public enum BannerAdDisplayType {
		/**
		 * Display interstitial in popup window
		 */
		POPUP,
		/**
		 * Display interstitial in full screen window
		 */
		FULL_SCREEN,
		/**
		 * Display embedded banner ad
		 */
		EMBEDDED
	};

	private int siteId;
	private String appWallUrl;
	private String adServerUrl;
	private String sdkDataUserDataUrl;
	private String sdkDataUserEventUrl;
	private String installTrackingUrl;
	private boolean cacheIndicatorEnabled = false;
	private boolean hardwareAcceleratedWall = true;

	// Indicates tracking init has been called
	private boolean usageTrackingInitialized = false;

	private Obderen(Context context) {
		if (context == null) {
			ObderenLogger.w(TAG, "Loaded Obderen without context. This is not preferred.");
		}

		mContext = context;

		// Read in server URLs from the configuration properties
		URL url = Obderen.class.getResource(PROPERTY_FILE_RESOURCE);
		Properties props = new Properties();

		InputStream propsStream = null;
		try {
			propsStream = url.openStream();
			props.load(propsStream);			
			appWallUrl = props.getProperty(PROPNAME_APPWALL_URL);
			// Each property falls back on its own, so a file with only some keys set still gets
			// defaults for the rest; a blank or whitespace-only value counts as missing.
			if (appWallUrl == null || appWallUrl.trim().equals("")) {
				appWallUrl = "http://wall.adnetwork.example/";
			}
			
			adServerUrl = props.getProperty(PROPNAME_ADSERVER_URL);
			if (adServerUrl == null || adServerUrl.trim().equals("")) {
				adServerUrl = "http://ads.adnetwork.example/";
			}
			
			sdkDataUserDataUrl = props.getProperty(PROPNAME_SDK_DATA_USER_DATA_URL);
			if (sdkDataUserDataUrl == null || sdkDataUserDataUrl.trim().equals("")) {
				sdkDataUserDataUrl = "http://sdkdata.adnetwork.example/v2/user/data";
			}

			sdkDataUserEventUrl = props.getProperty(PROPNAME_SDK_DATA_USER_EVENT_URL);
			if (sdkDataUserEventUrl == null || sdkDataUserEventUrl.trim().equals("")) {
				sdkDataUserEventUrl = "http://sdkdata.adnetwork.example/v2/user/event";
			}

			installTrackingUrl = props.getProperty(PROPNAME_INSTALL_TRACKING_URL);
			if (installTrackingUrl == null || installTrackingUrl.trim().equals("")) {
				installTrackingUrl = "https://ads.adnetwork.example/";
			}

		}
		catch (Exception e) {
			ObderenLogger.e(TAG, "Property initialization error: " + e.getMessage());
			
			// If the property values cannot be retrieved from the property file then default to well known values
			ObderenLogger.i(TAG, "Using default production servers for Obderen configuration");
			appWallUrl = "http://wall.adnetwork.example/";
			adServerUrl = "http://ads.adnetwork.example/";
			installTrackingUrl = "https://ads.adnetwork.example/";
			sdkDataUserDataUrl = "http://sdkdata.adnetwork.example/v2/user/data";
			sdkDataUserEventUrl = "http://sdkdata.adnetwork.example/v2/user/event";
		}
		finally {
			if (propsStream != null) {
				try {
					propsStream.close();
				}
				catch (IOException ioe) {
					ObderenLogger.w(TAG, "Unable to close properties stream. " + ioe.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the single Obderen instance, creating it on first use.
	 * 
	 * @param context
	 * @return Provides the ability to interact with the SDK.  
	 * 
	 */
	public static synchronized Obderen getObderen(Context context) {
		// Only the first call creates the instance, so the context given on later calls is never
		// stored.
		if (obderen == null) {
			obderen = new Obderen(context);
			
			// Initializes usage tracking on a background thread
			Runnable r = new Runnable() {
				public void run() {
					obderen.initUsageTracking(context);
				}
			};
			// This thread races with any other caller of initUsageTracking; that method is
			// synchronized and checks its flag, so the init runs once.
			new Thread(r).start();
		}
		
		return obderen;
	}

	/**
	 * A siteId of zero or less is ignored here and the previous value stays; setSiteId has no such
	 * check.
	 */
	public void onCreate(Activity activity, int siteId)
	{
		if (siteId > 0) {
			this.siteId = siteId;
		}
	}

	/**
	 * Pre-loads the interstitials w/in the system for the given sizes.
	 * 
	 * @param context
	 * @param interstitialSizes
	 */
	public void cacheInterstitial(Context context, InterstitialSize... interstitialSizes) {
		cacheInterstitial(context, null, interstitialSizes);
	}

	/**
	 * Pre-loads the interstitials w/in the system for the given sizes.
	 * 
	 * @param context
	 * @param adParameters
	 * @param interstitialSizes
	 */
	public void cacheInterstitial(Context context, AdParameters adParameters, InterstitialSize... interstitialSizes) {
		for (InterstitialSize is : interstitialSizes) {
			cacheInterstitial(context, adParameters, is);
		}
	}

	/**
	 *
	 * @param context
	 * @param interstitialSizes
	 */
	public void cacheInterstitial(Context context, EnumSet<InterstitialSize> interstitialSizes) {
		cacheInterstitial(context, null, interstitialSizes);
	}

	@SuppressWarnings("javadoc")
	public void cacheInterstitial(Context context, AdParameters adParameters, EnumSet<InterstitialSize> interstitialSizes) {
		for (InterstitialSize is : interstitialSizes) {
			cacheInterstitial(context, adParameters, is);
		}
	}

	public void cacheBannerAd(Context context, AdParameters adParameters, EnumSet<BannerAdSize> bannerAdSizes) {
		for (BannerAdSize size : bannerAdSizes) {
			cacheBannerAd(context, adParameters, size);
		}
	}

	/**
	 *
	 * @param context
	 * @param interstitialSize
	 */
	public void cacheInterstitial(Context context, InterstitialSize interstitialSize) {
		cacheInterstitial(context, null, interstitialSize);
	}

	@SuppressWarnings("javadoc")
	@Deprecated
	public void cacheInterstitial(Context context, AdParameters adParameters, InterstitialSize interstitialSize) throws IllegalStateException {
		// This check runs before the connection check, so a missing siteId throws even while
		// offline.
		if (siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
		}

		// With no connection nothing is cached and the caller gets no error.
		if (!ConnectionManager.isActiveConnection(context)) {
			ObderenLogger.d(TAG, "No internet connection to cache an interstitial");
			return;
		}

		// The interstitial size is mapped to a banner size by position, so both enums must keep
		// their constants in the same order, e.g. the second InterstitialSize becomes the second
		// BannerAdSize.
		BannerAdHelper.adCacheMgr.cacheBannerAd(context, adParameters, BannerAdSize.values()[interstitialSize.ordinal()], null);
	}

	@SuppressWarnings("javadoc")
	public void cacheBannerAd(Context context, AdParameters adParameters, BannerAdSize bannerAdSize) throws IllegalStateException {
		if (siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before cacheBannerAd can be used");
		}

		if (!ConnectionManager.isActiveConnection(context)) {
			ObderenLogger.d(TAG, "No internet connection to cache a banner ad");
			return;
		}

		BannerAdHelper.adCacheMgr.cacheBannerAd(context, adParameters, bannerAdSize, null);
	}

	/**
	 * Clears the AppWall and interstitial cache.
	 */
	public void clearCache() {
		// Clears both the shared AppWall cache and the static banner cache, so the cache is
		// emptied for every wall this instance created.
		appWallCache.clear();
		BannerAdHelper.adCacheMgr.clearCache();
		ObderenLogger.i(TAG, "AppWall and interstitial cache cleared");
	}

	/**
	 * Displays an interstitial of the given size.
	 * 
	 * @param context
	 * @param interstitialSize
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public void displayInterstitial(Context context, InterstitialSize interstitialSize) {
		displayInterstitial(context, null, interstitialSize);
	}

	/**
	 * Displays an interstitial of the given size.
	 * 
	 * @param context
	 * @param adParameters
	 * @param interstitialSize
	 * @deprecated
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public void displayInterstitial(final Context context, AdParameters adParameters, InterstitialSize interstitialSize) throws IllegalStateException {
		ObderenLogger.d(TAG, "Request to display interstitial w/size: " + interstitialSize);

		BannerAd interstitialAd = new BannerAd(true);
		// Same positional enum mapping as in cacheInterstitial.
		interstitialAd.bannerAdSize = BannerAdSize.values()[interstitialSize.ordinal()];
		if (adParameters != null) {
			interstitialAd.setAdParameters(adParameters);
		}

		// The siteId check is outside the try below, so this exception reaches the caller while
		// task failures are only logged.
		if (siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
		}

		try {
			final DisplayInterstitialTask task = new DisplayInterstitialTask(context, interstitialAd);
			task.setAdCacheMgr(BannerAdHelper.adCacheMgr);
			task.setCacheIndicatorEnabled(cacheIndicatorEnabled);
			task.setBannerAdSize(interstitialAd.bannerAdSize);

			task.execute();
		}
		catch (Exception ex) {
			ObderenLogger.e(TAG, "Exception occured when displaying interstitial: " + ex.getMessage());
		}
	}

	/**
	 * Displays an interstitial of the given size.
	 * 
	 * @param context
	 * @param adParameters
	 * @param bannerAdSize
	 */
	public void displayInterstitial(Context context, AdParameters adParameters, BannerAdSize bannerAdSize) throws IllegalStateException {
		ObderenLogger.d(TAG, "Request to display interstitial w/size: " + bannerAdSize);

		BannerAd interstitialAd = new BannerAd(true);
		interstitialAd.bannerAdSize = bannerAdSize;
		if (adParameters != null) {
			interstitialAd.setAdParameters(adParameters);
		}

		if (siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before displayInterstitial can be used");
		}

		try {
			final DisplayInterstitialTask task = new DisplayInterstitialTask(context, interstitialAd);
			task.setAdCacheMgr(BannerAdHelper.adCacheMgr);
			task.setCacheIndicatorEnabled(cacheIndicatorEnabled);
			task.setBannerAdSize(bannerAdSize);

			task.execute();
		}
		catch (Exception ex) {
			ObderenLogger.e(TAG, "Exception occured when displaying interstitial: " + ex.getMessage());
		}
	}

	/**
	 * Precaches the AppWall.
	 * 
	 * siteId must be set prior to calling this method.
	 * 
	 * @param context
	 */
	public void cacheAppWall(Context context) throws IllegalStateException {
		cacheAppWall(context, null);
	}

	/**
	 * Precaches the AppWall
	 * 
	 * siteId must be set prior to calling this method.
	 * 
	 * @param context
	 * @param adParameters Optional settings.
	 */
	public void cacheAppWall(Context context, AdParameters adParameters) throws IllegalStateException {
		AppWall appWall = new AppWall();
		appWall.setAdParameters(adParameters);
		AppWallHelper awHelper = new AppWallHelper(appWall);
		awHelper.setSiteId(siteId);
		awHelper.setAppWallCache(appWallCache);

		awHelper.cacheAppWall(context);
	}

	/** Retrieves an embedded banner ad of the given size. */
	@SuppressWarnings("javadoc")
	public BannerAdResult getBannerAd(Activity context, AdParameters adParameters, BannerAdSize bannerAdSize) throws IllegalStateException {
		BannerAd bannerAd = new BannerAd(false);		// embedded ad
		bannerAd.bannerAdSize = bannerAdSize;
		bannerAd.setAdParameters(adParameters);
		BannerAdHelper bannerAdHelper = new BannerAdHelper(context, bannerAd);
		bannerAd.setBannerAdHelper(bannerAdHelper);

		return bannerAdHelper.getBannerAd(bannerAdSize, cacheIndicatorEnabled);
	}

	/**
	 * Displays the AppWall using the given display type.
	 * 
	 * siteId must be set prior to calling this method.
	 * 
	 * @param context
	 * @param wallDisplayType Type of popup. 
	 */
	public void displayWall(Context context, WallDisplayType wallDisplayType) throws IllegalStateException {
		displayWall(context, null, wallDisplayType);
	}

	/**
	 * Displays the AppWall using the given display type.
	 * 
	 * siteId must be set prior to calling this method.
	 * 
	 * @param context 
	 * @param adParameters 
	 * @param wallDisplayType
	 */
	public void displayWall(Context context, AdParameters adParameters, WallDisplayType wallDisplayType) throws IllegalStateException {
		// The wall gets whatever siteId is set now; displayWall itself does no siteId check.
		AppWall appWall = createAppWall(context, adParameters);

		appWall.display(context, wallDisplayType);
	}

	public AppWall createAppWall(Context context, AdParameters adParameters) {
		AppWall appWall = new AppWall();
		appWall.setAdParameters(adParameters);
		AppWallHelper awHelper = appWall.appWallHelper;
		awHelper.setSiteId(siteId);
		awHelper.setAppWallUrl(appWallUrl);
		awHelper.setAppWallCache(appWallCache);
		awHelper.setCacheIndicatorEnabled(cacheIndicatorEnabled);
		awHelper.setHardwareAcceleratedWall(hardwareAcceleratedWall);

		return appWall;
	}

	@SuppressWarnings("javadoc")
	public synchronized WallResult getWall(Activity activity) {
		return getWall(activity, null);
	}

	@SuppressWarnings("javadoc")
	public synchronized WallResult getWall(Activity activity, AdParameters parameters) {
		return getWall(activity, siteId, parameters);
	}

	@SuppressWarnings("javadoc")
	public synchronized WallResult getWall(Activity activity, int siteID, AdParameters parameters) {
		AppWall appWall = new AppWall();
		appWall.setAdParameters(parameters);
		AppWallHelper awHelper = appWall.appWallHelper;
		awHelper.setAppWallUrl(appWallUrl);
		awHelper.setSiteId(siteID);
		awHelper.setAppWallCache(appWallCache);
		awHelper.setHardwareAcceleratedWall(isHardwareAcceleratedWall());

		return awHelper.getWall(activity);
	}
	
	private long mLastOpenTime = 0;
	

	/**
	 * Tracks an "open" event, ignoring events that follow the previous one within two seconds.
	 */
	private void trackOpenCount() {

		//Ensure 'open' events are being tracked
		if(!shouldTrackOpens())return;
		
		//Check to make sure this is not a duplicate event 
		long now = System.currentTimeMillis();
		// The window is measured from the last tracked open, not the last ignored one, e.g. opens
		// at 10000, 11500 and 12000 ms track the first and third only. The initial 0 means the
		// first call always passes.
		if(now-mLastOpenTime < 2000){
			ObderenLogger.v(TAG, "Previous open event tracked recently, ignoring new event.");
			return;
		}
		
		mLastOpenTime = now;

		trackEvent("open");
	}
	
	
	/**
	 * Begins a new session between the user and your App.  For most applications this should correspond to the the 'User Opens App' event.<br\>
	 * On the first launch a "first_open" event is tracked as well.
	 * 
	 */
	public void startSession() {

		// Without a context the first-launch check is skipped, so first_open is never sent but
		// open still is.
		if(getContext() != null){

			SharedPreferences mPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing key reads as true, so a fresh install or cleared preferences counts as a
			// first launch.
			boolean isFirstLaunch = mPreferences.getBoolean("first_launch", true);

			if(isFirstLaunch){
				SharedPreferences.Editor editor = mPreferences.edit();
				// The flag is committed before the event is sent, so first_open is attempted at
				// most once, even if sending fails or open tracking is off.
				editor.putBoolean("first_launch", false);
				editor.commit();
				trackInstallConversion();
			}
		}

		// first_open goes before open on the first launch.
		trackOpenCount();
		
		
	}
	
	//Report back to Obderen that the app has been installed. 
	private void trackInstallConversion(){

		//Ensure 'open' events are being tracked
		if(!shouldTrackOpens())return;


		trackEvent("first_open");
	}



	/**
	 * Call this method when the User Session has ended, such as when the app loses focus.
	 */
	public void endSession() { };


	/**
	 * Via an asynchronous task, sends user data to Obderen which is used to improve Obderen's ability to deliver
	 * relevant ads to end users. 
	 * 
	 * @param context Application context
	 * @param userData An instance of {@code UserData} that represents a collection (key-value pairs) of mobile user 
	 * data which will be forwarded to Obderen to help improve the ability to serve relevant ads.
	 */
	public void sendUserData(final Context context, final UserData userData) {

		Runnable runnable = new Runnable() {
			public void run() {

				try {
					ObderenHttpApiParameters parameters = parameterBuilder.buildObderenHttpApiParameters(context);
					UserTrackingProvider provider = new UserTrackingProviderImpl();

					// Iterate through and include all UserData values into the tracking params
					Map<String, String> udMap = userData.getPropertyMap();
					// An empty map sends nothing; only a warning is logged.
					if (udMap.size() > 0) {
						// Add each property in map into name-value pair for http request
						for (Map.Entry<String, String> entry : udMap.entrySet()) {
							ObderenLogger.d(TAG, String.format("Including UserData property %s.  Value = %s", entry.getKey(), entry.getValue()));
							// Each property is added as a separate name-value pair on top of the
							// parameters built from the device context.
							parameters.addNameValuePair(entry.getKey(), entry.getValue());
						}

						ObderenLogger.i(TAG, "Sending UserData collection to Obderen");
						provider.sendUserData(sdkDataUserDataUrl, parameters);
					}
					else {
						ObderenLogger.w(TAG, "UserData collection is empty and will not be sent to Obderen");
					}
				}
				catch (Exception e) {
					// Failures are only logged; the caller is not told.
					ObderenLogger.e(TAG, "Error when sending user data to Obderen " + e.getMessage());
				}
			}
		};

		initAndExecTrackingAsyncWork(context, runnable);
	}



	/*
	 * Starts a thread that ensures usage tracking is initialized, then posts the given work
	 * to the main thread.
	 */
	private void initAndExecTrackingAsyncWork(final Context ctx, final Runnable runnable) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					// Init runs on this background thread before posting, so the posted work can
					// build parameters on an initialized builder.
					initUsageTracking(ctx);

					Handler mainHandler = new Handler(ctx.getMainLooper());
					// The work runs on the main thread of ctx, not on this thread.
					mainHandler.post(runnable);
				}
				catch (Exception e) {
					// If init or the post throws, the work is dropped and only a debug message is
					// logged.
					ObderenLogger.d(TAG, e.getMessage());
				}
			}
		};

		new Thread(r).start();
	}

	/*
	 * Initializes subsystem to track device information that is included in user data collection.
	 */
	private synchronized void initUsageTracking(Context ctx) {
		ObderenLogger.i(TAG, "initUsageTracking starting in thread: " + Thread.currentThread().getName());

		if (!usageTrackingInitialized) {
			try {
				UsageTrackingParameterBuilder.init(ctx);
				// Set only on success, so after an IllegalAccessException the next call tries init
				// again.
				usageTrackingInitialized = true;
			}
			catch (IllegalAccessException e) {}
		}

	}

	/**
	 * Returns the currently assigned siteId.
	 * 
	 * @return
	 */
	public int getSiteId() {
		return siteId;
	}

	/**
	 * Sets the siteId used to identify the Obderen account to use (The siteId is an integer and is 
	 * mapped to your Obderen account).
	 * @param siteId
	 */
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	/**
	 * Returns true if the Wall will be displayed w/in a hardware accelerated Activity.
	 * 
	 * Will return true by default.
	 * 
	 * @return
	 */
	public boolean isHardwareAcceleratedWall() {
		return hardwareAcceleratedWall;
	}

	/* Sends the given event together with the siteId; a null event is sent as an empty string */
	@SuppressWarnings("javadoc")
	public String trackEvent(final String event) {
		UserTrackingProviderImpl provider = new UserTrackingProviderImpl();

		
		ObderenHttpApiParameters parameters = parameterBuilder.buildObderenHttpApiParameters(getContext());

		String e = event == null ? "" : event;
		parameters.addNameValuePair("event", e);
		// siteID is sent as a decimal string, including 0 when no site has been set.
		parameters.addNameValuePair("siteID", getSiteId() + "");

		return provider.sendEventData(sdkDataUserEventUrl, parameters);
	}

	/**
	 * When calling <code>displayWall(), this value determines if Android hardware acceleration will be used</code>.
	 * 
	 * Default is true.
	 * 
	 * @param use
	 */
	public void setHardwareAcceleratedWall(boolean use) {
		hardwareAcceleratedWall = use;
	}

	@SuppressWarnings("javadoc")
	static void clear() {
		// The next getObderen call then builds a new instance and starts another tracking init
		// thread.
		obderen = null;
	}

	@SuppressWarnings("javadoc")
	String getAppWallUrl() {
		return appWallUrl;
	}

	@SuppressWarnings("javadoc")
	void setAppWallUrl(String url) {
		appWallUrl = url;
	}

	@SuppressWarnings("javadoc")
	String getAdServerUrl() {
		return adServerUrl;
	}

	@SuppressWarnings("javadoc")
	void setAdServerUrl(String adServerUrl) {
		this.adServerUrl = adServerUrl;
	}

	/**
	 * Sets a flag shared by the AppWall and BannerAd that decides whether an image
	 * indicating that the ad or wall was pulled from cache is displayed.
	 * 
	 * @param isEnabled Default is false
	 */
	void setCacheIndicatorEnabled(boolean isEnabled) {
		cacheIndicatorEnabled = isEnabled;
	}

	/**
	 * @return true if the cache indicator image will be decorated with the wall or ad.
	 */
	boolean isCacheIndicatorEnabled() {
		return cacheIndicatorEnabled;
	}

	@SuppressWarnings("javadoc")
	String getSdkDataUserDataUrl() {
		return sdkDataUserDataUrl;
	}

	@SuppressWarnings("javadoc")
	void setSdkDataUserDataUrl(String sdkDataUserDataUrl) {
		this.sdkDataUserDataUrl = sdkDataUserDataUrl;
	}

	@SuppressWarnings("javadoc")
	String getSdkDataUserEventUrl() {
		return sdkDataUserEventUrl;
	}

	@SuppressWarnings("javadoc")
	void setSdkDataUserEventUrl(String sdkDataUserEventUrl) {
		this.sdkDataUserEventUrl = sdkDataUserEventUrl;
	}

	@SuppressWarnings("javadoc")
	String getInstallTrackingUrl() {
		return installTrackingUrl;
	}
	
	 /**
	  * Defaults to true, so opens are tracked unless turned off before startSession.
	  */
	 private boolean mShouldTrackOpens = true;
	/**
	 * Get whether or not Obderen should track "open" events.<br/>
	 * If this value is false, no subsequent open events will be tracked.
	 */
	public boolean shouldTrackOpens() {
		return mShouldTrackOpens;
	}
	
	/**
	 * Set whether or not Obderen should track "open" events.<br/>
	 * If this value is false, no subsequent open events will be tracked.
	 */
	public void setShouldTrackOpens(boolean trackOpens) {
		mShouldTrackOpens = trackOpens;
	}
}
