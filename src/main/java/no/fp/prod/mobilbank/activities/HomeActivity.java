/*
 * Main screen that shows a banner page from AppConfig in a WebView and opens any link from it in
 * an external browser. The banner container R.id.ad is hidden when the URL is missing or loading
 * fails, and made visible when a page finishes. The banner is set up once per creation, either
 * from onCreate on a fresh start or from onRestoreInstanceState after a restore. The back key
 * moves the task to the background instead of closing the screen.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;

public class HomeActivity extends BrivovelBaseActivity {

	private WebView homepage;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// On a restore, onRestoreInstanceState loads the banner instead, since it is only called
		// when there is a saved state; this keeps the load to one per creation.
		if (savedInstanceState == null) {
			loadHomepage();
		}
		
		// Set back knapp på action-bar
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loadHomepage();
    }
	
	@Override
	public void onBackPressed() {
		// Passing true moves the whole task to the back whether or not this activity is its root,
		// so the screen stays alive instead of finishing.
		moveTaskToBack(true);
	}
	
	/** Members **/
	
	private void loadHomepage() {
		// Without a network nothing is set up, and the ad container keeps whatever visibility the
		// layout gives it.
		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		} else {
			
			homepage = (WebView) findViewById(R.id.webview_banner);
			
			// Set web client
			homepage.setWebViewClient(new WebViewClient() {
	
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			    	// Every link is sent to an external browser. Returning true keeps the banner
			    	// WebView on its own page.
			    	Intent i = new Intent();
	                i.setAction(Intent.ACTION_VIEW);
	                i.addCategory(Intent.CATEGORY_BROWSABLE);
	                i.setData(Uri.parse(url));
	                startActivity(i);
	                
			        return true; 
			    }
			    
			    @Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    	// Skjul ad ved feil
			    	((LinearLayout)findViewById(R.id.ad)).setVisibility(View.GONE);
			    	
					super.onReceivedError(view, errorCode, description, failingUrl);
			    }
	
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
					// Vis ad når ferdig
					((LinearLayout)findViewById(R.id.ad)).setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// The default handling in super cancels the load on a certificate error.
					super.onReceivedSslError(view, handler, error);
				}
			});
	
			homepage.getSettings().setAllowFileAccess(false);
			// JavaScript is on for the banner page, while file access stays off.
			homepage.getSettings().setJavaScriptEnabled(true);
	
			String url = AppConfig.getBannerURL();
			// A null, empty or whitespace-only URL hides the ad without loading anything.
			if (url != null && url.trim().length() > 0) {
				homepage.loadUrl(url);
			
			} else {
				// Skjul ad hvis url mangler
				((LinearLayout)findViewById(R.id.ad)).setVisibility(View.GONE);
			}
		}
	}
}
