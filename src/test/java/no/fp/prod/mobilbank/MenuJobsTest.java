package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.fp.prod.mobilbank.activities.AboutActivity;
import no.fp.prod.mobilbank.activities.AccountsActivity;
import no.fp.prod.mobilbank.activities.LoginActivity;
import no.fp.prod.mobilbank.activities.LoginMenuActivity;
import no.fp.prod.mobilbank.activities.MenuActivity;
import no.fp.prod.mobilbank.activities.TransferActivity;

/** J20–J22 against the running server: lock, log out, the main menu and the login menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/** J22: the login menu and the main menu open and lead to their screens. */
	@Test
	public void menusLeadToTheirScreens() throws Exception {
		App app = new App(false).login(AccountJobsTest.KARI, "Sommer2026");
		assertTrue(app.click(R.id.main_menu) instanceof MenuActivity);
		assertTrue(app.click(R.id.menu_accounts_button) instanceof AccountsActivity);
		app.click(R.id.main_menu);
		assertTrue(app.click(R.id.menu_about_button) instanceof AboutActivity);
		app.click(R.id.main_menu);
		app.click(R.id.menu_lock_button);
		assertTrue(app.click(R.id.login_menu) instanceof LoginMenuActivity);
		assertTrue(app.click(R.id.login_menu_about_button) instanceof AboutActivity);
	}

	/** J22 after the device is turned: both menus are set up again as they were. */
	@Test
	public void menusAfterRotation() throws Exception {
		App app = new App(false).launchNewDevice();
		app.click(R.id.login_menu);
		app.rotate();
		assertEquals(View.GONE, app.screen.findViewById(R.id.login_menu_logout_button).getVisibility());
		app.login(AccountJobsTest.KARI, "Sommer2026");
		app.click(R.id.main_menu);
		app.rotate();
		assertTrue(app.click(R.id.menu_accounts_button) instanceof AccountsActivity);
	}

	/** J22: transfer from the main menu when the accounts were not fetched (as after a failed load) fetches them, and no waiting dialog stays. */
	@Test
	public void transferFetchesTheAccountsFirst() throws Exception {
		App app = new App(false).login(AccountJobsTest.KARI, "Sommer2026");
		app.click(R.id.main_menu);
		AccountsActivity.ACCOUNTS_RETRIEVED = false;
		assertTrue(app.click(R.id.menu_transfer_button) instanceof TransferActivity);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	/** J20: after a lock the login screen asks for the password only, which reaches the accounts again. */
	@Test
	public void lockThenPasswordOnly() throws Exception {
		App app = new App(false).login(AccountJobsTest.KARI, "Sommer2026");
		String device = ClientSession.getDeviceId(), session = ClientSession.getSessionId();
		app.click(R.id.main_menu);
		assertTrue(app.click(R.id.menu_lock_button) instanceof LoginActivity);
		AccountJobsTest.await("SELECT COUNT(*) FROM MOBSESJON WHERE DMOSDID=? AND DMOSESID<>?", device, session);
		assertEquals(View.INVISIBLE, app.screen.findViewById(R.id.fnr).getVisibility());
		assertEquals(app.screen.getString(R.string.button_open), ((Button) app.screen.findViewById(R.id.button_login)).getText().toString());
		app.type(R.id.password, "Sommer2026");
		assertTrue(app.click(R.id.button_login) instanceof AccountsActivity);
	}

	/** J21: after logging out the login screen asks for fnr and password, and a new login needs a new code. */
	@Test
	public void logoutThenNewCode() throws Exception {
		App app = new App(false).login(AccountJobsTest.OLA, "Vinter2026");
		String device = ClientSession.getDeviceId();
		AccountJobsTest.logout(app, R.id.main_menu, R.id.menu_logout_button);
		assertEquals(View.VISIBLE, app.screen.findViewById(R.id.fnr).getVisibility());
		assertEquals(View.VISIBLE, app.screen.findViewById(R.id.password).getVisibility());
		app.activate(AccountJobsTest.OLA, "Vinter2026");
		assertNotEquals(device, ClientSession.getDeviceId());
		assertTrue(app.screen instanceof AccountsActivity);
	}
}
