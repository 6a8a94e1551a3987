/*
 * Asks the user to re-enter their password and returns RESULT_OK, with the login status under
 * "result", once the server accepts it. onCreate binds and styles the views and masks digit-only
 * entry when AppConfig asks for numeric passwords. When the caller is PayActivity, it may show
 * compliance text and start an insurance check on the pending payment. authenticate checks the
 * input and the network, then runs ReathenticationTask, whose result either finishes the screen,
 * shows a toast, or logs out to the login screen. Both tasks read and write the view fields that
 * onCreate sets.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.InsuranceInfo;
import no.fp.prod.mobilbank.PaymentOperations;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.brivovel.mobilbank.enums.LoginStatus;

public class ReauthenticationActivity extends BrivovelBaseActivity {	
	
	/**
	 * Every setTextSize call here uses COMPLEX_UNIT_PT, so these sizes are typographic points.
	 */
	private static final int BUTTON_FONT_SIZE = 9;
	private static final int TEXT_FIELD_FONT_SIZE = 10;
	private static final int TIP_TEXT_FONT_SIZE = 8;
	private static final int TOP_TEXT_FONT_SIZE = 9;
	/**
	 * Passed through Utility.getPixelValue before use, so this is not a raw pixel count; the tip
	 * text's height is subtracted from the converted value.
	 */
	private static final int MARGIN = 80;

	private Button confirm;
	private Button cancel;
	private TextView info;
	private TextView example;
	private TextView tip_text;
	private TextView top_text;
	private EditText password;
	private ResizableTextView warning_message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reauthentication);
		
		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		}
		
		cancel = (Button) findViewById(R.id.cancel_button);
		confirm = (Button) findViewById(R.id.confirm_button);
        // The fields are null on a fresh instance, so each lookup runs once per onCreate.
        if (info==null) {
        	info = (TextView) findViewById(R.id.interest_info);
        }
        if (example==null) {
        	example = (TextView) findViewById(R.id.price_example);
        } 
        if (tip_text==null) {
        	tip_text = (TextView) findViewById(R.id.reauthentication_tip_text);
        } 
        if (top_text==null) {
        	top_text = (TextView) findViewById(R.id.reauthentication_top_text);
        }		
        if (password==null) {
        	password = (EditText)findViewById(R.id.reauthentication_password);
        }
        if (warning_message==null) {
        	warning_message = (ResizableTextView)findViewById(R.id.reauthentication_warning);
        }
        
        // The input type is set first and the transformation method last, so the digits stay
        // masked. The key listener limits entry to the ten digits.
        if (AppConfig.isNumericPassword()) {
    		password.setInputType(InputType.TYPE_CLASS_NUMBER);
            password.setKeyListener(
            		DigitsKeyListener.getInstance("0123456789"));
            password.setTransformationMethod(
            		PasswordTransformationMethod.getInstance());
        }

        warning_message.setTypeface(Utility.getMainFont(this));
        warning_message.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);
        confirm.setTypeface(Utility.getMainFont(this));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        cancel.setTypeface(Utility.getMainFont(this));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        info.setTypeface(Utility.getRegularFont(this));
        info.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);
        tip_text.setTypeface(Utility.getRegularFont(this));
        tip_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);
        top_text.setTypeface(Utility.getRegularFont(this));
        top_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, TOP_TEXT_FONT_SIZE);
        example.setTypeface(Utility.getRegularFont(this));
        example.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);
        password.setTypeface(Utility.getRegularFont(this));
        password.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);

        // Juster toppmargen til knappen etter høyden på tipsteksten
        final LinearLayout layout = (LinearLayout)confirm.getParent();
        final Context context = this;
        // View heights are still 0 in onCreate, so the button margin is computed in a global
        // layout callback.
        ViewTreeObserver vto = layout.getViewTreeObserver(); 
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                     @Override 
                     public void onGlobalLayout() {
                            LinearLayout.LayoutParams lp;
                            // The top margin is the converted MARGIN minus the tip text's measured
                            // height. For example, 240 px from getPixelValue and a 90 px tip give
                            // a 150 px margin, so the button's offset from the top of the tip
                            // stays constant.
                            int margin = Utility.getPixelValue(
                                MARGIN, context) - 
                                tip_text.getHeight();
                            lp = (LinearLayout.LayoutParams)confirm.getLayoutParams();
                            lp.setMargins(0, margin, 0, 0);
                            confirm.setLayoutParams(lp);
                            // The observer is fetched again rather than reused, since the one
                            // obtained in onCreate may no longer be alive. The listener then
                            // removes itself so that setLayoutParams does not trigger a fresh
                            // recalculation on every layout pass.
                            ViewTreeObserver vto = layout.getViewTreeObserver(); 
                            vto.removeOnGlobalLayoutListener(this);                                 
                     }
                });            	
        }

        cancel.setVisibility(View.VISIBLE);
        
        String message = getResources().getString(R.string.reauthentication_message);                
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry a "caller" extra holding a Class. Identity
		// comparison works because each loaded class has a single Class object.
		if (bundle.getSerializable("caller") == PayActivity.class) {
            if (AppConfig.shouldDisplayComplianceInfo()) {
				info.setVisibility(View.VISIBLE);
				example.setVisibility(View.VISIBLE);
            }
    		if (AppConfig.shouldCheckInsurance()) {
    			// The argument order matters: InsuranceCheckTask reads the account as params[0]
    			// and the amount as params[1].
    			new InsuranceCheckTask().execute(
    					PaymentOperations.payment.getPayerAccount(),
    					PaymentOperations.payment.getAmount());
			}
    		// The payment-specific sentence is appended after a space to the base reauthentication
    		// message.
    		message += " " + getResources().getString(R.string.reauthentication_payment_message);
		} 
		top_text.setText(message);

        setHideMenu(true);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. An empty field gives a toast and stops, as
	 * does a missing network; otherwise the typed text is handed to the background task.
	 */
	public void authenticate(View view) {
		String password_str = password.getText().toString(); 
		if (password==null || password_str.equals("")) {
			showToast(R.string.blank_password);
			return;
		}

		if (!isNetworkAvailable()) {
			showToast(R.string.no_network);
			return;
		}
		
		new ReathenticationTask().execute(password_str);
	}	
	
	/**
	 * Delegates to the base class's back handling without setting any result here.
	 */
	public void cancel(View view) {
	    super.onBackPressed();
	}
	
	/**
	 * Runs ClientSession.reauthenticate off the UI thread. Any failure is kept in exception, so
	 * that onPostExecute can report it on the UI thread.
	 */
	private class ReathenticationTask extends AsyncTask<String, Void, LoginStatus>{
		private ProgressDialog mProgressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts and dismissed first thing in onPostExecute,
			// whatever the outcome.
			mProgressDialog = ProgressDialog.show(
				ReauthenticationActivity.this, "",
				getResources().getString(R.string.please_wait));
		}

		@Override
		protected LoginStatus doInBackground(String... params) {
			// The task takes exactly one argument, the password; any other count records an error
			// and returns no status.
			if (params.length != 1) {
				exception = new AppErrorException(
					"App error: Feil antall parametere til AsyncTask");
				return null;
			}
			String password = params[0];
			LoginStatus status = null;
			
			try {
				status = ClientSession.reauthenticate(password);
			} catch (Exception e) {
				exception = e;
			}
			return status;
		}
			
		@Override
		protected void onPostExecute(final LoginStatus status) {
			mProgressDialog.dismiss();
			if (exception != null) {
				displayMessage(exception);
			} else {
				// After any status is handled, including OK, the password field is cleared.
				switch (status) {
				case OK:
					// The caller receives the status under the key "result" along with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("result", status);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case INCORRECT_PASSWORD:
					showToast(R.string.incorrect_password);
					break;
				// This case, UNREGISTERED_USER and USER_DISABLED each show a toast, end the
				// session and send the user to the login screen.
				case TOKEN_REQUIRED:
					showToast(R.string.app_error);
					ClientSession.logout();
					navigateToLogin();
					break;
				case UNREGISTERED_USER:
					showToast(R.string.incorrect_fnr);
					ClientSession.logout();
					navigateToLogin();
					break;
				case USER_DISABLED:
					showToast(R.string.user_disabled);
					ClientSession.logout();
					navigateToLogin();
					break;
				default:
					// A status not listed above is reported as an application error, not silently
					// ignored.
					displayMessage(new AppErrorException(
						"Feil: Ukjent LoggInnStatus."));
				}
				
				// Nullstill passordfelt
				((EditText)
					findViewById(R.id.reauthentication_password)
					).setText("");				
			}
		}
	};

	/**
	 * Asks AccountOperations.checkInsurance about the payer account and amount in the background.
	 * It may show a warning and updates the session id from the reply.
	 */
	private class InsuranceCheckTask extends
			AsyncTask<BigDecimal, Void, InsuranceInfo> {
		private ProgressDialog mProgressDialog;
		private Exception exception = null;

   		/**
   		 * Nothing is prepared before the check, so the reauthentication screen stays usable while
   		 * it runs.
   		 */
   		protected void onPreExecute() {
		}


		@Override
		protected InsuranceInfo doInBackground(BigDecimal... params) {
			// Needs exactly two arguments, the account and the amount; any other count records an
			// error and returns null.
			if (params.length != 2) {
				exception = new AppErrorException(
						"App error: Feil antall parametere til AsyncTask");
				return null;
			}
			InsuranceInfo info = null;

			BigDecimal account = params[0];
			BigDecimal amount = params[1];
			try {
				info = AccountOperations.checkInsurance(account, amount);
			} catch (Exception e) {
				// Any failure is stored, not shown; onPostExecute then skips all handling for it.
				exception = e;
			}

			return info;
		}

		@Override
		protected void onPostExecute(final InsuranceInfo info) {
			// The dialog is dismissed only if one was created.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (exception == null && info != null) {
				// Only an "OK" status shows the warning. The placeholder text from
				// insurance_warning_replacement is replaced by the formatted sum, and the
				// formatted date is appended after a space.
				if ("OK".equals(info.getStatus())) {
					String message = getResources().getString(
							R.string.insurance_warning);
					message = message.replace(getResources().getString(
							R.string.insurance_warning_replacement),
							Utility.displayNumbersAsString(info.getSum()
									.doubleValue()));
					message += " "
							+ Utility.formatIsoToEuroDate(info.getDate()
									.toPlainString());
                    // The minimum text size is set before the text so that the resizable view can
                    // shrink the text no further than this.
                    warning_message.setMinTextSize(TEXT_FIELD_FONT_SIZE);
					warning_message.setText(message);
					warning_message.setVisibility(View.VISIBLE);
				}
				// The session id is taken from any reply that arrived without an exception,
				// whether or not its status is "OK".
				ClientSession.setSessionId(info.getSessionId());
			}			
		}
	}
}
