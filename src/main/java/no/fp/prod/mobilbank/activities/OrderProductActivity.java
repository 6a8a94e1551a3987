/*
 * Shows the product-ordering screen and takes the user from a product button to an order. On
 * create, RetrieveLoanFormDataTask loads the accounts and loan form data in the background.
 * splitAccountList then sorts the accounts into four static per-product lists, and checkButtons
 * sets each button's text, enabled state and visibility. Loan and new-card clicks open
 * WebFormActivity. The other clicks pick an account, through an overlay list when more than one
 * qualifies. A credit increase then sends at once, while the other products go through
 * ConfirmOrderActivity and send when it returns OK. A successful SendEmailTask removes the account
 * from its list. The click handlers rely on the retrieval task having already filled loanFormData
 * and the lists.
 */
package no.fp.prod.mobilbank.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.LoanFormData;
import no.fp.prod.mobilbank.LoanFormOperations;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.adapters.PickAccountListAdapter;
import no.brivovel.mobilbank.enums.ApplicantStatus;
import no.brivovel.mobilbank.enums.ApplicationStatus;
import no.brivovel.mobilbank.json.ApplicationResponseJson;

public class OrderProductActivity extends BrivovelBaseActivity {

	//==============================================================================================
	// CONSTANTS
	//==============================================================================================

	private static final int BOTTOM_MARGIN = 30;
	/**
	 * Applied with TypedValue.COMPLEX_UNIT_PT, so the button text is 9 points.
	 */
	private static final int buttonFontSize = 9;

	/**
	 * Passed as the "type" extra to both child activities and to sendApplicationEmail. The four
	 * types that end in sendEmail carry a non-empty function string, and the three web-form types
	 * carry an empty one.
	 */
	public static enum FormType {
		NEW_CREDIT_LOAN(""), REFINANCE_LOAN(""), NEW_CREDIT_CARD(""), INCREASE_CREDIT("extension"), PAYMENT_DEFERRAL("deferral"), INSURANCE("insurance"), INSTALLMENT("installment");

		private final String function;
		public String getFunction() { return function; }
		private FormType(String function) {
			this.function = function;
		}
	}

	//==============================================================================================
	// ATTRIBUTES
	//==============================================================================================

	private ApplicantStatus downloadStatus;
	/**
	 * Filled by the retrieval task, then filtered in place by splitAccountList, which removes
	 * accounts that qualify for no product.
	 */
	private List<Account> accountList;
	/**
	 * Null until RetrieveLoanFormDataTask finishes; hasLoan and hasCreditCard dereference it.
	 */
	private LoanFormData loanFormData;

	/**
	 * These four lists are static, so they outlive this activity and are shared by every instance
	 * in the process. They are filled once per login by splitAccountList, and an account is removed
	 * after a successful order. That removal is how a repeat order is later detected as "already
	 * applied".
	 */
	private static List<Account> canApplyForMoreCredit;
	private static List<Account> canApplyForPaymentDeferral;
	private static List<Account> canApplyForPaymentInsurance;
	private static List<Account> canApplyForInstallments;

	/** Forgets the lists at logout, so that the next login builds them from its own accounts. */
	public static void deleteProductAccountLists() {
		// Nulling all four makes hasProductAccountListsBeenInitialised false, which lets
		// splitAccountList run again.
		canApplyForMoreCredit = canApplyForPaymentDeferral = canApplyForPaymentInsurance = canApplyForInstallments = null;
	}

	/**
	 * Inflated on the first pickAccount call and reused afterwards; until then it is null, hence
	 * the null checks in showOverlay and hideOverlay.
	 */
	private View overlay;

	//==============================================================================================
	// LIFECYCLE
	//==============================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_product);

		Button applyForLoanButton = (Button)findViewById(R.id.button_apply_for_loan);
		final Button applyForCreditCardButton = (Button)findViewById(R.id.button_apply_for_card);
		final Button orderPaymentDeferralButton = (Button)findViewById(R.id.button_order_deferral);
		final Button orderPaymentInsuranceButton = (Button)findViewById(R.id.button_order_insurance);

		Button orderInstallmentsButton = (Button) findViewById(R.id.button_order_installments);

		applyForLoanButton.setTypeface(Utility.getMainFont(this));
		orderPaymentDeferralButton.setTypeface(Utility.getMainFont(this));
		orderPaymentInsuranceButton.setTypeface(Utility.getMainFont(this));
		applyForCreditCardButton.setTypeface(Utility.getMainFont(this));
		orderInstallmentsButton.setTypeface(Utility.getMainFont(this));

