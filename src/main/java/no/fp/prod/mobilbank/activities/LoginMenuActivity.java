/*
 * Shows the settings menu with five buttons given the same attributes and left padding, and sends
 * each tap to a navigation helper. The logout button is shown only when a device id is stored, and
 * its text comes from the static activation flag, which other screens set through setActivation
 * and LoginActivity clears. Terminate and contact first flag the menu to be hidden; help and about
 * navigate directly.
 */
package no.fp.prod.mobilbank.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

/**
 * The settings menu offering help, about, contact information,
 * credit card termination and logout.
 */
public class LoginMenuActivity extends BrivovelBaseActivity 
{
	/**
	 * Converted with Utility.getPixelValue in onCreate and passed as the left padding of every
	 * button.
	 */
	private static int paddingLeft = 20;
	
	/**
	 * Used to change the text of the logout button.
	 */
	private static boolean activation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login_menu);
		
		// The home/up affordance is turned off; leaving goes through the login_menu item handled
		// in onOptionsItemSelected.
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(null);
		
		Button help = (Button)findViewById(R.id.login_menu_help_button);
		Button about = (Button)findViewById(R.id.login_menu_about_button);
		Button logout = (Button)findViewById(R.id.login_menu_logout_button);
		Button contact = (Button)findViewById(R.id.login_menu_contact_button);
		Button terminatecreditcard = (Button)findViewById(R.id.login_menu_terminate_card_button);
		ViewGroup menu = (ViewGroup) findViewById(R.id.content);
		
		final int pixelLeftPadding = Utility.getPixelValue(paddingLeft, this);
		Utility.setButtonAttributes(help, menu, pixelLeftPadding);
		Utility.setButtonAttributes(about, menu, pixelLeftPadding);
		Utility.setButtonAttributes(logout, menu, pixelLeftPadding);
		Utility.setButtonAttributes(contact, menu, pixelLeftPadding);
		Utility.setButtonAttributes(terminatecreditcard, menu, pixelLeftPadding);

		if (ClientSession.getDeviceId() != null)
		{
			logout.setVisibility(View.VISIBLE);
			// The flag is read only in onCreate, so a change made while this screen is open does
			// not update the text.
			if (activation)
				logout.setText(R.string.cancel_login);
			else
				logout.setText(R.string.menu_logout);
		}
		else
			logout.setVisibility(View.GONE);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch(item.getItemId())
        {
            case R.id.login_menu:
            	onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	public static void setActivation(boolean activated)
	{
		activation = activated;
	}	

	public static boolean getActivation()
	{
		return activation;
	}
	
	public void showTerminateCreditCard(View view)
	{
		// flag the menu to be hidden
		setHideMenu(true);
		navigateToTerminate();
	}
	
	public void showContactInfo(View view)
	{
		// flag the menu to be hidden
		setHideMenu(true);
		navigateToContactInfo();
	}
	
	public void showHelp(View view)
	{
		navigateToHelp();
	}
	
	public void showAbout(View view)
	{
		navigateToAbout();
	}
	
	/**
	 * The session is ended before the login screen opens, so LoginActivity's onCreate reads the
	 * updated ClientSession state.
	 */
	public void logout(View view)
	{
		ClientSession.logout();
		navigateToLogin();
	}
}
