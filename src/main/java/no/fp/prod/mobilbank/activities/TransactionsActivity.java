/*
 * Shows one account's transactions and header details, with the account passed in through the
 * intent, and reloads them in the background on start and on pull-to-refresh.
 * getRefreshedTransactions hides the back button, disables the menu, clears the empty-list message
 * and starts TransactionsTask. Its onPostExecute undoes those steps, sets the list adapter,
 * updates the change flags and calls fillInDetails to redraw the header. The static flags
 * balanceChanged and disposableAmountChanged record whether a refresh returned a different balance
 * or disposable amount than the previous one, and other code reads them through the static
 * getters. fillInDetails may also ask once per account number whether to send an email, which
 * SendEmailTask sends in the background.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Transaction;
import no.fp.prod.mobilbank.TransactionsResult;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.adapters.EmptyAdapter;
import no.fp.prod.mobilbank.adapters.TransactionsListAdapter;
import no.fp.prod.mobilbank.exceptions.AppErrorException;

public class TransactionsActivity extends BrivovelBaseActivity
{
	/**
	 * Sizes in points; INITIAL_FONT_SIZE is later converted to pixels to become the header fields'
	 * maximum size.
	 */
	private static final float INITIAL_FONT_SIZE = 12.0f;
	private static final float REDUCED_FONT_SIZE = 9.0f;
	private static final float MIN_FONT_SIZE = 6.5f;
	private static final int FONT_SIZE_DECREASE_VALUE = 3;
	/**
	 * Static so the values outlive this activity instance; onCreate resets them only when an
	 * account is present.
	 */
	private static boolean balanceChanged = false;
	private static boolean disposableAmountChanged = false;

	private ResizableTextView accountNameTextView;
	private TextView accountNumberTextView;
	private TextView disposableAmountTextView;
	private TextView disposableAmountLabel;
	private ResizableTextView balanceTextView;
	private PullToRefreshListView transactionsView;
	private EmptyAdapter noTransactionsMessageAdapter;

	/**
	 * Static, and EmailLog keeps a static list, so answered account numbers persist across
	 * activity instances for the life of the process.
	 */
	private static EmailLog emailLog = new EmailLog();

	private List<Transaction> transactions;
	private Account account;
	/**
	 * Last-seen values, used as the baseline when TransactionsTask checks whether a refresh
	 * changed anything.
	 */
	private BigDecimal disposableAmount;
	private BigDecimal balance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);
		// getExtras() is assumed non-null; a null account leaves the baselines null and makes
		// fillInDetails show the unavailable text.
		account = (Account) this.getIntent().getExtras().getSerializable("account");

		if (account != null)
		{
			// A new screen starts change tracking from this account's own values, not from an
			// earlier screen's.
			balanceChanged = false;
			disposableAmountChanged = false;
			disposableAmount = account.getDisposableAmount();
			balance = account.getBalance();
		}

		accountNumberTextView = (TextView) findViewById(R.id.transactions_account_number);
		disposableAmountTextView = (TextView) findViewById(R.id.transactions_disposable_amount);
		balanceTextView = (ResizableTextView) findViewById(R.id.transactions_balance);
		disposableAmountLabel = (TextView) findViewById(R.id.transactions_disposable_amount_label);
		accountNameTextView = (ResizableTextView) findViewById(R.id.transactions_account_name);

		balanceTextView.setTypeface(Utility.getMainFont(this));
		accountNameTextView.setTypeface(Utility.getMainFont(this));
		accountNumberTextView.setTypeface(Utility.getMainFont(this));
		disposableAmountTextView.setTypeface(Utility.getMainFont(this));
		disposableAmountLabel.setTypeface(Utility.getMainFont(this));

		transactionsView = (PullToRefreshListView) findViewById(R.id.transactions_list_view);

		transactionsView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{

			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getRefreshedTransactions(false);
			}
		});
		// The refreshing label is replaced only for the Norwegian language codes nb, no and nn.
		if (Locale.getDefault().getLanguage().equals("nb") || Locale.getDefault().getLanguage().equals("no")
				|| Locale.getDefault().getLanguage().equals("nn"))
		{
			transactionsView.setRefreshingLabel(getString(R.string.refreshing_transactions_label));
		}

		if (Utility.hasSmallScreen(this))
		{
			RelativeLayout transactionsInfo = (RelativeLayout) findViewById(R.id.transactions_account_inner_layout);
			if (transactionsInfo != null)
			{
				transactionsInfo.setPadding(0, Utility.getPixelValue(10, this), 0, Utility.getPixelValue(15, this));
			}

			// The first argument of setTextSize is a TypedValue unit, so this sets the account
			// number to 7pt.
			accountNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
		}
		// The first load shows a progress dialog; pull-to-refresh passes false because the list
		// header already shows progress.
		getRefreshedTransactions(true);
	}

	@Override
	public void onBackPressed()
	{
		navigateToAccounts();
	}

	private void decreaseFieldFontSize(TextView textView)
	{
		// getTextSize returns pixels, so the result must be set back with COMPLEX_UNIT_PX; a 36px
		// field becomes 33px.
		float textSize = textView.getTextSize() - FONT_SIZE_DECREASE_VALUE;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public static boolean balanceHasChanged()
	{
		return balanceChanged;
	}

	public static boolean disposableAmountHasChanged()
	{
		return disposableAmountChanged;
	}

	private void fillInDetails()
	{
		if (account != null && emailLog != null)
		{
			boolean hasSmallScreen = Utility.hasSmallScreen(this);
			account.getAccountName();

			// The unit here is points. The size must be set before the next
			// lines read getTextSize(), which returns it converted to pixels as the upper bound.
			accountNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, INITIAL_FONT_SIZE);
			balanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, INITIAL_FONT_SIZE);

			// The maximum is the pixel value of the points size set just above, while the minimum
			// is passed as the raw constant 9.0f.
			accountNameTextView.setMaxTextSize(accountNameTextView.getTextSize());
			balanceTextView.setMaxTextSize(balanceTextView.getTextSize());
			accountNameTextView.setMinTextSize(REDUCED_FONT_SIZE);
			balanceTextView.setMinTextSize(REDUCED_FONT_SIZE);

			if (account.getShowBalance())
			{
				// The dialog appears only when churn is enabled, the account type is "L" and
				// EmailLog has no entry for this account number; setCancelable(false) further down
				// forces an answer.
				if (AppConfig.isChurnEnabled() && "L".equals(account.getAccountType())
						&& emailLog.canEmailBeSent(account.getAccountNumber()))
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							// A yes starts the send, and the number is logged only after
							// SendEmailTask succeeds, so a failed send lets the question appear
							// again on a later refresh.
							case DialogInterface.BUTTON_POSITIVE:
								sendEmail(account.getAccountNumber());
								dialog.dismiss();
								break;

							// A no is logged at once, so the question is not asked again for this
							// account in this process.
							case DialogInterface.BUTTON_NEGATIVE:
								emailLog.logEmail(account.getAccountNumber());
								dialog.dismiss();
								break;
							}
						}
					};

					AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.churn_message)
							.setPositiveButton("Ja", dialogClickListener).setNegativeButton("Nei", dialogClickListener)
							.create();

					dialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialogInterface)
						{
							// The message view and buttons are looked up in onShow because they
							// can be looked up only once the dialog is shown.
							TextView textView = (TextView) dialog.findViewById(android.R.id.message);
							if (textView != null)
							{
								Typeface regularFont = Utility.getRegularFont(BrivovelBaseActivity.getContext());
								textView.setTypeface(regularFont);
							}
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
									getResources().getColor(R.color.app_theme_color));
							dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
									getResources().getColor(R.color.app_theme_color));
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				}

				// A negative balance is drawn in red and anything from zero upward in black.
				if (account.getBalance().compareTo(BigDecimal.ZERO) < 0)
				{
					balanceTextView.setTextColor(Color.RED);
				}
				else
				{
					balanceTextView.setTextColor(Color.BLACK);
				}
				balanceTextView.setText(account.getBalanceAsString().trim());
			}
			else
			{
				balanceTextView.setText(R.string.unavailable);
			}

			// The bank account number is preferred; if it is zero, the internal account number is
			// shown, and if both are zero, the unavailable text.
			if (account.getBankAccountNumber().compareTo(BigDecimal.ZERO) == 0)
			{
				if (account.getAccountNumber().compareTo(BigDecimal.ZERO) == 0)
				{
					accountNumberTextView.setText(R.string.unavailable);
				}
				else
				{
					accountNumberTextView.setText(account.getAccountNumber().toString());
				}
			}
			else
			{
				accountNumberTextView.setText(account.getBankAccountNumberAsString());
			}

			accountNameTextView.setText(account.getAccountName().trim());

			if (account.showDisposableAmount())
			{
				disposableAmountTextView.setText(account.getDisposableAmountAsString());
			}
			else
			{
				// Shrinks the field to 6.0pt on small screens or 6.5pt otherwise before showing
				// the unavailable text.
				disposableAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, minimumFontSize(hasSmallScreen));
				disposableAmountTextView.setText(R.string.unavailable);
			}
		}
		else
		{
			accountNameTextView.setText(R.string.unavailable);
			balanceTextView.setText(" ");
			disposableAmountTextView.setText(R.string.unavailable);
		}
		// The label is made visible on both branches, including when no account is loaded.
		disposableAmountLabel.setVisibility(View.VISIBLE);
	}

	private class SendEmailTask extends AsyncTask<BigDecimal, Void, String>
	{
		private final static String OK = "OK";
		private final static String ERROR = "ERROR";
		private final static String EXCEPTION_MESSAGE = "Mangler kontonummer";
		private Exception exception = null;
		private BigDecimal accountNumber;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(BigDecimal... params)
		{
			// A call with no argument records an AppErrorException, so onPostExecute shows a
			// message instead of logging the account.
			if (params != null && params.length > 0)
			{
				accountNumber = params[0];

				try
				{
					AccountOperations.sendChurnEmail(accountNumber);
					return OK;
				}
				catch (Exception e)
				{
					exception = e;
					return ERROR;
				}
			}

			exception = new AppErrorException(EXCEPTION_MESSAGE);
			return ERROR;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The exception is checked first, so the account is logged only when the send returned
			// OK with no error.
			if (exception != null)
			{
				displayMessage(exception);
			}
			else if (OK.equals(result))
			{
				emailLog.logEmail(accountNumber);
			}
		}
	}

	private static class EmailLog
	{
		private static List<BigDecimal> entryList = new ArrayList<BigDecimal>();

		public boolean canEmailBeSent(BigDecimal accountNumber)
		{
			// doubleValue() != 0 rejects zero at any scale, such as 0.00; contains relies on
			// BigDecimal.equals, which also compares scale, so 5 and 5.0 count as different
			// entries.
			return accountNumber != null && accountNumber.doubleValue() != 0 && !entryList.contains(accountNumber);
		}

		public void logEmail(BigDecimal accountNumber)
		{
			if (accountNumber != null && accountNumber.doubleValue() != 0)
			{
				// Nothing checks for an existing entry or removes one, so the list only grows
				// while the process lives.
				entryList.add(accountNumber);
			}
		}
	}

	private class TransactionsTask extends AsyncTask<String, Void, List<Transaction>>
	{
		private Exception exception = null;
		private ProgressDialog mProgressDialog;
		private boolean showLoading;

		public TransactionsTask(boolean progress)
		{
			showLoading = progress;
		}

		@Override
		protected void onPreExecute()
		{
			if (showLoading)
			{
				// The dialog is created only for the initial load, and onPostExecute dismisses it
				// only if it exists.
				mProgressDialog = ProgressDialog.show(TransactionsActivity.this, "",
						TransactionsActivity.this.getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected List<Transaction> doInBackground(String... params)
		{
			try
			{
				// Runs on a worker thread and overwrites the activity's transactions and account
				// fields; on an exception both keep their previous values and the earlier list is
				// returned.
				TransactionsResult transactionsResult = AccountOperations
						.getTransactions(account.getAccountNumber().intValue(), true);
				transactions = transactionsResult.getTransactions();
				account = transactionsResult.getAccount();
			}
			catch (Exception e)
			{
				exception = e;
			}

			return transactions;
		}

		@Override
		protected void onPostExecute(List<Transaction> transactions)
		{
			// Stops both progress indicators and re-enables the menu and back button in every
			// outcome, reversing getRefreshedTransactions.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}

			if (transactionsView != null)
			{
				transactionsView.onRefreshComplete();
			}
			setMenuButtonEnabled(true);
			showBackButton();

			if (exception == null)
			{
				if (transactionsView == null)
				{
					transactionsView = (PullToRefreshListView) findViewById(R.id.transactions_list_view);
				}

				// An empty result shows the single-row message adapter instead of the transactions
				// adapter.
				if (TransactionsActivity.this.transactions.size() == 0)
				{
					addNoTransactionsMessage();
				}
				else
				{
					transactionsView.setAdapter(new TransactionsListAdapter(TransactionsActivity.this, transactions));
				}
				if (account != null)
				{
					// Once true, a flag stays true; with no baseline it stays false; otherwise it
					// turns true when the new value compares unequal. With a baseline of 100.00
					// and a refresh of 90.00 it becomes true, and a later 90.00 keeps it true.
					balanceChanged = balanceChanged ? true : balance == null ? false
							: account.getBalance().compareTo(balance) != 0 ? true : balanceChanged;
					disposableAmountChanged = disposableAmountChanged ? true : disposableAmount == null ? false
							: account.getDisposableAmount().compareTo(disposableAmount) != 0 ? true : disposableAmountChanged;
					// The baselines then move to the latest values, so the next refresh compares
					// against this one.
					disposableAmount = account.getDisposableAmount();
					balance = account.getBalance();
				}
				fillInDetails();
			}
			else
			{
				// On failure the list shows the empty message and the error is displayed as well.
				addNoTransactionsMessage();
				displayMessage(exception);
			}
		}
	}

	private void addNoTransactionsMessage()
	{
		// The message adapter is built on first use and reused on later empty or failed loads.
		if (noTransactionsMessageAdapter == null)
		{
			noTransactionsMessageAdapter = new EmptyAdapter(this, getResources().getString(R.string.no_transactions_message));
		}

		transactionsView.setAdapter(noTransactionsMessageAdapter);
	}

	private void removeNoTransactionsMessage()
	{
		// View id of the "no transactions" message view
		TextView textView = (TextView) findViewById(EmptyAdapter.id);
		// The adapter is cleared only while the empty-message view is on screen, so a shown
		// transaction list stays visible during a refresh.
		if (textView != null)
		{
			transactionsView.setAdapter(null);
		}
	}

	private void getRefreshedTransactions(boolean progress)
	{
		// Navigation is blocked before the task starts so the user cannot leave mid-load;
		// TransactionsTask.onPostExecute restores it.
		hideBackButton();
		setMenuButtonEnabled(false);
		removeNoTransactionsMessage();

		transactionsView.setRefreshing();
		TransactionsTask transactionsTask = new TransactionsTask(progress);
		transactionsTask.execute();
	}

	private void sendEmail(BigDecimal accountNumber)
	{
		SendEmailTask sendEmailTask = new SendEmailTask();
		sendEmailTask.execute(accountNumber);
	}

	private float minimumFontSize(boolean isSmallScreen)
	{
		// Small screens get 6.0pt, smaller than the 6.5pt MIN_FONT_SIZE used elsewhere.
		if (isSmallScreen)
		{
			return 6.0f;
		}
		else
		{
			return MIN_FONT_SIZE;
		}
	}
}
