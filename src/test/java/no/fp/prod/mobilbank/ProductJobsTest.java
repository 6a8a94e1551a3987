package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import no.brivovel.mobilbank.server.Bank;
import no.fp.prod.mobilbank.activities.OrderProductActivity;
import no.fp.prod.mobilbank.activities.ProductInfoActivity;
import no.fp.prod.mobilbank.activities.WebFormActivity;

/**
 * J13-J15: Kari orders products from the products screen (reached from the banner on the accounts
 * screen) against the running server; orders reach the stand-in host's table SOKNAD.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	/** J13: the buttons follow the applicant info (a loan, a card); the loan button opens the refinancing form with her data, which the server serves. */
	@Test
	public void webForm() throws Exception {
		App app = products();
		assertEquals("Søk om refinansiering", ((TextView) app.screen.findViewById(R.id.button_apply_for_loan)).getText());
		assertEquals("Søk om høyere kreditt", ((TextView) app.screen.findViewById(R.id.button_apply_for_card)).getText());
		assertTrue(app.click(R.id.button_apply_for_loan) instanceof WebFormActivity);
		String form = url(app.screen, R.id.webview_form);
		assertEquals("https://localhost:8443/info/soknad-refinansiering.html?kanal=mobil&name=Kari+Nordmann&email=kari@example.no"
				+ "&mobilNo=91234567&ssn=12057512345&hideHF=true&noScroll=true", form);
		assertEquals(200, ((HttpURLConnection) new URL(form).openConnection()).getResponseCode());
	}

	/** J14: credit increase (sent at once), deferral, insurance (only with the box ticked) and instalments over 6 months. */
	@Test
	public void orders() throws Exception {
		App app = products();
		Activity products = app.screen;
		int before = applications(10004, 1);
		app.click(R.id.button_apply_for_card);
		pick(app, 10004);
		assertEquals("Søknaden er sendt.", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, applications(10004, 1));

		before = applications(10003, 2);
		app.click(R.id.button_order_deferral);
		pick(app, 10003);
		confirm(app, products);
		assertEquals(before + 1, applications(10003, 2));

		before = applications(10004, 4);
		app.click(R.id.button_order_insurance);
		pick(app, 10004);
		app.click(R.id.confirm_product_button);
		assertEquals("Kryss av for at du har lest vilkårene.", ShadowToast.getTextOfLatestToast());
		app.click(R.id.order_product_checkbox);
		confirm(app, products);
		assertEquals(before + 1, applications(10004, 4));

		before = applications(10003, 3);
		app.click(R.id.button_order_installments);
		app.rotate(); // the device turned: the form is set up again
		((SeekBar) app.screen.findViewById(R.id.product_period_seekbar)).setProgress(6);
		assertEquals("Antall måneder: 6", ((TextView) app.screen.findViewById(R.id.product_period_label)).getText().toString());
		confirm(app, products);
		assertEquals("Bestillingen er sendt.", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, applications(10003, 3));
	}

	/** J15: on the insurance confirmation for the loan, "her" opens the loan info and the info link the pre-contract info. */
	@Test
	public void productInfo() throws Exception {
		App app = products();
		app.click(R.id.button_order_insurance);
		pick(app, 10003);
		Activity confirm = app.screen;
		tapLink(confirm, R.id.insurance_top_text);
		assertTrue(app.next() instanceof ProductInfoActivity);
		assertEquals(confirm.getString(R.string.LOAN_INFO_URL), url(app.screen, R.id.product_info_webview));

		tapLink(confirm, R.id.order_product_checkbox_text);
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(confirm.getString(R.string.DETAILED_LOAN_INFO_URL), shadowOf((WebView) popup.getChildAt(0)).getLastLoadedUrl());
	}

	/** Kari logs in on the login and token screens and taps the banner on the accounts screen. */
	private static App products() throws Exception {
		App app = new App(false).login("12057512345", "Sommer2026");
		assertTrue(app.click(R.id.ad_banner) instanceof OrderProductActivity);
		return app;
	}

	/** Taps the account in the account picker (shown when more than one account can have the product). */
	private static void pick(App app, int account) throws Exception {
		ListView list = app.screen.findViewById(R.id.pick_account_list_view);
		for (int i = 0; list != null && list.isShown() && i < list.getCount(); i++)
			if (((Account) list.getItemAtPosition(i)).getAccountNumber().intValue() == account)
				list.performItemClick(null, i, i);
		app.next();
	}

	/** Taps Bestill on the confirmation screen and hands its result back to the products screen. */
	private static void confirm(App app, Activity products) throws Exception {
		Activity confirm = app.click(R.id.confirm_product_button);
		assertTrue(confirm.isFinishing());
		shadowOf(products).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		app.screen = products;
		app.settle();
	}

	private static void tapLink(Activity screen, int id) {
		TextView text = screen.findViewById(id);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
	}

	private static String url(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	private static int applications(int account, int type) throws Exception {
		return Integer.parseInt(Bank.query("SELECT COUNT(*) FROM SOKNAD WHERE KONTONR = ? AND SOKNADSTYPE = ?", account, type));
	}
}
