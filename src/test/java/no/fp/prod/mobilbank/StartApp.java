package no.fp.prod.mobilbank;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.fp.prod.mobilbank.activities.TokenActivity;

/**
 * Not a test: starts the app's launcher under Robolectric against the running server
 * (https://localhost:8443) and prints each screen the user sees, with its texts, toasts and
 * dialogs. With -Dfnr and -Dpassword it logs in; the one-time code is taken from -Dtoken or asked
 * for on the terminal (the stand-in host prints the SMS). -Dtaps then taps views by their id names,
 * one after another, e.g. -Dtaps=main_menu,menu_payments_due_button.
 *   mvn -q test-compile surefire:test -Dtest=StartApp -Dfnr=12057512345 -Dpassword=Sommer2026
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		App app = new App(true);
		app.launch();
		if (System.getProperty("fnr") == null)
			return;
		app.type(R.id.fnr, System.getProperty("fnr"));
		app.type(R.id.password, System.getProperty("password"));
		if (app.click(R.id.button_login) instanceof TokenActivity) {
			String token = System.getProperty("token");
			if (token == null) {
				System.out.println("Engangskode (from the SMS the stand-in host prints):");
				token = new BufferedReader(new FileReader("/dev/tty")).readLine();
			}
			app.type(R.id.token, token);
			app.click(R.id.button_activate);
		}
		for (String name : System.getProperty("taps", "").split(",")) {
			if (!name.isEmpty())
				app.click(app.screen.getResources().getIdentifier(name, "id", app.screen.getPackageName()));
		}
	}
}
