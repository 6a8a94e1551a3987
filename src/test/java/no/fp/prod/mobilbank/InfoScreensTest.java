package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import no.fp.prod.mobilbank.activities.HelpActivity;
import no.fp.prod.mobilbank.activities.HomeActivity;

/**
 * J16-J19, J23, J24: the screens of the login menu (before login), the banner home screen, and the
 * reload of the screen in front when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/** J16: both buttons hand the configured phone numbers to the phone app. */
	@Test
	public void blockCard() throws Exception {
		Activity screen = loginMenu().click(R.id.login_menu_terminate_card_button);
		assertEquals("tel:+4722000000", tap(screen, R.id.button_norway).getDataString());
		Intent abroad = tap(screen, R.id.button_abroad);
		assertEquals(Intent.ACTION_VIEW, abroad.getAction());
		assertEquals("tel:+4722000001", abroad.getDataString());
	}

	/** J17: loads the contact page; once the page has handed its values to the HTMLOUT bridge, the screen shows them and its buttons call, mail and visit. */
	@Test
	public void contact() throws Exception {
		App app = loginMenu();
		Activity screen = app.click(R.id.login_menu_contact_button);
		WebView page = screen.findViewById(R.id.webview_contact_info);
		assertEquals("https://localhost:8443/info/kontakt.html", shadowOf(page).getLastLoadedUrl());
		// what info/kontakt.html answers (a WebView here runs no JavaScript)
		Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
		String[][] answers = { { "getPhoneNumberUrl", "tel:+4722000000" }, { "getEmailAddressUrl", "mailto:post@example.no" },
				{ "getWebAddressUrl", "https://www.example.no" }, { "getOpeningHours", "Hverdager 08.00-16.00" },
				{ "getPhoneNumber", "22 00 00 00" }, { "getEmailAddress", "post@example.no" }, { "getWebAddress", "www.example.no" } };
		for (String[] answer : answers) {
			Method method = bridge.getClass().getMethod(answer[0], String.class);
			method.setAccessible(true);
			method.invoke(bridge, answer[1]);
		}
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[Telefon, 22 00 00 00, E-post, post@example.no, Nettside, www.example.no, Åpningstider, Hverdager 08.00-16.00]",
				App.texts(screen.findViewById(android.R.id.content)).subList(0, 8).toString());

		Intent call = tap(screen, R.id.button_call);
		assertEquals(Intent.ACTION_DIAL + " tel:+4722000000", call.getAction() + " " + call.getDataString());
		Intent mail = tap(screen, R.id.button_send);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("post@example.no", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("https://www.example.no", tap(screen, R.id.button_visit).getDataString());
	}

	/** J18: the help screen loads the help page. */
	@Test
	public void help() throws Exception {
		Activity screen = loginMenu().click(R.id.login_menu_help_button);
		assertEquals("https://localhost:8443/info/hjelp.html", url(screen, R.id.webview_help));
	}

	/** J19: the about screen shows version, home page (as a link) and copyright. */
	@Test
	public void about() throws Exception {
		Activity screen = loginMenu().click(R.id.login_menu_about_button);
		assertEquals("[Mobilbank versjon 1.0, https://www.example.no, © Banken]", App.texts(screen.findViewById(android.R.id.content)).toString());
		TextView link = screen.findViewById(R.id.homepage_link);
		assertEquals("https://www.example.no", ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
	}

	/** J23: the banner home screen loads the banner page; a link tapped in it opens in the browser. */
	@Test
	public void home() throws Exception {
		Activity screen = new App(false).open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		WebView banner = screen.findViewById(R.id.webview_banner);
		assertEquals("https://localhost:8443/info/banner.html", shadowOf(banner).getLastLoadedUrl());
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://www.example.no")); // the banner stays
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://www.example.no", browser.getAction() + " " + browser.getDataString());
	}

	/** J24: help opened without a network loads nothing; when the network comes back, it loads the help page. */
	@Test
	public void reloadWhenNetworkReturns() throws Exception {
		App app = loginMenu();
		ConnectivityManager manager = (ConnectivityManager) app.screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		Activity help = app.click(R.id.login_menu_help_button);
		assertTrue(help instanceof HelpActivity);
		assertNull(url(help, R.id.webview_help));

		network.setActiveNetworkInfo(connected);
		help.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://localhost:8443/info/hjelp.html", url(help, R.id.webview_help));
	}

	/** The login menu of the login screen, as on a device not registered yet. */
	private static App loginMenu() throws Exception {
		App app = new App(false).launchNewDevice();
		app.click(R.id.login_menu);
		return app;
	}

	/** Taps the button and returns the intent it hands to another app. */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String url(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}
}
