/*
 * Shows the help page whose address comes from AppConfig in a WebView, with a progress bar visible
 * while each page loads. JavaScript and file access are both off, and the page is loaded only when
 * a network is available.
 */
package no.fp.prod.mobilbank.activities;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ReloadWebView;

public class HelpActivity extends BrivovelBaseActivity implements ReloadWebView {

	private ProgressBar progressBar;
	private WebView help;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		progressBar = (ProgressBar) findViewById(R.id.load_url);
		help = (WebView) findViewById(R.id.webview_help);

		// Set web client
		help.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start and hidden in onPageFinished, so links followed inside
				// the help page show it too.
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				view.clearCache(true);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The default handling cancels the load; no toast is shown here, unlike the
				// contact screen.
				super.onReceivedSslError(view, handler, error);
			}
		});

		help.getSettings().setAllowFileAccess(false);
		help.getSettings().setJavaScriptEnabled(false);

		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		} else {
			reload();
		}
		
		// Clear menu items
		if (savedInstanceState == null) {
			// The menu is hidden only on a fresh start, not when the activity is recreated from
			// saved state.
			setHideMenu(true);
		}
	}

	/**
	 * Reload web-page
	 */
	@Override
	public void reload() {
		if (help != null) {
			help.loadUrl(getUrlFromConfig());
		}
	}

	/**
	 * Private methods
	 */

	private String getUrlFromConfig() {
		// AppConfig is read only on the first call; an empty URL gives a toast and "" that first
		// time, after which "" is returned silently.
		if (url == null) {
			url = AppConfig.getHelpURL();

			if (url.length() > 0) {
				return url;
			} else {
				showToast(R.string.app_error);
				return "";
			}
		}

		return url;
	}
}
