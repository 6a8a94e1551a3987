package no.fp.prod.mobilbank;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view, which Android does only for apps that
 * target API 30 or higher. The app targets 29, where the toast's view is a LinearLayout holding
 * the text (BrivovelBaseActivity.showToast casts getView() to it). Registered in
 * robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}
}
