package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import no.fp.prod.mobilbank.activities.PayActivity;
import no.fp.prod.mobilbank.activities.PaymentDetailsActivity;
import no.fp.prod.mobilbank.activities.PaymentsActivity;
import no.fp.prod.mobilbank.activities.ReauthenticationActivity;

/**
 * J8–J11 against the running server, as Kari: pay a bill (payer account and payee chosen in the
 * spinners, due date in the date picker), a bill at the re-authentication limit, the payments due
 * and the details of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	private final App app = new App(false);

	/** Opens a screen from the main menu. */
	private Activity menu(int button) throws Exception {
		app.click(R.id.main_menu);
		return app.click(button);
	}

	/** Picks the first spinner row whose text contains the given text. */
	private void choose(int spinner, String text) {
		Spinner view = app.screen.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++)
			if (String.valueOf(view.getAdapter().getItem(i)).contains(text)) {
				view.setSelection(i);
				break;
			}
	}

	/** Fills the payment form (Brukskonto to Fjordnett, due in 10 days) and taps Betal; returns the form's screen. */
	private Activity pay(String amount) throws Exception {
		assertTrue(menu(R.id.menu_payment_button) instanceof PayActivity);
		choose(R.id.payment_payer_account_spinner, "10001");
		app.click(R.id.payment_show_payees_button);
		choose(R.id.payment_payees_spinner, "Fjordnett");
		app.settle();
		assertEquals("15062246879", App.texts(app.screen.findViewById(R.id.payment_payee_account)).get(0).replaceAll("\\W", ""));
		String[] kronerOre = amount.split("\\.");
		app.type(R.id.payment_amount_kroner, kronerOre[0]);
		app.type(R.id.payment_amount_ore, kronerOre[1]);
		app.click(R.id.payment_due_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 10);
		picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		Activity form = app.screen;
		app.click(R.id.payment_button);
		return form;
	}

	/** Opens the payments due; their rows as the user sees them ("payee | amount | due date"). */
	private List<String> dueRows() throws Exception {
		assertTrue(menu(R.id.menu_payments_due_button) instanceof PaymentsActivity);
		ListView list = ((PullToRefreshListView) app.screen.findViewById(R.id.payments_view)).getRefreshableView();
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < list.getCount() - 1; i++) // without the list's header and footer
			rows.add(String.join(" | ", App.texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	private static String uniqueAmount(int kroner) {
		long t = System.currentTimeMillis() / 10;
		return (kroner + t / 100 % 900) + "." + String.format("%02d", t % 100);
	}

	/** Asserts that a payment of the amount to Fjordnett is among the payments due. */
	private void assertDue(String amount) throws Exception {
		String shown = "| " + Utility.displayNumbersAsString(new BigDecimal(amount).doubleValue()) + " |";
		assertTrue(dueRows().stream().anyMatch(row -> row.startsWith("Fjordnett") && row.contains(shown)));
	}

	@Test
	public void payBill() throws Exception {
		app.login("12057512345", "Sommer2026");
		String amount = uniqueAmount(100);
		pay(amount);
		assertEquals(app.screen.getString(R.string.payment_created), ShadowToast.getTextOfLatestToast());
		assertDue(amount);
	}

	@Test
	public void billAtLimitNeedsPassword() throws Exception {
		app.login("12057512345", "Sommer2026");
		String amount = uniqueAmount(10000);
		Activity form = pay(amount);
		Activity reauth = app.screen;
		assertTrue(reauth instanceof ReauthenticationActivity);
		assertEquals(0, ShadowToast.shownToastCount());
		app.type(R.id.reauthentication_password, "Sommer2026");
		app.click(R.id.confirm_button);
		assertTrue(reauth.isFinishing());
		// the result goes back to the payment form, which confirms the payment
		shadowOf(form).receiveResult(reauth.getIntent(), shadowOf(reauth).getResultCode(), shadowOf(reauth).getResultIntent());
		app.screen = form;
		app.settle();
		assertEquals(form.getString(R.string.payment_created), ShadowToast.getTextOfLatestToast());
		assertDue(amount);
	}

	/** J10: the payments due closed while they load take their waiting dialog along. */
	@Test
	public void paymentsDueClosedWhileLoading() throws Exception {
		app.login("12057512345", "Sommer2026");
		List<Runnable> loads = new ArrayList<>(); // the load waits until the screen is closed
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<PaymentsActivity> due = Robolectric.buildActivity(PaymentsActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		due.pause().stop().destroy();
		assertFalse(loading.isShowing());
		ShadowPausedAsyncTask.reset();
		loads.forEach(Runnable::run);
		app.settle();
	}

	@Test
	public void paymentsDueAndTheirDetails() throws Exception {
		app.login("12057512345", "Sommer2026");
		String[][] kinds = { // row, title, a detail
				{ "Nordlys Energi AS | 1.249,50", "Betaling", "20250500123457" },
				{ "Borettslaget Sols... | 6.450,00", "Fast betaling", "Felleskostnader" },
				{ "Intern overføring | 2.000,00", "Overføring", "Månedlig" } };
		for (String[] kind : kinds) {
			List<String> rows = dueRows();
			int row = rows.indexOf(rows.stream().filter(r -> r.startsWith(kind[0])).findFirst().get());
			ListView list = ((PullToRefreshListView) app.screen.findViewById(R.id.payments_view)).getRefreshableView();
			list.performItemClick(null, row + 1, row + 1);
			assertTrue(app.next() instanceof PaymentDetailsActivity);
			List<String> details = App.texts(app.screen.getWindow().getDecorView());
			assertEquals(kind[1], details.get(details.size() - 1)); // the title
			assertTrue(details.toString(), details.contains(kind[0].split(" \\| ")[1]) && details.contains(kind[2]));
		}
	}
}
