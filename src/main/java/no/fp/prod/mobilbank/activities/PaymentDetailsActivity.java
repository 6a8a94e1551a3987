/*
 * Shows the details of one due payment, which arrives in the launching intent under the "payment"
 * key. onCreate sets the title from the payment's type letter and starts PaymentDetailsTask. That
 * task shows a wait dialog and fetches the matching record from AccountOperations on a background
 * thread into one of three fields. A server error status becomes a ServerFaultException held in
 * the shared exception field. Back on the UI thread, onPostExecute either shows that exception or
 * calls the type's ...ToScreen method, which runs initTextViews and then check methods that fill
 * each value view, fall back to the unavailable text and show its container.
 */
package no.fp.prod.mobilbank.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.InternalTransaction;
import no.fp.prod.mobilbank.PaymentDetails;
import no.fp.prod.mobilbank.PaymentDue;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.RecurringPayment;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.enums.PaymentDueStatus;
import no.brivovel.mobilbank.enums.RecurringPaymentStatus;
import no.brivovel.mobilbank.enums.TransactionStatus;
import no.brivovel.mobilbank.json.RecurringPaymentResponseJson;

public class PaymentDetailsActivity extends BrivovelBaseActivity {

    private TextView payer_value;
    private TextView payer_account_value;
    private TextView amount_value;
    private TextView due_date_value;
    private TextView payee_value;
    private TextView payee_account_value;
    private TextView status_value;
    private TextView frequency_value;
    private TextView customer_id_value;
    private TextView message_value;

    private TextView payer_label;
    private TextView payer_account_label;
    private TextView amount_label;
    private TextView due_date_label;
    private TextView payee_label;
    private TextView payee_account_label;
    private TextView status_label;
    private TextView frequency_label;
    private TextView customer_id_label;
    private TextView message_label;

    /**
     * Fetched records, one field per payment type; a task run fills only the field whose case
     * matches paymentDue's type, and the matching ...ToScreen method reads that same field.
     */
    private PaymentDetails paymentDetails;
    private PaymentDue paymentDue;
    private RecurringPayment recurringPayment;
    private InternalTransaction internalTransaction;
	private RecurringPaymentResponseJson recurringPaymentResponse = null;

	/**
	 * Type letters compared with paymentDue.getType() in onCreate, doInBackground and
	 * onPostExecute; they are String switch case labels, so they must stay compile-time constants.
	 */
	private static final String RECURRING_PAYMENT = "E";
	private static final String INTERNAL_TRANSACTION = "I";
	private static final String PAYMENT = "B";

	/**
	 * Written in doInBackground on the background thread and read in onPostExecute on the UI
	 * thread; null there means the fetch succeeded.
	 */
	protected Exception exception = null;

    /**
     * Sizes in points, because initTextViews applies them with TypedValue.COMPLEX_UNIT_PT.
     */
    private static final int VALUES_FONT_SIZE = 8;
    private static final int LABELS_FONT_SIZE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, because initTextViews later looks up every view in it with
        // findViewById.
        setContentView(R.layout.activity_payment_details);

