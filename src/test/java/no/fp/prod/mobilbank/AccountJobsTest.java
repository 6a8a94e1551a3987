package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

import no.brivovel.mobilbank.server.Bank;
import no.fp.prod.mobilbank.activities.AccountsActivity;
import no.fp.prod.mobilbank.activities.LoginActivity;
import no.fp.prod.mobilbank.activities.TokenActivity;
import no.fp.prod.mobilbank.activities.TransactionsActivity;
import no.fp.prod.mobilbank.activities.TransferActivity;

/** J1–J7 against the running server: login with one-time code, accounts, transactions, churn, transfer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static final String KARI = "12057512345", OLA = "01028054321";

	/** J1–J3: splash, login with fnr and password, the code from the SMS, then the accounts list. */
	@Test
	public void loginWithCodeReachesAccounts() throws Exception {
		App app = new App(false).launchNewDevice();
		app.type(R.id.fnr, KARI);
		app.type(R.id.password, "Sommer2026");
		assertTrue(app.click(R.id.button_login) instanceof TokenActivity);
		app.type(R.id.token, App.code());
		assertTrue(app.click(R.id.button_activate) instanceof AccountsActivity);
		assertEquals(4, App.texts(list(app)).size());
	}

	/** J4: the list shows the customer's accounts and amounts; pulling it down fetches them again. */
	@Test
	public void accountsListAndPullToRefresh() throws Exception {
		App app = new App(false).login(KARI, "Sommer2026");
		String rows = String.join("\n", App.texts(list(app)));
		assertTrue(rows, rows.contains("- Boliglån | Se saldo | 1204.00.10003 | 0,00 | Disponibelt:"));
		assertTrue(rows, rows.contains("- Kredittkort | Ikke tilgjengelig | 1204.00.10004 | 25.678,50"));
		assertSparekonto(app);
		String session = ClientSession.getSessionId();
		pull(app);
		assertNotEquals(session, ClientSession.getSessionId());
		assertSparekonto(app);
	}

	private static void assertSparekonto(App app) throws Exception {
		String rows = String.join("\n", App.texts(list(app)));
		assertTrue(rows, rows.contains("- Sparekonto | " + amount(10002, "SALDO") + " | 1204.00.10002 | " + amount(10002, "DISPONIBELT")));
	}

	/** J5: tapping an account opens its transactions. */
	@Test
	public void accountOpensTransactions() throws Exception {
		App app = new App(false).login(KARI, "Sommer2026");
		assertTrue(tap(app, "1204.00.10001") instanceof TransactionsActivity);
		String shown = String.join("\n", App.texts(app.screen.getWindow().getDecorView()));
		assertTrue(shown, shown.contains("Brukskonto") && shown.contains("1204.00.10001") && shown.contains("Husleie"));
	}

	/** J5b: a loan account asks whether the bank may contact the customer; yes sends the request the host records. */
	@Test
	public void loanChurnYesIsRecorded() throws Exception {
		App app = new App(false).login(KARI, "Sommer2026");
		int before = count("SELECT COUNT(*) FROM CHURN WHERE KONTONR=10003 AND FNR=12057512345");
		tap(app, "1204.00.10003");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.screen.getString(R.string.churn_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertTrue(before < count("SELECT COUNT(*) FROM CHURN WHERE KONTONR=10003 AND FNR=12057512345"));
	}

	/** J6: Ola transfers between his own accounts through the confirmation (no insurance due, no warning); the list then shows the new balances. */
	@Test
	public void transferThroughConfirmation() throws Exception {
		App app = new App(false).login(OLA, "Vinter2026");
		BigDecimal from = balance(app, "20001"), to = balance(app, "20002");
		TransferActivity transfer = transferForm(app, "20001", "20002", "13", "37");
		Activity confirm = app.click(R.id.transfer_button);
		String shown = String.join("\n", App.texts(confirm.getWindow().getDecorView()));
		assertTrue(shown, shown.contains("13,37") && !shown.contains("forsikring"));
		assertEquals(transfer.getString(R.string.transfer_done), confirmed(app, transfer));
		app.click(R.id.main_menu);
		app.click(R.id.menu_accounts_button);
		assertEquals(from.subtract(new BigDecimal("13.37")), balance(app, "20001"));
		assertEquals(to.add(new BigDecimal("13.37")), balance(app, "20002"));
	}

	/** J7: the confirmation of a transfer from Kari's 10001 warns of the insurance deduction the host reports. */
	@Test
	public void confirmationWarnsOfInsurance() throws Exception {
		App app = new App(false).login(KARI, "Sommer2026");
		transferForm(app, "10001", "10002", "1", "");
		app.click(R.id.transfer_button);
		TextView warning = app.screen.findViewById(R.id.transfer_confirmation_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("Merk: betalingsforsikringen dekker inntil 189,00 kr, gjeldende fra "
				+ LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), warning.getText().toString());
		app.click(R.id.cancel_transfer_button);
	}

	/** J6: a transfer the host refuses (more than the balance) shows its message. */
	@Test
	public void refusedTransferShowsMessage() throws Exception {
		App app = new App(false).login(OLA, "Vinter2026");
		TransferActivity transfer = transferForm(app, "20001", "20002", "99999999", "");
		app.click(R.id.transfer_button);
		assertEquals(transfer.getString(R.string.transfer_insufficient_funds), confirmed(app, transfer));
	}

	/** From the accounts list through the main menu to the transfer form, filled in. */
	private static TransferActivity transferForm(App app, String from, String to, String kroner, String ore) throws Exception {
		app.click(R.id.main_menu);
		TransferActivity transfer = (TransferActivity) app.click(R.id.menu_transfer_button);
		choose(transfer.findViewById(R.id.transfer_from_account_spinner), from);
		choose(transfer.findViewById(R.id.transfer_to_account_spinner), to);
		app.type(R.id.transfer_amount_kroner, kroner);
		app.type(R.id.transfer_amount_ore, ore);
		return transfer;
	}

	private static void choose(Spinner spinner, String account) {
		for (int i = 1; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().contains(account))
				spinner.setSelection(i);
	}

	/** Taps confirm and hands the result back to the transfer screen; returns the toast it shows. */
	private static String confirmed(App app, TransferActivity transfer) throws Exception {
		Activity confirm = app.click(R.id.confirm_transfer_button);
		assertTrue(confirm.isFinishing());
		shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivityForResult().intent,
				shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		app.screen = transfer;
		app.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static PullToRefreshListView list(App app) {
		return app.screen.findViewById(R.id.account_list_view);
	}

	/** The balance the accounts list shows for the account. */
	private static BigDecimal balance(App app, String account) {
		for (String row : App.texts(list(app)))
			if (row.contains("." + account + " "))
				return new BigDecimal(row.split(" \\| ")[1].replace(".", "").replace(',', '.'));
		throw new AssertionError(account);
	}

	/** Taps the row of the accounts list that shows the account number. */
	private static Activity tap(App app, String account) throws Exception {
		ListView rows = list(app).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (String.join(" ", App.texts(row)).contains(account)) {
				int position = rows.getPositionForView(row);
				rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
				return app.next();
			}
		}
		throw new AssertionError(account);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private static void pull(App app) throws Exception {
		PullToRefreshListView view = list(app);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y < 1500; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
		assertTrue(view.isRefreshing());
		for (int i = 0; i < 60 && view.isRefreshing(); i++)
			app.settle();
	}

	/** Logs out through the menu and waits until the server has ended the device's session. */
	static void logout(App app, int menu, int button) throws Exception {
		String device = ClientSession.getDeviceId(), session = ClientSession.getSessionId();
		app.click(menu);
		assertTrue(app.click(button) instanceof LoginActivity);
		if (session != null) // after a lock the app has no session to end (the server refuses the call)
			await("SELECT COUNT(*) = 0 FROM MOBSESJON WHERE DMOSDID=?", device);
		else
			Thread.sleep(1000);
	}

	/** Waits (at most 10 s) for the query to count 1. */
	static void await(String query, Object... values) throws Exception {
		for (int i = 0; i < 100 && count(query, values) != 1; i++)
			Thread.sleep(100);
		assertEquals(1, count(query, values));
	}

	static int count(String query, Object... values) throws Exception {
		return Integer.parseInt(Bank.query(query, values));
	}

	static String amount(int account, String column) throws Exception {
		return Utility.displayNumbersAsString(Double.parseDouble(Bank.query("SELECT " + column + " FROM KONTO WHERE KONTONR=?", account)));
	}
}
