package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.FirstMenuFragment;
import no.fp.prod.mobilbank.InfiniteLoopPagerAdapter;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.SecondMenuFragment;

/**
 * Main menu with two pages shown in a pager that can be swiped endlessly in either direction.
 */
public class MenuActivity extends BrivovelBaseActivity
{
	/**
	 * Pager used to show and slide between the menus.
	 */
	private ViewPager pager;
	
	/**
	 * A custom pager adapter used to load and adjust menus.
	 */
	private InfiniteLoopPagerAdapter adapter;
	
	/**
	 * The list always holds three fragments. Index 1 is the one shown, and both neighbours are the
	 * other menu.
	 */
	private ArrayList<Fragment> fragments;
	
	/**
	 * Show a rotating waiting cursor while data is transferred in background
	 */
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Flag indicating waiting for accounts to be retrieved before navigating to transfers page
	 */
	private boolean awaitingTransferNavigation = false;
	
	/**
	 * Flag indicating waiting for accounts to be retrieved before navigating to payments page
	 */
	private boolean awaitingPaymentNavigation = false;
	
	/**
	 * Images used as indicators (dots) beneath the sliding menu
	 */
	private ImageView leftDot;
	private ImageView rightDot;
	
	/**
	 * Active & passive colour for the indicator dots
	 */
	private ColorFilter active_dot_color;
	private ColorFilter passive_dot_color;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu);
		
		pager = (ViewPager) findViewById(R.id.pager);

		if (pager == null)
		{
			showToast(R.string.app_error);
		}
		else
		{
			// The pager <i>indicator</i> dots
			leftDot = (ImageView)findViewById(R.id.first_dot);
			rightDot = (ImageView)findViewById(R.id.second_dot);

        	// With an add value of 0, each channel is multiplied by the colour, which tints the
        	// dot.
        	active_dot_color = new LightingColorFilter(getResources().getColor(R.color.active_dot_color), 0);
        	passive_dot_color = new LightingColorFilter(getResources().getColor(R.color.passive_dot_color), 0);
        	
			if (fragments == null){
				fragments = new ArrayList<Fragment>();
			}else{
				fragments.clear();
			}
			// The order Second, First, Second with item 1 selected shows the first menu, with the
			// second menu on either side.
			fragments.add(new SecondMenuFragment());
			fragments.add(new FirstMenuFragment());
			fragments.add(new SecondMenuFragment());
			adapter = new InfiniteLoopPagerAdapter(getSupportFragmentManager(), fragments);
			pager.setAdapter(adapter);
			leftDot.setColorFilter(active_dot_color);
			rightDot.setColorFilter(passive_dot_color);
			pager.setCurrentItem(1, false);
			
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// The list is rebuilt only once scrolling stops. After a swipe the pager sits
					// at index 0 or 2. Example: swiping from First at 1 to Second at 2 rebuilds
					// the list as First, Second, First and jumps back to 1 without animation.
					if (state == ViewPager.SCROLL_STATE_IDLE){
						// This checks the class of the fragment now on screen.
						if(adapter.getItem(pager.getCurrentItem()).getClass() == FirstMenuFragment.class){
							fragments.clear();
							fragments.add(new SecondMenuFragment());
							fragments.add(new FirstMenuFragment());
							fragments.add(new SecondMenuFragment());
							adapter.loadFragments(fragments);
							leftDot.setColorFilter(active_dot_color);
							rightDot.setColorFilter(passive_dot_color);
							
						}else{
							fragments.clear();
							fragments.add(new FirstMenuFragment());
							fragments.add(new SecondMenuFragment());
							fragments.add(new FirstMenuFragment());
							adapter.loadFragments(fragments);
							leftDot.setColorFilter(passive_dot_color);
							rightDot.setColorFilter(active_dot_color);
						}
						// Setting the adapter again makes the pager drop its pages and reload them
						// from the rebuilt list.
						pager.setAdapter(adapter);
						pager.setCurrentItem(1, false);
					}
				}
				
			});
		}
		
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(null);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch(item.getItemId())
        {
            case R.id.main_menu:
            	onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	private void getAccounts()
	{
		// Execute the progress on a separate thread
		new AccountsTask().execute();
    }
	
	public void showAccounts(View view)
	{
		navigateToAccounts();
	}

	public void showTransfer(View view)
	{
		// This static flag is set and cleared by AccountsTask. When it is set, the accounts are
		// not fetched again.
		if (AccountsActivity.ACCOUNTS_RETRIEVED)
		{
			navigateToTransfer();
			return;
		}

		if (!isNetworkAvailable())
		{
			showToast(R.string.no_network_message);
			return;
		}
		
		// AccountsTask shows the waiting dialog in onPreExecute and dismisses it in onPostExecute.
		getAccounts();
		
		// AccountsTask.onPostExecute reads this flag to decide where to navigate.
		awaitingTransferNavigation = true;
	}
	
	public void showPay(View view)
	{
		if (AccountsActivity.ACCOUNTS_RETRIEVED)
		{
			navigateToPay();
			return;
		}

		if (!isNetworkAvailable())
		{
			showToast(R.string.no_network_message);
			return;
		}
		
		getAccounts();
        
		awaitingPaymentNavigation = true;
	}
	
	public void showTerminateCreditCard(View view)
	{
		navigateToTerminate();
	}
	
	public void showPayments(View view)
	{
		navigateToPayments();
	}
	
	public void showContactInfo(View view)
	{
		navigateToContactInfo();
	}
	
    public void showProfile(View view)
    {
    	navigateToProfile();
    }
	
	public void showHelp(View view)
	{
		navigateToHelp();
	}
	
	public void showAbout(View view)
	{
		navigateToAbout();
	}
	
	public void showProducts(View view)
	{
		navigateToProducts();
	}
	
	public void lock(View view)
	{
		ClientSession.lock();
		navigateToLogin();
	}
	
	public void logout(View view)
	{
		ClientSession.logout();
		navigateToLogin();
	}
	
	private class AccountsTask extends AsyncTask<String, Void, List<Account>>
	{
		private Exception exception = null;
		
		@Override
		protected void onPreExecute()
		{
			mProgressDialog = ProgressDialog.show(
	        		MenuActivity.this, 
	        		"", 
	        		getResources().getString(R.string.please_wait));
		}
		
		@Override
		protected List<Account> doInBackground(String...parameters)
		{
			/* No precondition */
			List<Account> accounts = null;
			
			// Afterwards
			try
            {
                accounts = AccountOperations.getAccounts();
                
				// The flag is static, so a success is seen by later instances as well.
				AccountsActivity.ACCOUNTS_RETRIEVED = true;
            }
            catch (Exception e)
            {
            	exception = e;
            	
            	// The flag is cleared on failure so that the next tap fetches again.
            	AccountsActivity.ACCOUNTS_RETRIEVED = false;
            }
            
			return accounts;
		}
		
		@Override
		protected void onPostExecute(List<Account> accounts)
		{
            mProgressDialog.dismiss();
            
			// Errors are shown only while a navigation is pending, otherwise they are dropped. If
			// both flags are set, transfer wins.
			if (exception != null &&  (awaitingTransferNavigation || awaitingPaymentNavigation))
				// handling of exceptions happens in one place...
				displayMessage(exception);
			else if (awaitingTransferNavigation)
				navigateToTransfer();
			else if (awaitingPaymentNavigation)
				navigateToPay();
			// Each tap waits for its own fetch, so a finished fetch leaves no navigation pending.
			awaitingTransferNavigation = awaitingPaymentNavigation = false;
		}
	}
}
