/*
 * Collects a second-factor token after login and verifies it with the server in ClientSessionTask.
 * onCreate styles the views, shrinks the tip text on narrow screens, sets LoginMenuActivity's
 * activation flag, and sizes the button margin after layout as the reauthentication screen does. A
 * verified token leads to the accounts screen; other statuses give a toast, a dialog or an error
 * message. The back button ends the session and returns to login, so the token step cannot be
 * skipped.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.brivovel.mobilbank.enums.FactorTwoTokenStatus;

public class TokenActivity extends BrivovelBaseActivity {

	private static final int BUTTON_FONT_SIZE = 9;
	private static final int TEXT_FIELD_FONT_SIZE = 10;
	private static final int TIP_TEXT_FONT_SIZE = 8;
	private static final int MARGIN = 80;
	/**
	 * Compared with Utility.getScreenWidth; a narrower screen gets a 7 pt tip text instead of 8
	 * pt.
	 */
	private static final int MIN_SCREEN_WIDTH = 900;

	private TextView tip_text = null;
	private Button activate = null;
	private EditText token = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_token);		
		
        token = (EditText)findViewById(R.id.token);
        activate = (Button)findViewById(R.id.button_activate);
        tip_text = (TextView)findViewById(R.id.token_tip_text);
        
        token.setTypeface(Utility.getRegularFont(this));
        token.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
        activate.setTypeface(Utility.getMainFont(this));
        activate.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        tip_text.setTypeface(Utility.getRegularFont(this));
        // Mindre tipstekst på smale skjermer
        if (Utility.getScreenWidth(this) < MIN_SCREEN_WIDTH) {
            tip_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 
            		TIP_TEXT_FONT_SIZE - 1);        	
        } else {
            tip_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 
            		TIP_TEXT_FONT_SIZE);        	
        }
                		        
		// Sets a static flag on LoginMenuActivity before the layout work; its effect lies in that
		// class.
		LoginMenuActivity.setActivation(true);
		// Juster toppmargen til knappen etter høyden på tipsteksten
        final LinearLayout layout = (LinearLayout)activate.getParent();
        final Context context = this;
        ViewTreeObserver vto = layout.getViewTreeObserver(); 
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                     @Override 
                     public void onGlobalLayout() {
                            LinearLayout.LayoutParams lp;
                            // For example, 240 px from getPixelValue and an 80 px tall tip give a
                            // 160 px top margin on the activate button. The listener removes
                            // itself afterwards, so the margin is computed once.
                            int margin = Utility.getPixelValue(
                                MARGIN, context) - 
                                tip_text.getHeight();
                            lp = (LinearLayout.LayoutParams)activate.getLayoutParams();
                            lp.setMargins(0, margin, 0, 0);
                            activate.setLayoutParams(lp);
                            ViewTreeObserver vto = layout.getViewTreeObserver(); 
                            vto.removeOnGlobalLayoutListener(this);                                 
                     }
                });
        }
	}

	/**
	 * A token of only whitespace is rejected, but a non-blank token is sent untrimmed, exactly as
	 * typed.
	 */
	public void activate(View view) {
		String token_str = token.getText().toString();
		
		if (token_str.trim().length()==0) {
			showToast(R.string.blank_token);
			return;
		}
		new ClientSessionTask().execute(token_str);		
	}	
	
	// Hindre tilbakegang
	@Override
    public void onBackPressed() {
       	// Logging out before navigating ensures a half-finished login does not leave an active
       	// session behind.
       	ClientSession.logout();
       	navigateToLogin();
    }	

	/**
	 * Sends the token with ClientSession.sendToken off the UI thread and acts on the returned
	 * FactorTwoTokenStatus.
	 */
	private class ClientSessionTask extends AsyncTask<String, Void, FactorTwoTokenStatus> {
		private ProgressDialog mProgressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			// The wait dialog covers the screen until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(
				TokenActivity.this, "",
				getResources().getString(R.string.please_wait));
		}

		@Override
		protected FactorTwoTokenStatus doInBackground(String... params) {
			// Exactly one argument, the token, is expected; any other count records an error and
			// yields no status.
			if (params.length != 1) {
				exception = new AppErrorException(
					"App error: Feil antall parametere til AsyncTask");
				return null;
			}
			String token = params[0];
			FactorTwoTokenStatus status = null;
			
			// Any exception from the server call is stored and reported later on the UI thread.
			try {
				// Verifisere token mot tjenerne
				status = ClientSession.sendToken(token);
			} catch (Exception e) {
				exception = e;
			}
			return status;
		}
			
		@Override
		protected void onPostExecute(final FactorTwoTokenStatus status) {
		
			mProgressDialog.dismiss();
			if (exception != null) {
				displayMessage(exception);
			} else {
				// OK and UPDATE_INFO both lead to the accounts screen. The token field is cleared
				// after every status, and after none when an exception occurred.
				switch(status) {
				case OK:
					navigateToAccounts();
					break;
				case INCORRECT_TOKEN:
					showToast(R.string.incorrect_token);
					break;
				case USER_DISABLED:
					// A disabled user sees a dialog and is sent to the login screen.
					showDialog(getResources().getString(
						R.string.user_disabled));
					navigateToLogin();
					break;
				case UNKNOWN_DEVICE:
					// An unregistered device is reported through the app's error display with a
					// fixed message.
					displayMessage(new AppErrorException(
						"Din enhet er ikke registrert hos oss. Vennligst kontakt kundesenter.")
						);
					break;
				case UPDATE_INFO:
					navigateToAccounts();
					break;
				default:
					// A status not listed above gets a generic error message.
					displayMessage(new AppErrorException("Ukjent status. Vennligst kontakt kundesenter."));
					break;
				}
				// Blank token
				((EditText)
					findViewById(R.id.token)
					).setText("");
			}
		}
	}
}