		// Get payment from intent
        paymentDue = (PaymentDue) getIntent().getExtras().getSerializable("payment");
        // With no payment the title is left unchanged; the task still runs, its switch on the null
        // payment throws inside its try, and the error reaches displayMessage.
        if (paymentDue != null) {
            switch (paymentDue.getType()) {
                case PAYMENT:
                    setTitle(R.string.payment_details_regular_payment);
                    break;
                case RECURRING_PAYMENT:
                    setTitle(R.string.payment_details_recurring_payment);
                    break;
                case INTERNAL_TRANSACTION:
                    setTitle(R.string.payment_details_internal_transfer);
                    break;
                // An unknown type letter keeps the default title, and the task's default branches
                // then fetch nothing and fill no fields.
                default:
                    break;
            }
        }
		// Started last so the title and content view are in place before the dialog and the
		// results arrive.
		getPaymentDetails();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to navigateToPayments rather than the default behaviour of the activity.
        navigateToPayments();
    }

	//Get payment details depending on payment type
	private void getPaymentDetails() {
		// A new task instance each time, since an AsyncTask can be executed only once.
		new PaymentDetailsTask().execute();
	}
	
	/**
	 * Takes no real parameters (execute is called with none); the Object result is the fetched
	 * record or null, but onPostExecute goes by the outer fields and the exception field rather
	 * than by it.
	 */
	private class PaymentDetailsTask extends AsyncTask<String, Void, Object> {
		
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts and dismissed first thing
			// in onPostExecute, on success and failure alike.
			mProgressDialog = ProgressDialog.show(PaymentDetailsActivity.this, "", getResources().getString(R.string.please_wait));
		}
		@Override
		protected Object doInBackground(String... arg0) {

			try {
				// Each case fetches one record type and then checks its status; the listed error
				// statuses become a ServerFaultException and a null result, so onPostExecute shows
				// a message instead of the fields.
				switch (paymentDue.getType()) {
                    case PAYMENT:
                        paymentDetails = AccountOperations.getPaymentDue(paymentDue);
                        // For example, a FILE_LOCKED status sets exception and returns null, while
                        // any status not in this list returns the details as success.
                        if (paymentDetails.getStatus() == PaymentDueStatus.ERROR || paymentDetails.getStatus() == PaymentDueStatus.FILE_LOCKED
                            || paymentDetails.getStatus() == PaymentDueStatus.MISSING_PAYMENT) {
                            exception = new ServerFaultException();
                            return null;
                        }
                        return paymentDetails;
                    case RECURRING_PAYMENT:
                        recurringPayment = AccountOperations.getRecurringPayment(paymentDue);
                        if (recurringPayment.getStatus() == RecurringPaymentStatus.ERROR
                                || recurringPayment.getStatus() == RecurringPaymentStatus.MISSING_FOPD) {
                            exception = new ServerFaultException();
                            return null;
                        }
                        return recurringPayment;
                    case INTERNAL_TRANSACTION:
                        internalTransaction = AccountOperations.getInternalTransaction(paymentDue);
                        if (internalTransaction.getStatus() == TransactionStatus.ERROR || internalTransaction.getStatus() == TransactionStatus.MISSING_TRANSACTION) {
                            exception = new ServerFaultException();
                            return null;
                        }
                        return internalTransaction;
                    default:
                        break;
                }
            } catch (Exception e) {
		    	// Any exception from fetching or checking a status is stored rather than rethrown,
		    	// so it is reported on the UI thread in onPostExecute.
		    	exception = e;
		    }
			// Reached after a caught exception or when the type letter matches no case.
			return null;
		}

		@Override
		protected void onPostExecute(Object paymentDetails) {
			// Dismissed before branching, so the dialog closes whether the fields or an error are
			// shown.
			mProgressDialog.dismiss();
			
			//If there are no errors update screen, else display message
			if (exception == null) {
                // Dispatches on the same type letter as doInBackground, so each screen method
                // reads the field that branch filled.
                switch (paymentDue.getType()) {
                    case PAYMENT:
                        paymentDueToScreen();
                        break;
                    case RECURRING_PAYMENT:
                        recurringPaymentToScreen();
                        break;
                    case INTERNAL_TRANSACTION:
                        internalTransferToScreen();
                        break;
                    default:
                        break;
                }
			}
			else {
				PaymentDetailsActivity.this.displayMessage(exception);
			}
		}
	}

	//Show frequency only if it exists
	private void checkFrequency(String frequency) {
        // The frequency container is only made visible when a value exists; otherwise it stays as
        // the layout defines it.
        if (frequency != null && !frequency.trim().isEmpty()) {
            frequency_value.setText(Utility.getFrequencyDescription(frequency));
            RelativeLayout frequency_value_container = (RelativeLayout) frequency_value.getParent();
            frequency_value_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared pattern of the check methods: trim the value, fall back to the unavailable string
     * when it is null or blank, then make the parent visible; the cast requires each value view's
     * parent to be a RelativeLayout.
     */
    private void checkPayerName(String payer_name) {
        //Set payer name value
        if (payer_name != null && !payer_name.trim().isEmpty())
            payer_value.setText(payer_name.trim());
        else
            payer_value.setText(R.string.unavailable);
        RelativeLayout payer_value_container = (RelativeLayout) payer_value.getParent();
        payer_value_container.setVisibility(View.VISIBLE);
    }

	private void checkAccountName(String account_name) {
		//Set payer account name value
		if (account_name != null && !account_name.trim().isEmpty())
			payer_account_value.setText(account_name.trim());
		else
			payer_account_value.setText(R.string.unavailable);
		RelativeLayout payer_account_value_container = (RelativeLayout) payer_account_value.getParent();
		payer_account_value_container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Zero or negative amounts show the unavailable text; for example 0.0 shows unavailable, while
	 * 150.5 is formatted by Utility.displayNumbersAsString.
	 */
	private void checkAmount(double amount) {
		//Set amount value
		if (amount > 0)
			amount_value.setText(Utility.displayNumbersAsString(amount));
		else
			amount_value.setText(R.string.unavailable);
		RelativeLayout amount_value_container = (RelativeLayout) amount_value.getParent();
		amount_value_container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Falls back in order: the record's date, shown trimmed and unconverted; then paymentDue's
	 * date, converted by Utility.convertSixDigitDate with "." as separator; then the unavailable
	 * text.
	 */
	private void checkDueDate(String due_date) {
		//Set due date value, falling back to the due date of the payment
		if (due_date != null && !due_date.trim().isEmpty())
			due_date_value.setText(due_date.trim());
		else {
			String dueDate = paymentDue.getDueDate();
			if (dueDate == null)
				due_date_value.setText(R.string.unavailable);
			else
				due_date_value.setText(Utility.convertSixDigitDate(dueDate, "."));
		}
		RelativeLayout due_date_value_container = (RelativeLayout) due_date_value.getParent();
		due_date_value_container.setVisibility(View.VISIBLE);
	}
	
	private void checkPayeeName(String payee_name) {
		//Set payee name value
		if (payee_name != null && !payee_name.trim().isEmpty())
			payee_value.setText(payee_name.trim());
		else
			payee_value.setText(R.string.unavailable);
		RelativeLayout payee_value_container = (RelativeLayout) payee_value.getParent();
		payee_value_container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The account number comes in as a double converted from a BigDecimal; zero or below shows the
	 * unavailable text.
	 */
	private void checkPayeeAccount(double payee_account) {
		//Set payee account value
		if (payee_account > 0)
			payee_account_value.setText(Utility.displayAccountNumber(payee_account));
		else
			payee_account_value.setText(R.string.unavailable);
		RelativeLayout payee_account_value_container = (RelativeLayout) payee_account_value.getParent();
		payee_account_value_container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Every screen method passes paymentDue's status here, not the status of the fetched record.
	 */
	private void checkStatus(String status) {
		//Set status value
		if (status != null && !status.trim().isEmpty())
			status_value.setText(status.trim());
		else
			status_value.setText(R.string.unavailable);
		RelativeLayout status_value_container = (RelativeLayout) status_value.getParent();
		status_value_container.setVisibility(View.VISIBLE);
	}

	//Check if customer number exist, and add it to the end of payee name
	private void checkCustomerNumber(String customerNumber) {
		//If both payee name and customer number exist, set payee name to "<payee_name> (<customer_number>)"
		if (customerNumber != null && !customerNumber.trim().isEmpty()) {
			// Reads the text that checkPayeeName already set, so that call must come first; for
			// example name "Name" and number "123" give "Name (123)", while an unavailable name
			// gives the literal prefix followed by "123".
			String payeeName = payee_value.getText().toString().trim();
			// The "unavailable" text that checkPayeeName puts in for a missing name counts as no name.
			if (!payeeName.trim().isEmpty() && !payeeName.equals(getString(R.string.unavailable)))
				payeeName += " (" + customerNumber + ")";
			else
				payeeName = "Medlem nr. " + customerNumber;
			// The payee text changes only when a customer number is present; otherwise
			// checkPayeeName's text stays.
			payee_value.setText(payeeName);
		}
	}
	
	/**
	 * Null and whitespace count as empty; when a message exists it is shown and the customer id
	 * row is hidden even if an id exists, and the customer id row is shown only when the message
	 * is empty.
	 */
	private void checkMessage(String message, String customer_id) {
		//Set message value, display either <empty>, <message> or <customer_id>
		if (message == null) //sanity
			message = "";
		if (customer_id == null) //sanity
			customer_id = "";
		message = message.trim();
		customer_id = customer_id.trim();		
		// if both messages are empty, then remove
		if (message.isEmpty() && customer_id.isEmpty()) { 
			RelativeLayout message_value_container = (RelativeLayout) message_value.getParent();
			message_value_container.setVisibility(View.GONE);
			
			RelativeLayout customer_id_value_container = (RelativeLayout) customer_id_value.getParent();
			customer_id_value_container.setVisibility(View.GONE);
		}
		//if none of the messages are empty, show only the message
		else if (!message.isEmpty() && !customer_id.isEmpty()) {
			message_value.setText(message);
			RelativeLayout message_value_container = (RelativeLayout) message_value.getParent();
			message_value_container.setVisibility(View.VISIBLE);
			
			RelativeLayout customer_id_value_container = (RelativeLayout) customer_id_value.getParent();
			customer_id_value_container.setVisibility(View.GONE);
		}
		else if (customer_id.isEmpty() && !message.isEmpty()) {
			message_value.setText(message);
			RelativeLayout message_value_container = (RelativeLayout) message_value.getParent();
			message_value_container.setVisibility(View.VISIBLE);
			
			RelativeLayout customer_id_value_container = (RelativeLayout) customer_id_value.getParent();
			customer_id_value_container.setVisibility(View.GONE);
		}
		else if (!customer_id.isEmpty() && message.isEmpty()) {
			customer_id_value.setText(customer_id);
			
			RelativeLayout message_value_container = (RelativeLayout) message_value.getParent();
			message_value_container.setVisibility(View.GONE);
			
			RelativeLayout customer_id_value_container = (RelativeLayout) customer_id_value.getParent();
			customer_id_value_container.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Runs initTextViews first because every check method writes to view fields it fills; unlike
     * the other two screen methods, frequency comes from the fetched record rather than from
     * paymentDue.
     */
    public void recurringPaymentToScreen() {
        initTextViews();
        checkStatus(paymentDue.getStatus());
        checkAmount(recurringPayment.getAmount().doubleValue());
        checkMessage(recurringPayment.getPaymentMessage(), recurringPayment.getCustomerId());
        checkDueDate(recurringPayment.getDate());
        checkFrequency(recurringPayment.getFrequency());
        checkPayeeName(recurringPayment.getReceiverName());
        checkPayerName(recurringPayment.getName());
        checkAccountName(recurringPayment.getSenderAccountName());
        // doubleValue is exact for whole numbers up to 2^53, beyond which the shown account number
        // would be rounded.
        checkPayeeAccount(recurringPayment.getReceiverAccountNumber().doubleValue());
    }

    public void internalTransferToScreen() {
        initTextViews();
        checkStatus(paymentDue.getStatus());
        checkAmount(internalTransaction.getAmount().doubleValue());
        // Internal transfers carry no message or customer id here, so the empty strings hide both
        // rows.
        checkMessage("", "");
        checkDueDate(internalTransaction.getDate());
        checkFrequency(paymentDue.getFrequency());
        checkPayeeName(internalTransaction.getReceiverName());
        checkPayerName(internalTransaction.getName());
        checkAccountName(internalTransaction.getSenderAccountName());
        checkPayeeAccount(internalTransaction.getReceiverAccount().doubleValue());
        // Must follow checkPayeeName because it appends to the payee text; toPlainString avoids
        // exponent notation, so a value of 1E+3 becomes "1000".
        checkCustomerNumber(internalTransaction.getReceiverCustomerNumber().toPlainString());
    }

	//Set fields in this activity to corresponding value in payment
	public void paymentDueToScreen() {
        initTextViews();
        checkStatus(paymentDue.getStatus());
		checkAmount(paymentDetails.getAmount().doubleValue());
		checkMessage(paymentDetails.getPaymentMessage(), paymentDetails.getCustomerId());
		checkDueDate(paymentDetails.getDate());
        // Frequency is taken from paymentDue, as in internalTransferToScreen.
        checkFrequency(paymentDue.getFrequency());
        checkPayeeName(paymentDetails.getReceiverName());
        checkPayerName(paymentDetails.getName());
		checkAccountName(paymentDetails.getAccountName());
		checkPayeeAccount(paymentDetails.getReceiverAccount().doubleValue());
	}

	//Finds each and every label and value in layout
	private void initTextViews() {
		// Each lookup runs only while its field is null, so later calls reuse the same views; the
		// font settings below are still applied on every call.
		if (payer_account_value == null)
			payer_account_value = (TextView) findViewById(R.id.payment_details_payer_account_value);
		if (payee_account_value == null)
			payee_account_value = (TextView) findViewById(R.id.payment_details_payee_account_value);
		if (customer_id_value == null) 
			customer_id_value = (TextView) findViewById(R.id.payment_details_customer_id_value);
		if (frequency_value == null) 
			frequency_value = (TextView) findViewById(R.id.payment_details_period_value);
		if (due_date_value == null) 
			due_date_value = (TextView) findViewById(R.id.payment_details_due_date_value);
		if (message_value == null) 
			message_value = (TextView) findViewById(R.id.payment_details_message_value);
		if (status_value == null) 
			status_value = (TextView) findViewById(R.id.payment_details_status_value);
		if (amount_value == null) 
			amount_value = (TextView) findViewById(R.id.payment_details_amount_value);
		if (payer_value == null) 
			payer_value = (TextView) findViewById(R.id.payment_details_payer_name_value);
		if (payee_value == null) 
			payee_value = (TextView) findViewById(R.id.payment_details_payee_name_value);
		
		if (payee_label == null) 
			payee_label = (TextView) findViewById(R.id.payment_details_payee_name_label);
		if (payer_label == null) 
			payer_label = (TextView) findViewById(R.id.payment_details_payer_name_label);
		if (status_label == null) 
			status_label = (TextView) findViewById(R.id.payment_details_status_label);
		if (amount_label == null) 
			amount_label = (TextView) findViewById(R.id.payment_details_amount_label);
		if (message_label == null) 
			message_label = (TextView) findViewById(R.id.payment_details_message_label);
		if (due_date_label == null) 
			due_date_label = (TextView) findViewById(R.id.payment_details_due_date_label);
		if (frequency_label == null) 
			frequency_label = (TextView) findViewById(R.id.payment_details_period_label);
		if (customer_id_label == null) 
			customer_id_label = (TextView) findViewById(R.id.payment_details_customer_id_label);
		if (payer_account_label == null) 
			payer_account_label = (TextView) findViewById(R.id.payment_details_payer_account_label);
		if (payee_account_label == null) 
			payee_account_label = (TextView) findViewById(R.id.payment_details_payee_account_label);
		
		// Value views get the main font at VALUES_FONT_SIZE; each of the lookups above must find
		// its view, or these calls throw a NullPointerException.
		payer_value.setTypeface(Utility.getMainFont(this));
		payer_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		payer_account_value.setTypeface(Utility.getMainFont(this));
		payer_account_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		amount_value.setTypeface(Utility.getMainFont(this));
		amount_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		due_date_value.setTypeface(Utility.getMainFont(this));
		due_date_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		payee_value.setTypeface(Utility.getMainFont(this));
		payee_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		payee_account_value.setTypeface(Utility.getMainFont(this));
		payee_account_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		status_value.setTypeface(Utility.getMainFont(this));
		status_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		frequency_value.setTypeface(Utility.getMainFont(this));
		frequency_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		customer_id_value.setTypeface(Utility.getMainFont(this));
		customer_id_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		message_value.setTypeface(Utility.getMainFont(this));
		message_value.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
		
		// Labels get the secondary font in bold at LABELS_FONT_SIZE, so they stand apart from the
		// values beside them.
		payer_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		payer_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		payer_account_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		payer_account_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		amount_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		amount_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		due_date_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		due_date_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		payee_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		payee_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		payee_account_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		payee_account_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		status_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		status_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		frequency_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		frequency_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		customer_id_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		customer_id_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
		message_label.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
		message_label.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
	}

}
