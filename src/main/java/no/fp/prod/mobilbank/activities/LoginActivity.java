/*
 * Runs the login screen: onCreate picks one of three layouts from the stored device id and bypass
 * state, or goes straight to the accounts screen when bypass already has a session. Tapping the
 * button calls login, which checks the fields and the network, then hands the fnr, the password
 * and a disable flag to ClientSessionTask. The task shows a wait dialog, calls ClientSession.login
 * off the main thread, and onPostExecute turns the returned LoginStatus into navigation, a toast
 * or a dialog. The fnr field's visibility is shared state: onCreate sets it, login uses it to
 * decide whether a blank fnr is allowed, and an unregistered-user reply can show it again.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.brivovel.mobilbank.enums.LoginStatus;

public class LoginActivity extends BrivovelBaseActivity
{
	/**
	 * Top margin before conversion by Utility.getPixelValue; the visible tip label's height is
	 * subtracted from the converted value in onGlobalLayout.
	 */
	private static final int margin = 80;
	private static final int textFieldFontSize = 10;
	private static final int buttonFontSize = 9;
	private static final int tipTextFontSize = 8;
	
	private Button login = null;
	private EditText fnr = null;
	private EditText password = null;
	/**
	 * Read by login only when non-null; while it is null, login sends "false", so login stays
	 * enabled.
	 */
	private CheckBox save_login = null;
	private TextView open_tip = null;
	private TextView login_tip = null;

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_login);

		if (!isNetworkAvailable())
			showToast(R.string.no_network_message);
		
        // Reset the login menu de-activation flag
        LoginMenuActivity.setActivation(false);
        
        fnr = (EditText)findViewById(R.id.fnr);

        login = (Button)findViewById(R.id.button_login);
        
        password = (EditText)findViewById(R.id.password);
        
        open_tip = (TextView)findViewById(R.id.open_tip_text);
        login_tip = (TextView)findViewById(R.id.password_tip_text);
        
        login_tip.setVisibility(View.VISIBLE);
        open_tip.setVisibility(View.GONE);

        // Three cases: with no device id the user must type the fnr; with a stored id and no
        // bypass the field is hidden but keeps its space (INVISIBLE) and the button becomes an
        // open action; with bypass the field is shown unless a session already exists.
        if (ClientSession.getDeviceId() == null)
        {
        	// No deviceId, so the fnr has to be entered
			fnr.setVisibility(View.VISIBLE);
        }
        else if (!ClientSession.isBypass())
        {
        	// Hide fnr because ByPass is disabled
        	fnr.setVisibility(View.INVISIBLE);
        	login.setText(R.string.button_open);
        	
        	login_tip.setVisibility(View.GONE);
        	open_tip.setVisibility(View.VISIBLE);
        	
        	setTitle(R.string.button_open);
        }
        else
        {
        	if (ClientSession.isBypass() && ClientSession.getSessionId() != null) 
        	{
        		// Bypass is activated and session is retrieved
        		navigateToAccounts();
                // Returning here skips the password and font setup, since this screen is left at
                // once.
                return;
        	}
        	else 
        	{
        		// Bypass is activated but no session has been retrieved
        		fnr.setVisibility(View.VISIBLE);
        	}
        }

        if (AppConfig.isNumericPassword())
        {
			// Set numeric input (digits only)
			password.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The key listener rejects non-digit characters even when the keyboard offers them.
			password.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	        
			// Mask the entered digits
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        
        // Set custom font & font size
        fnr.setTypeface(Utility.getRegularFont(this));
        fnr.setTextSize(TypedValue.COMPLEX_UNIT_PT, textFieldFontSize);

        // Set custom font
        login.setTypeface(Utility.getMainFont(this));
        
        // Set custom font size
        login.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);
 
        // Set custom font & font size
    	password.setTypeface(Utility.getRegularFont(this));
        password.setTextSize(TypedValue.COMPLEX_UNIT_PT, textFieldFontSize); 
        
     	open_tip.setTypeface(Utility.getRegularFont(this));
        open_tip.setTextSize(TypedValue.COMPLEX_UNIT_PT, tipTextFontSize);
        
     	login_tip.setTypeface(Utility.getRegularFont(this));
     	login_tip.setTextSize(TypedValue.COMPLEX_UNIT_PT, tipTextFontSize);

    	// The button is partially hidden when virtual navigation bar is displayed
        // so use the available height to push the button up with pixels
    	LinearLayout layout = (LinearLayout)login.getParent();
        
        ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
        
        if (viewTreeObserver.isAlive()) 
        {
        	final LoginActivity context = this;
        	
        	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        	{
        		@SuppressWarnings("deprecation")
				@Override
        		public void onGlobalLayout()
        		{
	                // Heights are only known after layout, which is why this runs in a layout
	                // listener. Example: a converted margin of 200 px and a visible tip of 50 px
	                // give the button a top margin of 150 px.
	                final int margin_adjusted = Utility.getPixelValue(margin, context);
                 	int margin_to_button;
                    // Subtract the visible tip text label's height from the margin
	                if (login_tip.getVisibility() == View.VISIBLE)
	              		margin_to_button = margin_adjusted - login_tip.getHeight();
	                else 
	                  	margin_to_button = margin_adjusted - open_tip.getHeight();
		    		LinearLayout.LayoutParams button_params = (LinearLayout.LayoutParams)login.getLayoutParams();
		    		button_params.setMargins(0, margin_to_button, 0, 0);
		    		login.setLayoutParams(button_params);
        			
                	// Removing the listener makes the adjustment run once; otherwise every later
                	// layout pass would apply it again.
                	layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        		}
	        });
        }
    }

	public void login(View view)
	{
		String enteredFnr = fnr.getText().toString();
		String pwd = password.getText().toString();
		
		// A hidden fnr (INVISIBLE) passes this check, so the open case needs only the password.
		if (fnr.getVisibility() == View.VISIBLE && (enteredFnr == null || enteredFnr.equals("")))
		{
			showToast(R.string.blank_fnr);
		}
		else if (pwd == null || pwd.equals(""))
		{
			showToast(R.string.blank_password);
		}
		else
		{
			if (!isNetworkAvailable())
			{
				showToast(R.string.no_network);
			}
			else
			{
				String disableLogin;
				/* 
				 * Reverse logic: a checked CheckBox means the user wants
				 * login to be enabled, while the flag passed on indicates
				 * that login should be disabled
				 */
				if (save_login == null)
				{
					disableLogin = "false"; // default: login remains enabled
				}
				else
				{
					// A checked box gives "false" and an unchecked box gives "true".
					disableLogin = String.valueOf(!save_login.isChecked());
				}
				// execute the login on a separate thread
				new ClientSessionTask().execute(enteredFnr, pwd, disableLogin);
			}
		}
	}

	private void resetFnrField()
	{
		if (fnr != null)
			fnr.setText("");
	}
	
	private void resetPasswordField()
	{
		if (password != null)
			password.setText("");
	}

	// Perform network operations outside of main thread 
	private class ClientSessionTask extends AsyncTask<String, Void, LoginStatus>
	{
		private ProgressDialog mProgressDialog = null;
		private Exception exception = null;
		
		@Override
		protected void onPreExecute()
		{
	        mProgressDialog = ProgressDialog.show(
	        		LoginActivity.this, 
	        		"", 
	        		getResources().getString(R.string.please_wait));
		}
		
		@Override
		protected LoginStatus doInBackground(String... parameters)
		{
			// Precondition
			if (parameters.length != 3)
			{
				// Errors are stored rather than thrown, because onPostExecute runs on the main
				// thread and reports them there.
				exception = new AppErrorException("App error: Feil antall parametere til AsyncTask");
				return null;
			}
			
			// Afterwards
			LoginStatus loggInnStatus = null;
			try
			{
				// Boolean.valueOf gives true only for "true" in any letter case; any other value
				// becomes false.
				loggInnStatus = ClientSession.login(parameters[0], parameters[1], Boolean.valueOf(parameters[2]));
			}
			catch (Exception e)
			{
				exception = e;
			}
            return loggInnStatus;
		}
		
		@Override
		protected void onPostExecute(LoginStatus loggInnStatus)
		{
			mProgressDialog.dismiss();
			
			// An exception takes priority over the status, so the switch and the password reset
			// are skipped.
			if (exception != null)
			{
				displayMessage(exception);
			}
			else
			{
				switch (loggInnStatus)
				{
					case OK:
						resetFnrField();
						navigateToAccounts();
						break;
					case UNREGISTERED_USER:
						showToast(R.string.incorrect_fnr);
						// The field is looked up again before its visibility is checked. When it
						// was hidden for a stored device, logging out drops the stored login and
						// the user can type a new fnr.
						fnr = (EditText)findViewById(R.id.fnr);
						if (fnr.getVisibility() == View.INVISIBLE)
						{
							fnr.setVisibility(View.VISIBLE);
							ClientSession.logout();
						}	
						break;
					case USER_DISABLED:
						showDialog(getResources().getString(R.string.user_disabled));
						break;
					case INCORRECT_PASSWORD:
						showToast(R.string.incorrect_password);
						break;
					// The fnr is cleared before leaving, as in the OK case, so it is not left on
					// screen.
					case TOKEN_REQUIRED:
						resetFnrField();
						navigateToToken();
						break;
					default:
						displayMessage(new AppErrorException("Ukjent LoggInnStatus"));
						break;
				}
				
				// Clears the password after each handled status, including OK and TOKEN_REQUIRED.
				resetPasswordField();
			}
		}
	}
}
