/*
 * Follows the launcher end to end under Robolectric. The package's launch intent must name the
 * splash screen, which starts nothing until the main looper has run for the splash duration and
 * then starts the login screen. The intent it started is then built into a login screen whose two
 * input fields must be visible.
 */
package no.fp.prod.mobilbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import no.fp.prod.mobilbank.activities.BrivoVelSplashActivity;
import no.fp.prod.mobilbank.activities.LoginActivity;

/**
 * J1: the launcher shows the splash screen and, after the splash duration, the login screen with
 * the fnr and password fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void splashThenLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("no.fp.prod.mobilbank");
		assertEquals(BrivoVelSplashActivity.class.getName(), launch.getComponent().getClassName());

		BrivoVelSplashActivity splash = Robolectric.buildActivity(BrivoVelSplashActivity.class, launch).setup().get();
		assertEquals("Mobilbank", splash.getTitle().toString());
		// Nothing may be started yet: the switch to login must wait for the timed step, not happen
		// during setup.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// The duration is read from AppConfig, so this test follows any change to it.
		ShadowLooper.idleMainLooper(AppConfig.getSplashDuration(), TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity()); // the login screen opens once

		// The login screen is built from the intent the splash screen sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.fnr)).getVisibility());
		assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.password)).getVisibility());
	}
}
