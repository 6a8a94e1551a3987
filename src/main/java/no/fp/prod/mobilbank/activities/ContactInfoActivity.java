/*
 * Displays contact details (opening hours, phone, email, website) taken from a configured web page
 * and lets the user dial, email or open the site. onCreate styles the buttons and text views,
 * choosing sizes by screen, and loads the page in a WebView with a JavaScript bridge named
 * HTMLOUT. When the page finishes, setValues runs JavaScript that calls back into
 * ContactJavaScriptInterface, which stores link targets in the *Url fields and display text in the
 * plain fields. After a 500 ms delay those fields are shown and the buttons enabled, and the call,
 * sendEmail and visitWebsite handlers then act on the stored link targets.
 */
package no.fp.prod.mobilbank.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ReloadWebView;
import no.fp.prod.mobilbank.Utility;

public class ContactInfoActivity extends BrivovelBaseActivity implements
		ReloadWebView {

	private ProgressBar progressBar;
	private WebView contactInfo;

	private Button call;
	private Button send;
	private Button visit;

	/**
	 * Address of the contact page, read from AppConfig once and cached by getUrlFromConfig.
	 */
	private String url;
	/**
	 * Link targets set by the page's script functions and consumed by the button handlers; the
	 * fields below hold the visible text instead.
	 */
	private String phoneUrl;
	private String emailUrl;
	private String websiteUrl;

	/**
	 * Display text taken from the page, written by the JavaScript bridge and read in the delayed
	 * runnable in setValues.
	 */
	private String open;
	private String phone;
	private String email;
	private String website;

	private TextView web_label;
	private TextView open_label;
	private TextView phone_label;
	private TextView email_label;

	private TextView web_value;
	private TextView open_value;
	private TextView phone_value;
	private TextView email_value;

	private final static int BUTTON_FONT_SIZE = 9;
	private final static int LABEL_FONT_SIZE = 6;
	/**
	 * Label and value sizes in points; the SMALL variants replace them when Utility.hasSmallScreen
	 * is true, giving 4 and 8 points instead of 6 and 10.
	 */
	private final static int LABEL_SMALL_FONT_SIZE = 4;

	private final static int VALUE_FONT_SIZE = 10;
	private final static int VALUE_SMALL_FONT_SIZE = 8;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_info);

		call = (Button) findViewById(R.id.button_call);
		send = (Button) findViewById(R.id.button_send);
		visit = (Button) findViewById(R.id.button_visit);

		// Set fonts
		call.setTypeface(Utility.getMainFont(this));
		call.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

		send.setTypeface(Utility.getMainFont(this));
		send.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

		visit.setTypeface(Utility.getMainFont(this));
		visit.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);


		if (web_value == null) {
			web_value = (TextView) findViewById(R.id.web_value);
		}

		if (open_value == null) {
			open_value = (TextView) findViewById(R.id.open_value);
		}

		if (phone_value == null) {
			phone_value = (TextView) findViewById(R.id.phone_value);
		}

		if (email_value == null) {
			email_value = (TextView) findViewById(R.id.email_value);
		}

		if (web_label == null) {
			web_label = (TextView) findViewById(R.id.web_label);
		}

		if (open_label == null) {
			open_label = (TextView) findViewById(R.id.open_label);
		}

		if (phone_label == null) {
			phone_label = (TextView) findViewById(R.id.phone_label);
		}

		if (email_label == null) {
			email_label = (TextView) findViewById(R.id.email_label);
		}

		int valueFontSize;
		int labelFontSize;

		// Set fonts
		if (Utility.hasSmallScreen(this)) {
			valueFontSize = VALUE_SMALL_FONT_SIZE;
			labelFontSize = LABEL_SMALL_FONT_SIZE;
		} else {
			valueFontSize = VALUE_FONT_SIZE;
			labelFontSize = LABEL_FONT_SIZE;
		}

		// Set fonts
		web_value.setTypeface(Utility.getRegularFont(this));
		web_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, valueFontSize);

		open_value.setTypeface(Utility.getRegularFont(this));
		open_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, valueFontSize);

		phone_value.setTypeface(Utility.getRegularFont(this));
		phone_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, valueFontSize);

		email_value.setTypeface(Utility.getRegularFont(this));
		email_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, valueFontSize);

		// Set fonts
		web_label.setTypeface(Utility.getSecondaryFont(this));
		web_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, labelFontSize);

		open_label.setTypeface(Utility.getSecondaryFont(this));
		open_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, labelFontSize);

		phone_label.setTypeface(Utility.getSecondaryFont(this));
		phone_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, labelFontSize);

		email_label.setTypeface(Utility.getSecondaryFont(this));
		email_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, labelFontSize);


		// The page's scripts reach the bridge registered below as window.HTMLOUT, and every call
		// in setValues depends on that name.
		contactInfo = (WebView) findViewById(R.id.webview_contact_info);

		// Add interface to get html values
		contactInfo.addJavascriptInterface(
				new ContactJavaScriptInterface(this), "HTMLOUT");

		// Set web client
		contactInfo.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The cache is cleared after every page load, and only then are the values pulled,
				// since setValues needs the page's script functions and elements to exist.
				view.clearCache(true);

				setValues();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The toast is shown first; the default handling in super then cancels the load.
				ContactInfoActivity.this.showToast(R.string.app_error);
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Unlike the SSL case, super is not called here; the user only sees the generic
				// app error toast.
				ContactInfoActivity.this.showToast(R.string.app_error);
			}
		});

		// File access is off, and JavaScript must stay on for the HTMLOUT callbacks in setValues
		// to run.
		contactInfo.getSettings().setAllowFileAccess(false);
		contactInfo.getSettings().setJavaScriptEnabled(true);

		// With no network the page is never loaded, so no values are fetched and the buttons keep
		// the state the layout gives them.
		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		} else {
			reload();
		}
	}

	/**
	 * Reload web-page
	 */
	@Override
	public void reload() {
		if (contactInfo != null) {
			// Does nothing until onCreate has found the WebView.
			contactInfo.loadUrl(getUrlFromConfig());
		}
	}

	/**
	 * Private methods
	 */

	private String getUrlFromConfig() {
		// Only the first call reads AppConfig. If the configured URL is empty, the toast is shown
		// and "" is returned; url stays "", so later calls return "" without a toast.
		if (url == null) {
			url = AppConfig.getContactInfoURL();

			if (url.length() > 0) {
				return url;
			} else {
				showToast(R.string.app_error);
				return "";
			}
		}

		return url;
	}

	/**
	 * Hent informasjon fra webside
	 */
	private void setValues() {
		// The first three calls pass link targets from the page functions getTlf, getEmail and
		// getWebsite, and getOpen supplies the opening-hours text; the last three read the
		// innerHTML of the tlf, email and web elements as display text.
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getPhoneNumberUrl(getTlf());");
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getEmailAddressUrl(getEmail());");
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getWebAddressUrl(getWebsite());");
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getOpeningHours(getOpen());");

		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getPhoneNumber(document.getElementById('tlf').innerHTML);");
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getEmailAddress(document.getElementById('email').innerHTML);");
		contactInfo
				.loadUrl("javascript:window.HTMLOUT.getWebAddress(document.getElementById('web').innerHTML);");
		
		// The bridge calls arrive asynchronously, so the fields are read after a fixed 500 ms; any
		// value not delivered by then is still null and shows as "-".
		new Handler().postDelayed(new Runnable() {
            public void run() {
        		if (open == null) open = "-";
            	if (phone == null) phone = "-";
            	if (email == null) email = "-";
        		if (website == null) website = "-";
        		
    			// The test is length > 1 after trimming, so the "-" placeholder (length 1) leaves
    			// the button as it was, while any value of two or more characters enables it.
    			// Buttons are only enabled here, never disabled.
    			if (phone.trim().length() > 1) {
    				call.setEnabled(true);
    			}
    			
        		if (email.trim().length() > 1) {
    				send.setEnabled(true);
    			}

        		if (website.trim().length() > 1) {
    				visit.setEnabled(true);
    			}
        		
        		web_value.setText(website.trim());
        		open_value.setText(open.trim());
        		phone_value.setText(phone.trim());
        		email_value.setText(email.trim());
            }
        }, 500);
	}

	/**
	 * Button listeners
	 */

	public void call(View view) {
		// Only tel: links are dialed; ACTION_DIAL opens the dialer with the number filled in
		// rather than placing the call.
		if (phoneUrl != null && phoneUrl.startsWith("tel:")) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse(phoneUrl));
			startActivity(dialIntent);
		}
	}

	public void sendEmail(View view) {
		// Only mailto: links are handled; MailTo splits out recipient, subject, body and cc, and
		// any part missing from the link is passed on as null.
		if (emailUrl != null && emailUrl.startsWith("mailto:")) {
			MailTo mt = MailTo.parse(emailUrl);
			Intent emailIntent = newEmailIntent(ContactInfoActivity.this,
					mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
			startActivity(emailIntent);
		}
	}

	public void visitWebsite(View view) {
		if (websiteUrl != null) {
			if (!(websiteUrl.startsWith("http://") || websiteUrl
					.startsWith("https://"))) {
				websiteUrl = "http://" + websiteUrl.trim();
			}

			Intent websiteIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(websiteUrl));
			startActivity(websiteIntent);
		}
	}

	/**
	 * Builds an ACTION_SEND intent; the message/rfc822 type makes the chooser offer email apps.
	 * The address and the optional cc are wrapped in one-element arrays because EXTRA_EMAIL and
	 * EXTRA_CC take arrays, and a null cc is passed as null.
	 */
	public static Intent newEmailIntent(Context context, String address,
			String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * JavaScript interface
	 */

	private class ContactJavaScriptInterface {
		/**
		 * Set by the constructor only; no bridge method reads it.
		 */
		@SuppressWarnings("unused")
		private Context context;

		@SuppressWarnings("unused")
		public ContactJavaScriptInterface(Context c) {
			context = c;
		}

		/**
		 * JavaScript interfaces
		 */

		@JavascriptInterface
		public void getHtmlBody(String html) {
			// Not used
		}

		/**
		 * Bridge methods run on a WebView background thread, not the UI thread, so they only store
		 * strings and leave the view updates to the delayed runnable.
		 */
		@JavascriptInterface
		public void getPhoneNumberUrl(String phone) {
			phoneUrl = phone;
		}

		@JavascriptInterface
		public void getEmailAddressUrl(String email) {
			emailUrl = email;
		}

		@JavascriptInterface
		public void getWebAddressUrl(String website) {
			websiteUrl = website;
		}

		/**
		 * The plain-text setters qualify the field with ContactInfoActivity.this because the
		 * parameter has the same name.
		 */
		@JavascriptInterface
		public void getPhoneNumber(String phone) {
			ContactInfoActivity.this.phone = phone;
		}

		@JavascriptInterface
		public void getEmailAddress(String email) {
			ContactInfoActivity.this.email = email;
		}

		@JavascriptInterface
		public void getWebAddress(String website) {
			ContactInfoActivity.this.website = website;
		}

		@JavascriptInterface
		public void getOpeningHours(String open) {
			ContactInfoActivity.this.open = open;
		}
	}
}
