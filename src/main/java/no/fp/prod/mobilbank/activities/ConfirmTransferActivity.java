/*
 * Shows a pending transfer for the user to confirm and, on confirmation, returns RESULT_OK with a
 * "result" extra of "OK" to the calling activity. onCreate reads the account names, account
 * numbers, amount and message from the intent extras, then looks up, styles and fills the views.
 * When AppConfig asks for an insurance check, InsuranceCheckTask calls AccountOperations in the
 * background and keeps the confirm button disabled until it finishes. On success it may reveal a
 * warning with the covered sum and date, and it stores the returned session id in ClientSession.
 */
package no.fp.prod.mobilbank.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.InsuranceInfo;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.AppErrorException;

public class ConfirmTransferActivity extends BrivovelBaseActivity {

	private ResizableTextView account_from;
	private TextView amount_text;
	private ResizableTextView account_to;
	private ResizableTextView message_text;
	private TextView date_text;
	private ResizableTextView warning_message;
	
	private TextView message_text_label;
	private TextView account_from_label;
	private TextView amount_text_label;
	private TextView account_to_label;
	private TextView date_text_label;

	private String message;
	private BigDecimal accountFrom;
	private BigDecimal accountTo;
	private String accountNameTo;
	private String accountNameFrom;
	private BigDecimal amount;

	private Button confirm;
	private Button cancel;

