package no.fp.prod.mobilbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.brivovel.mobilbank.server.Bank;
import no.fp.prod.mobilbank.activities.BrivovelBaseActivity;

/**
 * Drives the app under Robolectric as a user does, against the running server: starts the
 * launcher, types into fields, taps views, waits for the screen's server calls and follows the
 * screens it starts. With print on, it prints each screen with its texts, toasts and dialogs.
 * Robolectric keeps the app's static fields from test to test; launch() starts as a new process does.
 */
public class App {

	private final boolean print;
	private int toasts, dialogs;
	/** The screen in front. */
	public Activity screen;

	public App(boolean print) {
		this.print = print;
	}

	/** The launcher: the splash, then (after its duration) the login screen. */
	public Activity launch() throws Exception {
		Field hideMenu = BrivovelBaseActivity.class.getDeclaredField("hideMenu");
		hideMenu.setAccessible(true);
		hideMenu.set(null, false);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.getSplashDuration()));
		return next();
	}

	/** The launcher on a device that no customer has logged in on: a device left by an earlier test is logged out. */
	public App launchNewDevice() throws Exception {
		if (ClientSession.getDeviceId() != null) {
			// logout's server call runs on a thread of its own: calls at the same time share one certificate check
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ClientSession.logout();
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (!before.contains(thread))
					thread.join(10000);
		}
		launch();
		return this;
	}

	/** Logs the customer in on a new device: the login screen, then the token screen. */
	public App login(String fnr, String password) throws Exception {
		return launchNewDevice().activate(fnr, password);
	}

	/** On the login screen: fnr and password, then the code from the SMS on the token screen. */
	public App activate(String fnr, String password) throws Exception {
		type(R.id.fnr, fnr);
		type(R.id.password, password);
		click(R.id.button_login);
		type(R.id.token, code());
		click(R.id.button_activate);
		return this;
	}

	/** The one-time code in the SMS that the stand-in host recorded for this device's login. */
	public static String code() throws Exception {
		return Bank.query("SELECT S.TEKST FROM SMS S JOIN MOBSESJON M ON S.TEKST LIKE CONCAT(M.DMOSEENK, ' %')"
				+ " WHERE M.DMOSDID=? ORDER BY S.ID DESC LIMIT 1", ClientSession.getDeviceId()).split(" ")[0];
	}

	public void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the view, waits, and returns the screen in front afterwards. */
	public Activity click(int id) throws InterruptedException {
		View view = screen.findViewById(id);
		if (print && view instanceof TextView)
			System.out.println("> " + ((TextView) view).getText());
		view.performClick();
		return next();
	}

	/** Waits until the screen's server calls are done, then opens the screen it started, if any. */
	public Activity next() throws InterruptedException {
		settle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// A SINGLE_TOP start of the screen on top reaches that screen's onNewIntent, no new screen
		while (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				&& intent.getComponent().getClassName().equals(screen.getClass().getName()))
			intent = shadowOf(screen).getNextStartedActivity();
		return intent == null ? screen : open(intent);
	}

	/** Starts the screen of the intent, lets it load and (with print) prints it. */
	public Activity open(Intent intent) throws InterruptedException {
		screen = Robolectric.buildActivity(screenClass(intent), intent).setup().get();
		settle();
		if (print) {
			System.out.println("=== " + screen.getClass().getSimpleName());
			for (String line : texts(screen.getWindow().getDecorView()))
				System.out.println("  " + line);
		}
		return shadowOf(screen).peekNextStartedActivity() == null ? screen : next();
	}

	/** The screen in front made again from saved state, as after the device is turned. */
	public Activity rotate() throws InterruptedException {
		screen = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(new Bundle()).get();
		settle();
		return screen;
	}

	private static Class<? extends Activity> screenClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until no progress dialog shows (at most 60 s); prints new toasts and dialogs. */
	public void settle() throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (i >= 10 && !(dialog instanceof ProgressDialog && dialog.isShowing()))
				break;
			Thread.sleep(50);
		}
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			if (print)
				System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++)
			if (print && !(shown.get(dialogs) instanceof ProgressDialog))
				System.out.println("  (dialog) " + String.join(" / ", texts(shown.get(dialogs).getWindow().getDecorView())));
	}

	/** The visible texts of a view tree: fields as [text or hint], buttons as (text), list rows on one line. */
	public static List<String> texts(View view) {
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
