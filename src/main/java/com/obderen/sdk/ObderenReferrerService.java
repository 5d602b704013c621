package com.obderen.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.InstallAdProvider;
import com.obderen.clientapi.InstallAdProviderImpl;

/**
 * This service's purpose is to send data from the {@link ObderenReferrerHandler} back to the Obderen
 * server.  It is triggered from the {@link ObderenReferrerHandler}
 **/
public class ObderenReferrerService extends Service {
  
    private static final String TAG = "obderen.ReferrerService";
    /**
     * Key shared with ObderenReferrerHandler, which puts the click id under it.
     */
    public static final String EXTRA_OBDEREN_REFERRER = "com.obderen.sdk.EXTRA_OBDEREN_REFERRER";
    /**
     * Lets the inner thread reach the enclosing service instance for Obderen.getObderen.
     */
    public ObderenReferrerService mThis = this;

    @Override
    public void onCreate() {
        ObderenLogger.d(TAG, "ObderenReferrerService onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ObderenLogger.d(TAG, "ObderenReferrerService onDestroy()");
        super.onDestroy();
    }

    /**
     * Creates a thread that sends the install tracking data to Obderen.
     * @param intent   the intent that was generated in the ObderenReferrerHandler.
     **/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
        	String referrer = intent.getStringExtra(EXTRA_OBDEREN_REFERRER);
            InstallPostBack installPostBack = new InstallPostBack(referrer);
            // The network send runs on its own thread because onStartCommand is called on the main
            // thread.
            installPostBack.start();
        } else {
        	ObderenLogger.i(TAG, "Null intent passed to ObderenReferrerService.  Install tracking will not continue.");
        	// With no intent there is no referrer to send, so the service stops at once.
        	stopSelf();
        }
        // Service is not restarted if killed.
        return Service.START_NOT_STICKY; 
    }
    
    /**
     * Runs a single send and stops the service in finally, whether or not the send succeeded.
     */
    class InstallPostBack extends Thread{
        final String referrer;
        final Context context;
        
        public InstallPostBack(String referrer) {
        	// Captured when the thread is constructed, before it starts.
        	context = getApplicationContext();
        	this.referrer = referrer;
        }
        
        @Override
        public void run() {
        	try {
        	    ObderenLogger.i(TAG, "Sending install tracking data to Obderen");
        		
        	    UsageTrackingParameterBuilder.init(context);
        	    ObderenLogger.d(TAG, "UsageTrackingParameterBuilder init() complete");
        	    
        	    UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
        		ObderenHttpApiParameters installParams = 
        		    parameterBuilder.buildObderenHttpApiParameters(context, referrer);
        		InstallAdProvider installAdProvider = new InstallAdProviderImpl();
        		installAdProvider.sendObderenInstall(Obderen.getObderen(mThis).getInstallTrackingUrl(), installParams);
        	} catch (Exception ex) {
        		ObderenLogger.e(TAG, "Error when sending Obderen install: " +  ex.getMessage(), ex);
        	} finally {
        		stopSelf();
        	}
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
}
