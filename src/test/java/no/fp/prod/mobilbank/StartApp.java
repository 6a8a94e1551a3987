package no.fp.prod.mobilbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.fp.prod.mobilbank.activities.TokenActivity;

/**
 * Not a test: starts the app's launcher under Robolectric against the running server
 * (https://localhost:8443) and prints each screen the user sees, with its texts, toasts and
 * dialogs. With -Dfnr and -Dpassword it logs in; the one-time code is taken from -Dtoken or asked
 * for on the terminal (the stand-in host prints the SMS).
 *   mvn -o -q test-compile surefire:test -Dtest=StartApp -Dfnr=12057512345 -Dpassword=Sommer2026
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private int toasts, dialogs;

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.getSplashDuration()));
		screen = next(screen);
		if (System.getProperty("fnr") == null)
			return;
		type(screen, R.id.fnr, System.getProperty("fnr"));
		type(screen, R.id.password, System.getProperty("password"));
		screen = click(screen, R.id.button_login);
		if (screen instanceof TokenActivity) {
			String token = System.getProperty("token");
			if (token == null) {
				System.out.println("Engangskode (from the SMS the stand-in host prints):");
				token = new BufferedReader(new FileReader("/dev/tty")).readLine();
			}
			type(screen, R.id.token, token);
			click(screen, R.id.button_activate);
		}
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private Activity click(Activity screen, int id) throws InterruptedException {
		System.out.println("> " + ((TextView) screen.findViewById(id)).getText());
		screen.findViewById(id).performClick();
		return next(screen);
	}

	/** Waits until the screen's server calls are done, then opens the screen it started, if any. */
	private Activity next(Activity from) throws InterruptedException {
		settle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A SINGLE_TOP start of the screen on top reaches that screen's onNewIntent, no new screen
		while (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				&& intent.getComponent().getClassName().equals(from.getClass().getName()))
			intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? from : open(intent);
	}

	/** Starts the screen of the intent, lets it load and prints it. */
	private Activity open(Intent intent) throws InterruptedException {
		Activity screen = Robolectric.buildActivity(screenClass(intent), intent).setup().get();
		settle();
		System.out.println("=== " + screen.getClass().getSimpleName());
		for (String line : texts(screen.getWindow().getDecorView()))
			System.out.println("  " + line);
		return shadowOf(screen).peekNextStartedActivity() == null ? screen : next(screen);
	}

	private static Class<? extends Activity> screenClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until no progress dialog shows (at most 60 s); prints new toasts and dialogs. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (i >= 10 && !(dialog instanceof ProgressDialog && dialog.isShowing()))
				break;
			Thread.sleep(50);
		}
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++)
			if (!(shown.get(dialogs) instanceof ProgressDialog))
				System.out.println("  (dialog) " + String.join(" / ", texts(shown.get(dialogs).getWindow().getDecorView())));
	}

	/** The visible texts of a view tree: fields as [text or hint], buttons as (text), list rows on one line. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			boolean secret = (field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0 && field.length() > 0;
			out.add("[" + (secret ? "****" : field.length() > 0 ? field.getText() : field.getHint()) + "]");
		} else if (view instanceof Button) {
			out.add("(" + ((Button) view).getText() + ")");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				List<String> child = texts(group.getChildAt(i));
				if (group instanceof AdapterView && !child.isEmpty())
					out.add("- " + String.join(" | ", child));
				else
					out.addAll(child);
			}
		}
		return out;
	}
}