		// All five buttons get the same font and size.
		applyForLoanButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);
		orderPaymentDeferralButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);
		orderPaymentInsuranceButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);
		applyForCreditCardButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);
		orderInstallmentsButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, buttonFontSize);

		// Height 0 with weights 0.3 and 0.7 lets the weights alone split the screen between banner
		// and buttons.
		if (Utility.hasSmallScreen(this)) {
			((LinearLayout) findViewById(R.id.product_banner_layout)).setLayoutParams((new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f)));
			((LinearLayout) findViewById(R.id.product_buttons_layout)).setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f));
		}
		// Back navigation stays off until showOverlay turns it on, so the action bar arrow only
		// ever closes the account picker.
		setBackButtonEnabled(false);

		// Without network no task runs, so checkButtons is never called and the buttons keep their
		// layout defaults.
		if (!isNetworkAvailable()) {
			showToast(R.string.no_network_message);
		} else {
			getApplicantInfo();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the account picker first and leaves the screen only when no picker is
		// showing.
		if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
			hideOverlay();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow is enabled only while the overlay shows, so it just closes the picker;
		// returning false reports the item as not handled.
		if (item.getItemId() == android.R.id.home) {
			hideOverlay();
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	//==============================================================================================
	// METHODS
	//==============================================================================================

	private void getApplicantInfo() {  new RetrieveLoanFormDataTask().execute();  }

	//---------------------------------------------------------------------------------------------
	// OVERLAY
	//---------------------------------------------------------------------------------------------

	private void showOverlay()
	{
		// Disables the menu and enables back so that back and home close the picker.
		setSubTitle(getText(R.string.prompt_account));
		setMenuButtonEnabled(false);
		setBackButtonEnabled(true);
		if (overlay != null) {
			overlay.setVisibility(View.VISIBLE);
		}
		hideActionBarTitle();
	}

	private void hideOverlay()
	{
		// Reverses every change made by showOverlay.
		setMenuButtonEnabled(true);
		setBackButtonEnabled(false);
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
		showActionBarTitle();
	}

	//---------------------------------------------------------------------------------------------
	// CLICK HANDLERS
	//---------------------------------------------------------------------------------------------

	public void onButtonClickOrderLoan(View v) {
		// An existing loan turns the same button into a refinance request.
		navigateToWebForm(loanFormData, hasLoan() ? FormType.REFINANCE_LOAN : FormType.NEW_CREDIT_LOAN);
	}

	private void navigateToWebForm(LoanFormData loanData, FormType formType) {
		// Started without a result, so nothing from the web form comes back to onActivityResult.
		Intent intent = new Intent(this, WebFormActivity.class);
		intent.putExtra("data", loanData);
		intent.putExtra("type", formType);
		startActivity(intent);
	}

	public void onButtonClickOrderCreditCard(View v) {
		// With no card a new-card web form opens; with a card only the credit-increase list
		// counts. An empty list never reaches get(0) through the UI, because checkButtons disables
		// the button when that list is empty.
		if (hasCreditCard()) {
			if (canApplyForMoreCredit.size() > 1) {
				pickAccount(canApplyForMoreCredit, FormType.INCREASE_CREDIT);
			} else {
				onPostPickAccount(canApplyForMoreCredit.get(0), FormType.INCREASE_CREDIT);
			}
		} else {
			navigateToWebForm(loanFormData, FormType.NEW_CREDIT_CARD);
		}
	}

	public void onButtonClickOrderPaymentDeferral(View v) {
		// Same pattern for each product: more than one eligible account shows the picker, and
		// exactly one skips straight to onPostPickAccount.
		if (canApplyForPaymentDeferral.size() > 1) {
			pickAccount(canApplyForPaymentDeferral, FormType.PAYMENT_DEFERRAL);
		} else {
			onPostPickAccount(canApplyForPaymentDeferral.get(0), FormType.PAYMENT_DEFERRAL);
		}
	}

	public void onButtonClickOrderPaymentInsurance(View v) {
		if (canApplyForPaymentInsurance.size() > 1) {
			pickAccount(canApplyForPaymentInsurance, FormType.INSURANCE);
		} else {
			onPostPickAccount(canApplyForPaymentInsurance.get(0), FormType.INSURANCE);
		}
	}

	public void onButtonClickOrderInstallments(View v) {
		if (canApplyForInstallments.size() > 1) {
			pickAccount(canApplyForInstallments, FormType.INSTALLMENT);
		} else {
			onPostPickAccount(canApplyForInstallments.get(0), FormType.INSTALLMENT);
		}
	}

	//---------------------------------------------------------------------------------------------
	// EMAIL
	//---------------------------------------------------------------------------------------------

	private void sendEmail(final Account account, final FormType type, String period) {
		// The picker is closed first, so every path through here leaves the overlay hidden.
		hideOverlay();
		// An account missing from its product list counts as already applied. For example, after a
		// successful deferral on account A, A is removed from the deferral list, and ordering
		// deferral for A again only shows the toast.
		if (!hasAppliedForProductWithAccount(type, account)) {
			new SendEmailTask().execute(account, type, period);
		} else {
			showToast(R.string.already_applied);
		}
	}

	//---------------------------------------------------------------------------------------------
	// CHOOSE ACCOUNT AND CONFIRM ORDER
	//---------------------------------------------------------------------------------------------

	@SuppressLint("SetTextI18n")
	private void pickAccount(final List<Account> choosableAccounts, final FormType type) {
		// The overlay is added over the whole content view. Tapping the translucent backdrop
		// outside the list closes it.
		if (overlay == null) {  // Needs to be run only once
			overlay = LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_pick_account, null);
			overlay.setBackgroundColor(getResources().getColor(R.color.black_translucent));

			addContentView(overlay, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideOverlay();
				}
			});
		}

		// The adapter and click listener are replaced on every call, so the picker always shows
		// the list and type of the button just pressed.
		ListView listView = (ListView)(findViewById(R.id.pick_account_list_view));
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new PickAccountListAdapter(this, choosableAccounts));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				hideOverlay();
				// The index refers to the same list the adapter was built from, so it picks the
				// tapped account.
				onPostPickAccount(choosableAccounts.get(which), type);
			}

		});
		showOverlay();
	}

	private void onPostPickAccount(Account account, FormType type) {
		// A credit increase skips the confirmation screen and sends at once with the placeholder
		// period "0"; every other type is confirmed first.
		if (type == FormType.INCREASE_CREDIT) {
			sendEmail(account, type, "0");  // Period not relevant
		} else {
			showOrderConfirmation(account, type);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches showOrderConfirmation. Other codes, or a cancelled confirmation,
		// are ignored silently.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String result = (String) data.getSerializableExtra("result");
			String period = (String) data.getSerializableExtra("period");
			Account account = (Account) data.getSerializableExtra("account");
			FormType type = (FormType) data.getSerializableExtra("type");
			// The email is sent only when the confirmation returns the literal result "OK"
			// together with an account; any other outcome shows a generic error.
			if (result != null && account != null && result.equals("OK")) {
				sendEmail(account, type, period);
			} else {
				showToast(R.string.app_error);
			}
		}
	}

	private void showOrderConfirmation(Account account, FormType type) {
		Intent intent = new Intent(this, ConfirmOrderActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("type", type);
		// ConfirmOrderActivity is expected to return the extras "result", "period", "account" and
		// "type" that onActivityResult reads.
		startActivityForResult(intent, 0);
	}

	//---------------------------------------------------------------------------------------------
	// STARTUP UTILITY METHODS
	//---------------------------------------------------------------------------------------------

	private void splitAccountList() {
		// Splitting happens only once per login. A later instance fetches a fresh accountList
		// but keeps the lists built by the first split.
		if (accountList != null && !hasProductAccountListsBeenInitialised()) {
			// Only creates lists that are still null, so all four exist before the loop adds to
			// them.
			initArrays();
			for (Iterator<Account> iterator = accountList.iterator(); iterator.hasNext();) {
				Account account = iterator.next();
				// An account is dropped when it shows neither disposable amount nor balance, or is
				// violated or terminated. iterator.remove lets it be removed during the loop
				// without a ConcurrentModificationException.
				if ((!account.showDisposableAmount() && !account.getShowBalance()) || account.isViolated() ||
						account.isTerminated()) {  // No balance displayed or violated or terminated account
					iterator.remove();
					continue;
				}
				// Loans qualify for installments and other accounts for a credit increase, and
				// every kept account qualifies for deferral and insurance. Example: with one loan
				// and one card account, installments holds the loan, credit holds the card, and
				// deferral and insurance hold both.
				if (account.isLoan()) {
					canApplyForInstallments.add(account);
				} else {
					canApplyForMoreCredit.add(account);
				}
				canApplyForPaymentDeferral.add(account);
				canApplyForPaymentInsurance.add(account);
			}
		}
	}

	/**
	 * initArrays creates all four lists together and deleteProductAccountLists nulls all four
	 * together, so they are normally either all set or all null.
	 */
	private boolean hasProductAccountListsBeenInitialised() {
		return canApplyForPaymentDeferral != null && canApplyForPaymentInsurance != null &&
				canApplyForMoreCredit != null && canApplyForInstallments != null;
	}

	private void checkButtons() {
		Button applyForLoanButton = (Button)findViewById(R.id.button_apply_for_loan);

		// Needs loanFormData and the product lists to be set; it is called only after the
		// retrieval task or a send.
		if (hasLoan()) {
			applyForLoanButton.setText(R.string.apply_for_refinance);
		} else {
			applyForLoanButton.setText(R.string.apply_for_loan);
		}

		applyForLoanButton.setVisibility(View.VISIBLE);

		Button applyForCreditCardButton = (Button)findViewById(R.id.button_apply_for_card);

		if (hasCreditCard()) {
			applyForCreditCardButton.setText(R.string.apply_for_credit_increase);
			// Enabled only while some account can still take a credit increase. In the new-card
			// case the enabled state is left unchanged.
			applyForCreditCardButton.setEnabled(canApplyForProduct(FormType.INCREASE_CREDIT));
		} else {
			applyForCreditCardButton.setText(R.string.apply_for_credit_card);
		}

		applyForCreditCardButton.setVisibility(View.VISIBLE);

		Button orderPaymentDeferralButton = (Button)findViewById(R.id.button_order_deferral);

		orderPaymentDeferralButton.setEnabled(canApplyForProduct(FormType.PAYMENT_DEFERRAL));
        // Deferral needs a loan or a card; with neither, GONE removes the button and its space.
        if (hasLoan() || hasCreditCard() ) {
            orderPaymentDeferralButton.setVisibility(View.VISIBLE);
        } else {
            orderPaymentDeferralButton.setVisibility(View.GONE);
        }

		Button orderPaymentInsuranceButton = (Button)findViewById(R.id.button_order_insurance);

		orderPaymentInsuranceButton.setEnabled(canApplyForProduct(FormType.INSURANCE));

		if (hasLoan() || hasCreditCard()) {
			orderPaymentInsuranceButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the insurance button's space, unlike the GONE used for deferral.
			orderPaymentInsuranceButton.setVisibility(View.INVISIBLE);
		}

		Button orderInstallmentsButton = (Button) findViewById(R.id.button_order_installments);
		orderInstallmentsButton.setEnabled(canApplyForProduct(FormType.INSTALLMENT));

		if (hasLoan()) {
			orderInstallmentsButton.setVisibility(View.VISIBLE);
		} else {
			// On small screens the installments button is removed and its space is taken up by a
			// bottom margin on the insurance button.
			if (Utility.hasSmallScreen(this)) {
				orderInstallmentsButton.setVisibility(View.GONE);
				Button orderPaymentInsuranceButton2 = (Button) findViewById(R.id.button_order_insurance);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) orderPaymentInsuranceButton2.getLayoutParams();
				lp.setMargins(0, lp.topMargin, 0, Utility.getPixelValue(BOTTOM_MARGIN,this));
			} else {
				orderInstallmentsButton.setVisibility(View.INVISIBLE);
			}
		}

	}

	//---------------------------------------------------------------------------------------------
	// UTILITY METHODS
	//---------------------------------------------------------------------------------------------

	private boolean canApplyForProduct(FormType type) {
		// A product can be ordered while its list is non-empty; the web-form types always answer
		// false.
		switch (type) {
		case INCREASE_CREDIT:
			return canApplyForMoreCredit.size() > 0;
		case PAYMENT_DEFERRAL:
			return canApplyForPaymentDeferral.size() > 0;
		case INSURANCE:
			return canApplyForPaymentInsurance.size() > 0;
		case INSTALLMENT:
			return canApplyForInstallments.size() > 0;
		default:
			return false;
		}
	}

	/**
	 * List membership uses Account.equals. A missing account means it was removed after an earlier
	 * successful order, or it never qualified. Web-form types always count as not applied.
	 */
	private boolean hasAppliedForProductWithAccount(FormType type, Account account) {
		switch (type) {
		case INCREASE_CREDIT:
			return !canApplyForMoreCredit.contains(account);
		case PAYMENT_DEFERRAL:
			return !canApplyForPaymentDeferral.contains(account);
		case INSURANCE:
			return !canApplyForPaymentInsurance.contains(account);
		case INSTALLMENT:
			return !canApplyForInstallments.contains(account);
		default:
			return false;
		}
	}

	private void initArrays() {
		if (canApplyForMoreCredit == null) canApplyForMoreCredit = new ArrayList<Account>();
		if (canApplyForPaymentDeferral == null) canApplyForPaymentDeferral = new ArrayList<Account>();
		if (canApplyForPaymentInsurance == null) canApplyForPaymentInsurance = new ArrayList<Account>();
		if (canApplyForInstallments == null) canApplyForInstallments = new ArrayList<Account>();
	}

	/**
	 * Both checks throw if the retrieval task has not yet set loanFormData.
	 */
	private boolean hasLoan() {  return loanFormData.hasLoan();  }
	private boolean hasCreditCard() { return loanFormData.hasCreditCard();  }

	//==============================================================================================
	// INNER CLASS
	//==============================================================================================

	private class RetrieveLoanFormDataTask extends AsyncTask<String, Void, LoanFormData> {

		private ProgressDialog mProgressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			// The dialog blocks the screen until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(OrderProductActivity.this, "", getResources().
					getString(R.string.please_wait));
		}

		@Override
		protected LoanFormData doInBackground(String... params) {
			try {
				// Copying into a new ArrayList lets splitAccountList remove entries without
				// changing the collection that getAccounts returned.
				accountList = new ArrayList<Account>(AccountOperations.getAccounts());
				loanFormData = LoanFormOperations.getLoanFormData();
				if (loanFormData != null) downloadStatus = loanFormData.getStatus();
			} catch (Exception e) {
				exception = e;
				downloadStatus = ApplicantStatus.ERROR;
			}
			// onPostExecute ignores this value and reads the activity fields written here.
			return loanFormData;
		}

		@Override
		protected void onPostExecute(LoanFormData result) {
			mProgressDialog.dismiss();
			// After an error, the product lists and buttons are left unconfigured.
			if (exception != null) {
				displayMessage(exception);
			} else {  // Success
				// Initialise and enable the available products
				splitAccountList();
				checkButtons();
			}
		}

	} // End of inner class

	private class SendEmailTask extends AsyncTask<Object, Void, ApplicationResponseJson> {

		/**
		 * Set in doInBackground and read in onPostExecute. The params order (account, type,
		 * period) must match the execute call in sendEmail.
		 */
		private Account account;
		private FormType type;
		private String period;
		private ProgressDialog mProgressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(OrderProductActivity.this, "", getResources().
					getString(R.string.please_wait));
		}

		@Override
		protected ApplicationResponseJson doInBackground(Object... params) {
			try {
				account = (Account) params[0];
				type = (FormType) params[1];
				period = (String) params[2];
				// Only the account number, the type and the period are sent.
				return LoanFormOperations.sendApplicationEmail(account.getAccountNumber(), type, period);
			} catch (Exception e) {
				exception = e;
				downloadStatus = ApplicantStatus.ERROR;
			}
			// Reached only after an exception, which onPostExecute checks before looking at this
			// response.
			return new ApplicationResponseJson("",ApplicationStatus.ERROR);
		}

		@Override
		protected void onPostExecute(ApplicationResponseJson result) {
			mProgressDialog.dismiss();
			if (exception != null) {
				displayMessage(exception);
			} else if (result != null && result.getStatus() == ApplicationStatus.OK) {
				// A confirmed order removes the account from its product list, which is what
				// hasAppliedForProductWithAccount later detects. A credit increase gets its own
				// toast text.
				switch (type) {
				case INCREASE_CREDIT:
					canApplyForMoreCredit.remove(account);
					showToast(R.string.application_sent_message);
					break;
				case PAYMENT_DEFERRAL:
					canApplyForPaymentDeferral.remove(account);
					showToast(R.string.order_placed_message);
					break;
				case INSURANCE:
					canApplyForPaymentInsurance.remove(account);
					showToast(R.string.order_placed_message);

					break;
				case INSTALLMENT:
					canApplyForInstallments.remove(account);
					showToast(R.string.order_placed_message);
					break;
				}

			}
			// Runs after failures too, so the buttons always reflect the current lists. For
			// example, removing the last deferral account disables the deferral button.
			checkButtons();
		}
	} // End of inner class

} // End of class