	/**
	 * Sizes are in points, applied with COMPLEX_UNIT_PT; buttons are one point larger than labels
	 * and values.
	 */
	private final static int BUTTON_FONT_SIZE = 9;
	private final static int LABEL_FONT_SIZE = 8;
	private final static int TEXT_FONT_SIZE = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transfer_confirmation);

		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		}

		// When confirmation is turned off, the activity sets its OK result and calls finish() at
		// once; finish() does not return early, so the rest of onCreate below still runs on the
		// closing activity.
		if (!AppConfig.shouldConfirmTransfer()) {
			confirm(null);
		}

		// Every value is cast from getSerializable, so each extra must be stored under exactly
		// these keys with these types (String names and message, BigDecimal account numbers and
		// amount), or the cast fails.
		Bundle extras = getIntent().getExtras();
		accountNameFrom = (String) extras.getSerializable("account_name_from");
		accountNameTo = (String) extras.getSerializable("account_name_to");
		accountFrom = (BigDecimal) extras.getSerializable("account_from");
		accountTo = (BigDecimal) extras.getSerializable("account_to");
		message = (String) extras.getSerializable("message");
		amount = (BigDecimal) extras.getSerializable("amount");

		// Each view field is null on a new instance, so these lookups run once per creation; the
		// guards only skip a lookup for a field already set.
		if (cancel == null) {
			cancel = (Button) findViewById(R.id.cancel_transfer_button);
		}

		if (confirm == null) {
			confirm = (Button) findViewById(R.id.confirm_transfer_button);
		}

		if (warning_message == null) {
			warning_message = (ResizableTextView) findViewById(R.id.transfer_confirmation_warning);
		}

		if (message_text == null) {
			message_text = (ResizableTextView) findViewById(R.id.transfer_confirmation_message);
		}

		if (account_from == null) {
			account_from = (ResizableTextView) findViewById(R.id.transfer_confirmation_from);
		}

		if (amount_text == null) {
			amount_text = (TextView) findViewById(R.id.transfer_confirmation_amount);
		}

		if (account_to == null) {
			account_to = (ResizableTextView) findViewById(R.id.transfer_confirmation_to);
		}

		if (date_text == null) {
			date_text = (TextView) findViewById(R.id.transfer_confirmation_date);
		}

		if (message_text_label == null) {
			message_text_label = (TextView) findViewById(R.id.transfer_confirmation_message_label);
		}

		if (account_from_label == null) {
			account_from_label = (TextView) findViewById(R.id.transfer_confirmation_from_label);
		}

		if (amount_text_label == null) {
			amount_text_label = (TextView) findViewById(R.id.transfer_confirmation_amount_label);
		}

		if (account_to_label == null) {
			account_to_label = (TextView) findViewById(R.id.transfer_confirmation_to_label);
		}

		if (date_text_label == null) {
			date_text_label = (TextView) findViewById(R.id.transfer_confirmation_date_label);
		}

		// Set fonts
		confirm.setTypeface(Utility.getMainFont(this));
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

		cancel.setTypeface(Utility.getMainFont(this));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

		setMainTextFont(warning_message);
		setMainTextFont(message_text);
		setMainTextFont(account_from);
		setMainTextFont(account_to);
		setMainTextFont(amount_text);
		setMainTextFont(date_text);

		setSecondaryTextFont(message_text_label);
		setSecondaryTextFont(account_from_label);
		setSecondaryTextFont(account_to_label);
		setSecondaryTextFont(amount_text_label);
		setSecondaryTextFont(date_text_label);

		// Each display name gets its formatted account number appended in parentheses, so a name
		// "Savings" becomes "Savings (" + Utility.displayAccountNumber(number) + ")"; the
		// BigDecimal is passed on as a double.
		accountNameFrom += (" (" + Utility.displayAccountNumber(accountFrom
				.doubleValue()) + ")");
		accountNameTo += ((" (" + Utility.displayAccountNumber(accountTo
				.doubleValue()) + ")"));

		amount_text.setText(Utility.displayNumbersAsString(amount
				.doubleValue()));
		account_from.setText(accountNameFrom);
		account_to.setText(accountNameTo);
		message_text.setText(message);

		// Clear menu items
		setHideMenu(true);

		// Check insurance
		if (AppConfig.shouldCheckInsurance()) {
			// Parameter order matters: doInBackground reads params[0] as the source account and
			// params[1] as the amount.
			new InsuranceCheckTask().execute(accountFrom, amount);
		}
	}

	/**
	 * Private methods
	 */

	private void setMainTextFont(TextView textView) {
		// Values and the warning use the main font at TEXT_FONT_SIZE points; setSecondaryTextFont
		// below does the same for labels with the secondary font.
		textView.setTypeface(Utility.getMainFont(this));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FONT_SIZE);
	}

	private void setSecondaryTextFont(TextView textView) {
		textView.setTypeface(Utility.getSecondaryFont(this));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABEL_FONT_SIZE);
	}

	/**
	 * Button listeners
	 */

	public void confirm(View view) {
	    // Called from onCreate with a null view when confirmation is off, as well as from the
	    // confirm button; the view argument is not read.
	    Intent resultIntent = new Intent();
	    resultIntent.putExtra("result", "OK");
	    setResult(Activity.RESULT_OK, resultIntent);
	    
		finish();
	}

	public void cancel(View view) {
		// Goes through the parent class's back handling without calling setResult, unlike confirm.
		super.onBackPressed();
	}

	/**
	 * Background task
	 */

	private class InsuranceCheckTask extends
			AsyncTask<BigDecimal, Void, InsuranceInfo> {

		private ProgressDialog mProgressDialog;
		/**
		 * Set on the background thread in doInBackground and read in onPostExecute; a non-null
		 * value suppresses both the warning and the session update.
		 */
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			// The confirm button stays disabled until onPostExecute, on success or failure, so the
			// user cannot confirm before the insurance result arrives.
			confirm.setEnabled(false);
		}

		@Override
		protected InsuranceInfo doInBackground(BigDecimal... params) {
			InsuranceInfo info = null;

			// Exactly two parameters are expected; any other count is stored as an
			// AppErrorException, and null is returned without calling AccountOperations.
			if (params.length != 2) {
				exception = new AppErrorException(
						"App error: Feil antall parametere til AsyncTask");
				return info;
			}

			try {
				// Any exception from the check is kept rather than thrown, so a failure only shows
				// up as a missing warning in onPostExecute.
				info = AccountOperations.checkInsurance(params[0], params[1]);
			} catch (Exception e) {
				exception = e;
			}

			return info;
		}

		@Override
		protected void onPostExecute(InsuranceInfo info) {
			if (mProgressDialog != null) {
				// Close the progress dialog
				mProgressDialog.dismiss();
			}

			confirm.setEnabled(true);

			// If no exceptions
			if (exception == null && info != null) {
				// If insurance cover transaction sum 
				if ("OK".equals(info.getStatus())) {
					// In the insurance_warning string, the placeholder text from
					// insurance_warning_replacement is replaced by the covered sum as formatted by
					// Utility; the ISO date from the response is then appended after a space in
					// European form.
					String warning = getResources().getString(R.string.insurance_warning).replace(getResources().getString(R.string.insurance_warning_replacement), Utility.displayNumbersAsString(info.getSum().doubleValue()));
					warning += " " + Utility.formatIsoToEuroDate(info.getDate().toPlainString());
					
					warning_message.setMinTextSize(TEXT_FONT_SIZE);
					warning_message.setText(warning);
					warning_message.setVisibility(View.VISIBLE);
				}

				// Runs whenever a result arrived without an exception, whether or not the status
				// was "OK", so ClientSession carries the session id from the latest successful
				// check.
				ClientSession.setSessionId(info.getSessionId());
			}
		}
	}
}
