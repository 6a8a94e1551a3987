package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.fp.prod.mobilbank.activities.ProfileActivity;

/**
 * J12 against the running server as Ola: read the profile, change the e-mail, save, and see the
 * new value when the screen is opened again; the sample e-mail is saved back at the end (the
 * mobile number stays: the one-time codes go to it).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	private final App app = new App(false);

	private String openProfile() throws Exception {
		app.click(R.id.main_menu);
		assertTrue(app.click(R.id.menu_profile_button) instanceof ProfileActivity);
		assertEquals("98765432", text(R.id.profile_edit_mobile));
		return text(R.id.profile_edit_email);
	}

	private String text(int id) {
		return ((EditText) app.screen.findViewById(id)).getText().toString();
	}

	private void save(String email) throws Exception {
		app.type(R.id.profile_edit_email, email);
		assertTrue(app.screen.findViewById(R.id.profile_button_update).isEnabled());
		app.click(R.id.profile_button_update);
		assertEquals(app.screen.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeEmail() throws Exception {
		app.login("01028054321", "Vinter2026");
		openProfile();
		String changed = "ola." + System.currentTimeMillis() % 100000 + "@example.no";
		save(changed);
		assertEquals(changed, openProfile());
		save("ola@example.no"); // the sample data's
		assertEquals("ola@example.no", openProfile());
	}
}
