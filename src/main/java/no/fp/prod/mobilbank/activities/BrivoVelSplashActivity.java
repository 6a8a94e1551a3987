package no.fp.prod.mobilbank.activities;

import android.os.Bundle;
import android.os.Handler;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;

/**
 * Display the splash screen when starting the app and continue to the login
 * screen after the configured splash duration.
 */
public class BrivoVelSplashActivity extends BrivovelBaseActivity 
{
	/**
	 * Created when the activity is constructed, so the posted Runnable runs on the UI thread.
	 */
	private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// AppConfig gets its resources first, because getSplashDuration below reads AppConfig.
		AppConfig.setResources(getResources());
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_meta_tech_splash);
         
        continueAfterDelay();
    }

    @Override
    protected void onResume() 
    {
    	continueAfterDelay();
    	
        super.onResume();
    }

    @Override
    protected void onPause() 
    {
    	// onResume posts the navigation again.
    	handler.removeCallbacksAndMessages(null);
    	
        super.onPause();
    }

	private void continueAfterDelay()
	{
        // Navigate to the login screen after the splash duration. A navigation already posted is
        // replaced, so onCreate and onResume together open the login screen once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
        	new Runnable() 
        	{
			    @Override
		    	public void run() 
		    	{
		    		navigateToLogin();
		    	}
		  	}, 
		  	AppConfig.getSplashDuration());
	}
}
