/*
 * Runs the money-transfer screen: it loads the customer's accounts in the background, sorts them
 * into "from" and "to" lists, fills two spinners, and validates the chosen accounts, amount and
 * message before sending a Transfer. Depending on AppConfig, the transfer is either sent at once
 * by TransferTask or first shown in ConfirmTransferActivity, whose result comes back through
 * onActivityResult and then sends the same stored Transfer. After a successful transfer the form
 * is cleared and the accounts are fetched again with refresh set, which re-creates the spinners.
 * The refresh and accounts fields are shared between the UI thread and AccountsTask's background
 * thread.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Transfer;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.adapters.TransferAccountsAdapter;
import no.brivovel.mobilbank.enums.TransferStatus;

public class TransferActivity extends BrivovelBaseActivity {
	/**
	 * Upper bound for a transfer amount; an amount equal to it is still accepted, and only larger
	 * amounts are rejected.
	 */
	private static final long LIMIT = 1000000000L;
	private static final int TEXT_FIELD_FONT_SIZE = 10;
	private static final int BUTTON_FONT_SIZE = 9;
	private static final int SPINNER_HEIGHT = 50;
	/**
	 * Label strings are cached in static fields the first time onCreate runs, and
	 * setAccountDetails reads them, so it must not run before onCreate.
	 */
	private static String disposable;
	private static String unavailable;
	private EditText message;
	private EditText kroner;
	private EditText ore;
	private Spinner spinner;
	private List<Account> accounts;
	private List<Account> accountsTo;
	private List<Account> accountsFrom;
	/**
	 * Set by fetchAccounts and read by AccountsTask on its background thread to choose a refreshed
	 * or a cached account load, then reset to false there.
	 */
	private boolean refresh;
	/**
	 * Decided in transfer() and read later by refreshData to pick the success message after
	 * TransferTask finishes.
	 */
	private boolean externalTransaction;
	/**
	 * Kept across the confirmation round-trip so onActivityResult can send the same object that
	 * transfer() filled in.
	 */
	private Transfer transfer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);

		accountsTo = new ArrayList<Account>();
		accountsFrom = new ArrayList<Account>();

		Button transfer = (Button) findViewById(R.id.transfer_button);
		transfer.setTypeface(Utility.getMainFont(this));
		transfer.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
		// Account loading starts here, and the spinners are only filled once AccountsTask
		// finishes.
		fetchAccounts(false);

		message = (EditText) findViewById(R.id.transfer_message);
		message.setTypeface(Utility.getRegularFont(this));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);

		kroner = (EditText) findViewById(R.id.transfer_amount_kroner);
		kroner.setTypeface(Utility.getRegularFont(this));
		kroner.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);

		ore = (EditText) findViewById(R.id.transfer_amount_ore);
		ore.setTypeface(Utility.getRegularFont(this));
		// Small screens get more padding between kroner and ore
		if (Utility.hasSmallScreen(this)) {
			ore.setPadding(25, 0, 0, 0);
		}
		ore.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);

		if (disposable == null) {
			disposable = getString(R.string.disposable_amount_label);
		}

		if (unavailable == null) {
			unavailable = getString(R.string.unavailable);
		}
	}

	private void populateSpinners() {
		spinner = (Spinner) findViewById(R.id.transfer_from_account_spinner);
		spinner.setTag(new SpinnerTag(1));
		// The tag marks the spinner's role for setAccountDetails: 1 means "from", 2 means "to",
		// and setSpinnerAdapter replaces it with 0 when there are no items.
		setSpinnerAdapter(spinner, getAccountNames(true));

		spinner = (Spinner) findViewById(R.id.transfer_to_account_spinner);
		spinner.setTag(new SpinnerTag(2));
		setSpinnerAdapter(spinner, getAccountNames(false));
	}

	/**
	 * Pairs each name with its number, so "Savings" and "1234" become "Savings (1234)"; the
	 * entries of the array returned by AccountOperations are overwritten in place.
	 */
	private String[] getAccountNames(boolean fromAccount) {
		String[] accountNames;
		String[] accountNumbers;
		if (fromAccount) {
			accountNames = AccountOperations.getAccountNamesFrom();
			accountNumbers = AccountOperations.getAccountNumbersFrom();
		} else {
			accountNames = AccountOperations.getAccountNamesTo();
			accountNumbers = AccountOperations.getAccountNumbersTo();
		}

		// A null names array gives an empty list, which setSpinnerAdapter shows with the no-items
		// layout.
		if (accountNames == null) {
			return new String[] {};
		}

		for (int i = 0; i < accountNames.length; i++) {
			String accountName = accountNames[i];
			String accountNumber = accountNumbers[i];
			String combinedName = accountName + " (" + accountNumber + ")";
			accountNames[i] = combinedName;
		}
		return accountNames;
	}

	private void setSpinnerAdapter(Spinner spinner, String[] items) {
		if (items.length == 0) {
			spinner.setTag(new SpinnerTag(0));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// The wrapping adapter gets a "nothing selected" layout when there are accounts and a "no
		// items" layout when the list is empty.
		int resource = items.length > 0 ? R.layout.spinner_item_nothing_selected : R.layout.spinner_no_items;
		TransferAccountsAdapter tAdapter = new TransferAccountsAdapter(adapter, resource, this);
		spinner.setAdapter(tAdapter);

		// Set the width for the drop down.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			spinner.setDropDownWidth(ListView.LayoutParams.MATCH_PARENT);
		} else {
			// From Lollipop on, shift the drop down by the spinner height.
			int dropDownOffset = Utility.getPixelValue(SPINNER_HEIGHT, this);
			spinner.setDropDownVerticalOffset(dropDownOffset);
		}
	}

	/**
	 * Looks up the account at position in accountsFrom or accountsTo, chosen by the spinner tag;
	 * any tag other than 1 falls back to the "to" list, so the spinner entries must be in the same
	 * order as those filtered lists.
	 */
	public void setAccountDetails(int position, Object tag) {
		boolean fromAccount = false;
		if (tag != null && tag instanceof SpinnerTag) {
			SpinnerTag sTag = (SpinnerTag) tag;
			fromAccount = sTag.getId() == 1;
		}

		Account a;
		TextView details;
		LinearLayout background;
		TextView name;
		
		// disposable + " " + unavailable has exactly this length, so on small screens the
		// "unavailable" text always reaches the threshold and gets the smaller 6pt size; amount
		// texts only do when they are at least as long.
		int accountNameLength = disposable.length() + unavailable.length() + 1; // Add one for the whitespace between disposable and unavailable.
		int padding = Utility.getPixelValue(10, this);

		if (fromAccount) {
			a = accountsFrom.get(position);
			details = (TextView) findViewById(R.id.from_account_details_number);
			background = (LinearLayout) findViewById(R.id.from_account_details_layout);
			name = (TextView) findViewById(R.id.from_account_details_name);
		} else {
			a = accountsTo.get(position);
			details = (TextView) findViewById(R.id.to_account_details_number);
			background = (LinearLayout) findViewById(R.id.to_account_details_layout);
			name = (TextView) findViewById(R.id.to_account_details_name);
		}

		details.setText(a.getBankAccountNumberAsString());
		String disposableText;
		if (a.showDisposableAmount()) {
			disposableText = disposable + " " + a.getDisposableAmountAsString();
		} else {
			disposableText = disposable + " " + unavailable;
		}
		
		name.setText(disposableText);
		details.setTypeface(Utility.getMainFont(this));
		name.setTypeface(Utility.getMainFont(this));

		if (Utility.hasSmallScreen(this)) {
			details.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
			if(disposableText.length() >= accountNameLength) {
				name.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
			} else {
				name.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
			}
		} else {
			details.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		}

		details.setPadding(padding, 0, 0, 0);
		name.setPadding(0, 0, padding, 0); 

		background.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks in this order: both spinners have a selection, the accounts differ, the amount
	 * parses, it is no more than LIMIT and it is above zero. The first check that fails shows a
	 * toast and stops.
	 */
	public void transfer(View view) {
		// Lookup EditText widgets for current layout
		if (kroner == null) { kroner = (EditText) findViewById(R.id.transfer_amount_kroner); }
		if (message == null) { message = (EditText) findViewById(R.id.transfer_message); }
		if (ore == null) { ore = (EditText) findViewById(R.id.transfer_amount_ore); }

		// Check values selected in spinners
		spinner = (Spinner) findViewById(R.id.transfer_from_account_spinner);
		long selectedFromPosition = spinner.getSelectedItemId();

		spinner = (Spinner) findViewById(R.id.transfer_to_account_spinner);
		long selectedToPosition = spinner.getSelectedItemId();

		if (selectedFromPosition == ListView.INVALID_POSITION) {
			showToast(R.string.transfer_choose_account_from);
			return;
		}

		if (selectedToPosition == ListView.INVALID_POSITION) {
			showToast(R.string.transfer_choose_account_to);
			return;
		}

		if (accountsTo.size() > 0) {

			// The selected item id is cast and used directly as an index into the filtered account
			// lists.
			Account accTo = accountsTo.get((int) selectedToPosition);
			BigDecimal accountTo = accTo.getAccountNumber();
			if (accountsFrom.size() > 0) {
				BigDecimal accountFrom = accountsFrom.get((int) selectedFromPosition).getAccountNumber();
				if (accountFrom.compareTo(accountTo) != 0) {
				} else {
					showToast(R.string.transfer_to_same_account);
					return;
				}

				// Check if amounts to be transfered is valid
				String amountAsString = Utility.amountAsString(kroner.getText().toString(), ore.getText().toString());
				BigDecimal amount;
				try {
					amount = new BigDecimal(amountAsString);
				} catch (NumberFormatException e) {
					showToast(R.string.transfer_non_digit_ammount);
					return;
				}

				// For example, 1000000000.01 is rejected here, while exactly 1000000000 passes.
				if (amount.compareTo(new BigDecimal(LIMIT)) > 0) {
					showToast(R.string.transfer_ammount_exceeds_limit);
					return;
				}

				if (amount.compareTo(BigDecimal.ZERO) <= 0) {
					showToast(R.string.amount_cannot_be_zero);
					return;
				}

				// ok - all values are valid
				String messageText = message.getText().toString();
				// A blank or whitespace-only message is replaced with the standard transfer text.
				if (messageText.trim().equals("")) {
					messageText = getResources().getString(R.string.transfer_standard_message);
				}

				// The existing Transfer is reused and updated, so a later confirmation result
				// still refers to this same instance.
				if (transfer == null) {
					transfer = new Transfer(accountFrom, accountTo, amount, messageText);
				} else {
					transfer.setAccountFrom(accountFrom);
					transfer.setAccountTo(accountTo);
					transfer.setMessage(messageText);
					transfer.setAmount(amount);
				}

				// A destination that shows neither balance nor disposable amount is treated as
				// external, and the confirmation screen is then given its bank account number
				// instead of the internal account number.
				externalTransaction = (!accTo.getShowBalance() && !accTo.showDisposableAmount());
				if (AppConfig.shouldConfirmTransfer()) {
					navigateToConfirmation(accountsFrom.get((int) selectedFromPosition).getAccountName(), accTo
							.getAccountName(), transfer.getAccountFrom(),
							externalTransaction ? accTo.getBankAccountNumber() : transfer.getAccountTo(), transfer
									.getMessage(), transfer.getAmount());
				} else {
					new TransferTask().execute(transfer);
				}

			}
		}
	}

	private class TransferTask extends AsyncTask<Object, Void, TransferStatus> {

		private ProgressDialog mProgressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(TransferActivity.this, "", getResources().getString(
					R.string.please_wait));
		}

		@Override
		protected TransferStatus doInBackground(Object... params) {
			// Stores the Transfer being sent back into the activity field before calling the
			// service.
			TransferActivity.this.transfer = (Transfer) params[0];
			try {
				return AccountOperations.transfer(TransferActivity.this.transfer);
			} catch (Exception e) {
				this.exception = e;
				// A null result only happens together with a stored exception, so onPostExecute
				// never switches on null.
				return null;
			}
		}

		@Override
		protected void onPostExecute(TransferStatus result) {
			mProgressDialog.dismiss();
			if (this.exception != null) {
				displayMessage(this.exception);
			} else {
				int message;
				switch (result) {
				case OK:
					// A successful transfer clears the form and starts a refreshed account load;
					// the message depends on externalTransaction.
					message = refreshData();
					break;
				case INSUFFICIENT_FUNDS:
					message = R.string.transfer_insufficient_funds;
					break;
				case AMOUNT_EXCEEDS_LIMIT:
					message = R.string.transfer_ammount_exceeds_limit;
					break;
				case NOT_ALLOWED_TO_SAME_ACCOUNT:
					message = R.string.transfer_to_same_account;
					break;
				case NOT_ALLOWED_FROM_THIS_ACCOUNT:
					message = R.string.transfer_not_allowed_to;
					break;
				case NOT_ALLOWED_TO_THIS_ACCOUNT:
					message = R.string.transfer_not_allowed_from;
					break;
				case OTHER_ERROR:
					message = R.string.transfer_general_error;
					break;
				default:
					message = R.string.transfer_app_exception;
				}

				showToast(message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Menu and back-button state are reset whether or not the confirmation was accepted.
		setMenuButtonEnabled(true);
		setBackButtonEnabled(false);
		// Request code 0 matches navigateToConfirmation, and the transfer is sent only when the
		// returned "result" extra equals "OK".
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String result = (String) data.getSerializableExtra("result");

			if ("OK".equals(result)) {
				try {
					new TransferTask().execute(transfer);
				} catch (Exception e) {
					showToast(R.string.transfer_general_error);
					e.printStackTrace();
				}
			}
		}
	}

	private void navigateToConfirmation(String accountNameFrom, String accountNameTo, BigDecimal accountFrom,
			BigDecimal accountTo, String transferMessage, BigDecimal amount) {
		Intent intent = new Intent(this, ConfirmTransferActivity.class);

		intent.putExtra("account_name_from", accountNameFrom);
		intent.putExtra("account_name_to", accountNameTo);
		intent.putExtra("account_from", accountFrom);
		intent.putExtra("account_to", accountTo);
		intent.putExtra("message", transferMessage);
		intent.putExtra("amount", amount);

		startActivityForResult(intent, 0);
	}

	private void clearFields() {
		// A fresh empty Transfer replaces the previous one, so a later confirmation cannot resend
		// old values.
		transfer = new Transfer();
		// Lookup EditText widgets for current layout
		if (kroner == null) { kroner = (EditText) findViewById(R.id.transfer_amount_kroner); }
		if (message == null) { message = (EditText) findViewById(R.id.transfer_message); }
		if (ore == null) { ore = (EditText) findViewById(R.id.transfer_amount_ore); }

		// Reset inputs and spinner selections
		kroner.setText("");
		message.setText("");
		ore.setText("");

		spinner = (Spinner) findViewById(R.id.transfer_from_account_spinner);
		spinner.setSelection(0);

		spinner = (Spinner) findViewById(R.id.transfer_to_account_spinner);
		spinner.setSelection(0);

		LinearLayout view = (LinearLayout) findViewById(R.id.from_account_details_layout);
		// The detail panels are hidden with INVISIBLE rather than GONE, so they keep their layout
		// space until setAccountDetails shows them again.
		view.setVisibility(View.INVISIBLE);

		view = (LinearLayout) findViewById(R.id.to_account_details_layout);
		view.setVisibility(View.INVISIBLE);
	}

	private int refreshData() {
		clearFields();
		fetchAccounts(true);
		if (externalTransaction) {
			return R.string.transfer_created;
		} else {
			return R.string.transfer_done;
		}
	}

	private void fetchAccounts(boolean refresh) {
		// The flag is stored in a field because AccountsTask reads it instead of taking a
		// parameter.
		this.refresh = refresh;
		new AccountsTask().execute();
	}

	private class AccountsTask extends AsyncTask<String, Void, List<Account>> {

		private Exception exception = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Account> doInBackground(String... params) {
			try {
				// Writes the activity's accounts field from the background thread; if the call
				// throws, the field keeps its earlier value but onPostExecute shows the error
				// instead of using it.
				accounts = refresh ? AccountOperations.getRefreshedAccounts() : AccountOperations.getAccounts();
				AccountsActivity.ACCOUNTS_RETRIEVED = true;
			} catch (Exception e) {
				exception = e;
			}
			refresh = false;
			return accounts;
		}

		@Override
		protected void onPostExecute(List<Account> accounts) {
			if (exception != null) {
				displayMessage(exception);
			} else {
				if (accounts != null) {
					// The lists are rebuilt before the spinners are filled, so that
					// setAccountDetails can use the same positions.
					reloadAccountsFromList(accounts);
					populateSpinners();
				}
			}
		}
	}

	/**
	 * Splits the accounts by permission; an account that allows both directions appears in both
	 * lists, and the original order is kept.
	 */
	private void reloadAccountsFromList(List<Account> accounts) {
		accountsTo.clear();
		accountsFrom.clear();

		for (Account a : accounts) {
			if (a.isAllowTransferFrom()) {
				accountsFrom.add(a);
			}
			if (a.isAllowTransferTo()) {
				accountsTo.add(a);
			}
		}
	}
}
