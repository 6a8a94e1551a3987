/*
 * Android screen where the user fills in and sends a single payment. onCreate starts two
 * background loads: AccountsTask fills the payer-account spinner, and PayeesTask enables the
 * saved-payee button. pay() checks the form locally, stores the result in the static
 * PaymentOperations.payment and sends it through PayTask with the action "validate". If that
 * returns REAUTHENTICATION_REQUIRED, ReauthenticationActivity is started, and a successful result
 * resends the same stored payment with "confirm". Views are looked up lazily, so many methods
 * re-find a field when it is still null.
 */
package no.fp.prod.mobilbank.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.Payee;
import no.fp.prod.mobilbank.Payment;
import no.fp.prod.mobilbank.PaymentOperations;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.adapters.PaymentAccountsAdapter;
import no.brivovel.mobilbank.enums.LoginStatus;
import no.brivovel.mobilbank.enums.PaymentStatus;

public class PayActivity extends BrivovelBaseActivity {
  /**
   * Upper bound on the amount in kroner: exactly 1000000000 is accepted by pay(), while
   * 1000000000.01 compares greater and is rejected.
   */
  private static final long LIMIT = 1000000000L;
  private static final int BUTTON_FONT_SIZE = 9;
  private static final int SPINNER_HEIGHT = 50;
  private static final int TEXT_FIELD_FONT_SIZE = 10;
  /**
   * Width of the due-date window in months, used both as the date picker's maximum and as the
   * upper limit in isValidDate.
   */
  private static final int MAX_DATE_MONTHS = 13;
  /**
   * Set and cleared by the payee spinner listener: the first selection callback after the adapter
   * is attached only sets it, and the next one applies the chosen payee and clears it again;
   * onWindowFocusChanged also reads it.
   */
  private boolean payeeSelected;
  private Spinner payment_payer_account_spinner;
  private List<Account> accounts;
  private EditText payment_amount_kroner, payment_payee_account, payment_amount_ore, payment_due_date,payment_customerId, payment_message;
  EditText payment_payee_name;
  private Button button;
  private Spinner payment_payees_spinner;
  /**
   * Handle of the PayeesTask started in onCreate; showPayees checks its status to tell whether
   * PaymentOperations.payees is ready yet.
   */
  private AsyncTask task;
  /**
   * Progress dialog shown by showPayees while payees are still loading, and dismissed by
   * PayeesTask.onPostExecute; PayTask keeps its own dialog of the same name.
   */
  private ProgressDialog mProgressDialog;
  private ToggleButton message_button, customerId_button;
  private Context context;
  private DialogFragment fragment;
  private ImageButton payment_show_payees_button;
  /**
   * message is true when the free-text message is the active choice and false for customer-id
   * mode, and it decides which of the two pay() sends; refresh carries the fetchAccounts argument
   * into AccountsTask.
   */
  private boolean message, refresh;
  private InputMethodManager imm;
  private TextView payment_account_details_disposable_amount, payment_account_details_number;
  private LinearLayout payment_account_details_layout;
  /**
   * Position in PaymentOperations.payees of the last chosen payee, reused when the window regains
   * focus.
   */
  private int index;
  /**
   * Static, so the calendar and both labels are shared by every instance; the labels are read from
   * resources only while they are still null.
   */
  private static GregorianCalendar gregorianCalendar;
  private static String disposable, unavailable;

  /**
   * The account and payee loads start before the fields are looked up, but their onPostExecute
   * runs on the main thread, which cannot happen until onCreate has returned.
   */
  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);
    if (context == null)
      context = this;
    button = (Button)findViewById(R.id.payment_button);
    button.setTypeface(Utility.getMainFont(this));
    button.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
    accounts = new ArrayList<>();
    // false makes AccountsTask call AccountOperations.getAccounts rather than
    // getRefreshedAccounts.
    fetchAccounts(false);
    getPayees();
    payment_payee_name = (EditText)findViewById(R.id.payment_payee_name);
    payment_payee_name.setTypeface(Utility.getRegularFont(this));
    payment_payee_name.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_payee_account = (EditText)findViewById(R.id.payment_payee_account);
    payment_payee_account.setTypeface(Utility.getRegularFont(this));
    payment_payee_account.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_customerId = (EditText)findViewById(R.id.payment_customerId);
    payment_customerId.setTypeface(Utility.getRegularFont(this));
    payment_customerId.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_message = (EditText)findViewById(R.id.payment_message);
    payment_message.setTypeface(Utility.getRegularFont(this));
    payment_message.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_amount_kroner = (EditText)findViewById(R.id.payment_amount_kroner);
    payment_amount_kroner.setTypeface(Utility.getRegularFont(this));
    payment_amount_kroner.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_amount_ore = (EditText)findViewById(R.id.payment_amount_ore);
    payment_amount_ore.setTypeface(Utility.getRegularFont(this));
    // Small screens get 25 px of extra left padding in the øre field.
    if (Utility.hasSmallScreen(this))
      payment_amount_ore.setPadding(25, 0, 0, 0);
    payment_amount_ore.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    payment_due_date = (EditText)findViewById(R.id.payment_due_date);
    payment_due_date.setTypeface(Utility.getRegularFont(this));
    payment_due_date.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);
    // Both labels are used by setAccountDetails to build the disposable-amount line and its length
    // limit, so they must be set before it runs.
    if (disposable == null)
      disposable = getString(R.string.disposable_amount_label);
    if (unavailable == null)
      unavailable = getString(R.string.unavailable);
  } // onCreate()
  
  /**
   * Lookups are repeated and focus is dropped each time the screen comes back, for example after
   * the reauthentication screen closes.
   */
  @Override public void onResume() {
    super.onResume();
    initFields();
    clearFieldFocus();
  } // onResume()
  
  /**
   * Request code 0 is the one navigateToReauthentication uses. The payment is sent only when the
   * result is OK and carries LoginStatus.OK; any other result leaves it unsent, though the menu
   * and back buttons are reset in every case.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    setMenuButtonEnabled(true);
    setBackButtonEnabled(false);
    if (requestCode == 0 && resultCode == RESULT_OK && (LoginStatus)data.getSerializableExtra("result") == LoginStatus.OK)
      try {
        // Resends the Payment that pay() stored, not the current field contents, so what is
        // confirmed is exactly what was validated.
        new PayTask().execute(PaymentOperations.payment, "confirm");
      }
      catch (Exception e) {
        showToast(R.string.payment_error);
        e.printStackTrace();
      } // try
  } // onActivityResult()
  
  // Re-apply the chosen payee when the window regains focus
  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // With the flag set, the name and account fields are written again from the payee at index,
    // which is 0 when only the spinner's first callback has run.
    if (hasFocus && payeeSelected)
      setPayee(index);
  } // onWindowFocusChanged()
  
  /**
   * The flag is kept in a field because AccountsTask reads it on its worker thread and resets it
   * there after the load.
   */
  private void fetchAccounts(boolean refresh) {
    this.refresh = refresh;    
    new AccountsTask().execute();        
  } // fetchAccounts()
  
  /**
   * Fills the form from PaymentOperations.payment. After a successful payment that object is a
   * fresh Payment, so this call empties the fields and returns the screen to customer-id mode.
   */
  private void fillOutPaymentFields() {
    initFields();
    clearFieldFocus();
    Payment paymentData = PaymentOperations.payment;
    if (paymentData != null) {
      String[] accountNumbers = AccountOperations.getAccountNumbersForPayment();
      if (accountNumbers != null && paymentData.getPayerAccount() != null) {
        // Offset by one because position 0 is the entry used when no payer is set (see the else
        // branch); an indexOf result of -1 therefore also lands on 0.
        int accountIndex = Arrays.asList(AccountOperations.getAccountNumbersForPayment()).indexOf(paymentData.getPayerAccount());
        payment_payer_account_spinner.setSelection(accountIndex + 1);
      }
      else {
        payment_payer_account_spinner.setSelection(0);
        if (payment_account_details_layout == null)
          payment_account_details_layout = (LinearLayout)findViewById(R.id.payment_account_details_layout);
        payment_account_details_layout.setVisibility(View.INVISIBLE);
      } // if
      if (paymentData.getAmount() != null) {
        // The stored amount is split into whole kroner and øre. For 123.45, ore becomes 0.45,
        // kroner becomes 123.00 and ore times 100 gives 45.00; the formatted string is then split
        // at the dot and must yield two parts.
        BigDecimal ore = paymentData.getAmount().remainder(BigDecimal.ONE);
        BigDecimal kroner = paymentData.getAmount().subtract(ore);
        ore = ore.multiply(new BigDecimal(100));
        String[] amount = Utility.amountAsString(kroner.toPlainString(), ore.toPlainString()).split("\\.");
        payment_amount_kroner.setText(amount[0]);
        payment_amount_ore.setText(amount[1]);
      }
      else {
        payment_amount_ore.setText("");
        payment_amount_kroner.setText("");
      } // if
      if (paymentData.getPayeeAccount() != null)
        payment_payee_account.setText(paymentData.getPayeeAccount().toString());
      else
        payment_payee_account.setText("");
      payment_payee_name.setText(paymentData.getPayeeName());
      payment_customerId.setText(paymentData.getCustomerId());
      payment_message.setText(paymentData.getPaymentMessage());
      payment_due_date.setText(paymentData.getDate());
      // Message mode is restored only when the stored message is non-empty; otherwise the form
      // reverts to customer-id mode.
      message = paymentData.getPaymentMessage() != null && paymentData.getPaymentMessage().length() > 0;
      // The toggle buttons and the visible field follow the restored mode.
      if (message) messageSelected(null); else customerIdSelected(null);
    } // if
  } // fillOutPaymentFields()
  
  /**
   * Makes the payer spinner visible and opens its drop-down from code, so another view can act as
   * its trigger.
   */
  public void performSpinnerClick(View view) {
    if (payment_payer_account_spinner == null)
      payment_payer_account_spinner = (Spinner)findViewById(R.id.payment_payer_account_spinner);
    payment_payer_account_spinner.setVisibility(View.VISIBLE);
    payment_payer_account_spinner.performClick();
  } // performSpinnerClick()
  
  /**
   * Checks run in a fixed order, and the first failure shows its toast and returns without
   * sending. PaymentOperations.payment is replaced at the start, so even when a check fails the
   * stored payment is the new, unfilled object.
   */
  public void pay(View view) {
    initFields();
    clearFieldFocus();
    Payment paymentData = new Payment();
    PaymentOperations.payment = paymentData;
    String kroner_text = payment_amount_kroner.getText().toString();
    String ore_text = payment_amount_ore.getText().toString();
    // The selected item id is used directly as an index into accounts; any id outside 0 to
    // accounts.size()-1 is treated as no payer chosen.
    long index = payment_payer_account_spinner.getSelectedItemId();
    BigDecimal payerAccount;
    if (accounts != null && index > -1 && index < accounts.size())
      payerAccount = accounts.get((int)index).getAccountNumber();
    else {
      showToast(R.string.payment_missing_payer_account);
      return;
    } // if
    // Only both fields empty counts as a missing amount; when one is empty, Utility.amountAsString
    // combines the other one with it.
    if (kroner_text.length() == 0 && ore_text.length() == 0) {
      showToast(R.string.payment_zero_amount);
      return;
    } // if
    String amount_text = Utility.amountAsString(kroner_text, ore_text);
    BigDecimal amount;
    try {
      amount = new BigDecimal(amount_text);
    }
    catch (NumberFormatException nfe) {
      showToast(R.string.payment_non_digit_amount);
      return;
    } // try
    // A typed amount such as 0 kroner and 00 øre parses correctly but still compares equal to zero
    // and is refused here.
    if (amount.compareTo(BigDecimal.ZERO) == 0) {
      showToast(R.string.amount_cannot_be_zero);
      return;
    }
    if (amount.compareTo(new BigDecimal(LIMIT)) > 0) {
      showToast(R.string.payment_amount_exceeds_limit);
      return;
    } // if
    if (payment_message == null) {
      showToast(R.string.payment_error);
      return;
    } // if
    if (payment_customerId == null) {
      showToast(R.string.payment_error);
      return;
    } // if
    if (payment_due_date == null) {
      showToast(R.string.payment_error);
      return;
    } // if
    String due_date = payment_due_date.getText().toString();
    if (due_date.length() == 0) {
      showToast(R.string.payment_due_date_missing);
      return;
    } // if
    // The date must be day.month.year, the form DatePickerFragment writes. Too few parts (for
    // example "05.13") or a non-number throws, and the broad catch turns that into the
    // incorrect-date toast.
    String[] values = due_date.split("\\.");
    int day, month, year;
    try {
      day = Integer.valueOf(values[0]);
      month = Integer.valueOf(values[1]);
      year = Integer.valueOf(values[2]);
    }
    catch (Exception e) {
      showToast(R.string.payment_incorrect_due_date);
      return;
    } // try
    // isValidDate shows its own toast before returning false, so none is needed here.
    if (!isValidDate(year, month, day))
      return;
    if (payment_payee_name == null || payment_payee_name.getText().toString().length() == 0) {
      showToast(R.string.payment_missing_payee);
      return;
    } // if
    if (payment_payee_account == null) {
      showToast(R.string.payment_error);
      return;
    } // if
    String accNumber = payment_payee_account.getText().toString();
    // The payee account must be exactly 11 characters; setPayee pads 10-digit saved accounts so
    // that they pass this check.
    if (accNumber.length() == 0) {
      showToast(R.string.payment_missing_payee_account);
      return;
    } else if (accNumber.length() != 11) {
      showToast(R.string.payment_incorrect_payee_account);
      return;
    } // if
    BigDecimal payeeAccount = new BigDecimal(payment_payee_account.getText().toString());
    paymentData.setAmount(amount);
    paymentData.setPayeeName(payment_payee_name.getText().toString());
    paymentData.setPayerAccount(payerAccount);
    paymentData.setPayeeAccount(payeeAccount);
    paymentData.setDate(payment_due_date.getText().toString());
    // Only one of message and customer id is sent, and the other is set to an empty string.
    if (message) {
      paymentData.setCustomerId("");
      paymentData.setPaymentMessage(payment_message.getText().toString());
    }
    else {
      String id = payment_customerId.getText().toString();
      if (id.length() > 0) {
        // A dash is allowed only as the last character and never first. "12345-" passes (dash at
        // 5, length 6), while "12-34" and "-" are rejected. This reuses the long local index, not
        // the field of the same name.
        index = id.indexOf("-");
        if (index > -1 && (index != id.length() - 1 || index == 0)) {
          showToast(R.string.payment_invalid_customer_id);
          return;
        } // if
        // With a trailing dash, the last two characters are dropped before parsing. "12345-"
        // parses "1234", while "1-" leaves an empty string, fails to parse and is rejected.
        if (index > 0)
          try {
            Long.parseLong(id.substring(0, id.length() - 2)); // skip control sign
          }
          catch (Exception e) {
            showToast(R.string.payment_invalid_customer_id);
            e.printStackTrace();
            return;
          } // try
        else
          try {
            // Without a dash the whole id must fit in a long, so non-digits, or more digits than a
            // long can hold, are rejected.
            Long.parseLong(id);
          }
          catch (Exception e) {
            showToast(R.string.payment_invalid_customer_id);
            e.printStackTrace();
            return;
          } // try
      } // if
      paymentData.setPaymentMessage("");
      paymentData.setCustomerId(payment_customerId.getText().toString());
    } // if
    // Server-side validation follows. When it answers REAUTHENTICATION_REQUIRED, the confirm step
    // runs from onActivityResult.
    new PayTask().execute(paymentData, "validate");
  } // pay()

  /**
   * Must run before clearFieldFocus, which dereferences every field without a null check.
   */
  private void initFields() {
    if (payment_message == null)
      payment_message = (EditText)findViewById(R.id.payment_message);
    if (payment_due_date == null)
      payment_due_date = (EditText)findViewById(R.id.payment_due_date);
    if (payment_customerId == null)
      payment_customerId = (EditText)findViewById(R.id.payment_customerId);
    if (payment_payee_name == null)
      payment_payee_name = (EditText)findViewById(R.id.payment_payee_name);
    if (payment_amount_ore == null)
      payment_amount_ore = (EditText)findViewById(R.id.payment_amount_ore);
    if (payment_amount_kroner == null)
      payment_amount_kroner = (EditText)findViewById(R.id.payment_amount_kroner);
    if (payment_payee_account == null)
      payment_payee_account = (EditText)findViewById(R.id.payment_payee_account);
    if (payment_payer_account_spinner == null)
      payment_payer_account_spinner = (Spinner)findViewById(R.id.payment_payer_account_spinner);
  } // initFields()

  private void clearFieldFocus() {
    payment_message.clearFocus();
    payment_due_date.clearFocus();
    payment_customerId.clearFocus();
    payment_payee_name.clearFocus();
    payment_amount_ore.clearFocus();
    payment_amount_kroner.clearFocus();
    payment_payee_account.clearFocus();
  } // clearFieldFocus()

  /**
   * The first tap while PayeesTask is still running only shows the wait dialog and returns, so the
   * list opens on a later tap. PaymentOperations.payees is read without a null check, which relies
   * on the load having finished.
   */
  public void showPayees(View view) {
    if (task.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0)
      try {
        mProgressDialog = ProgressDialog.show(PayActivity.this, "", PayActivity.this.getResources().getString(R.string.please_wait));
        // The payees arrive on this same UI thread, in PayeesTask.onPostExecute, which dismisses
        // the dialog and enables this button again; waiting here would block that call.
        return;
      }
      catch (Exception e) {
        e.printStackTrace();
      } // try
    List<Payee> payees = PaymentOperations.payees;
    if (payees.size() > 0) {
      String[] payeesArray = new String[payees.size()];
      for (int i = 0; i < payees.size(); i++) {
        // Each row reads "name (account)", with the account number formatted by
        // Utility.displayAccountNumber.
        payeesArray[i] = payees.get(i).getName() + " (" + Utility.displayAccountNumber(payees.get(i).getAccountNumber().doubleValue()) + ")";
      }
      if (payment_payee_account == null)
        payment_payee_account = (EditText)findViewById(R.id.payment_payee_account);
      if (payment_payees_spinner == null)
        payment_payees_spinner = (Spinner)findViewById(R.id.payment_payees_spinner);
      if (payment_show_payees_button == null)
        payment_show_payees_button = (ImageButton)findViewById(R.id.payment_show_payees_button);
      // Custom adapter that styles the drop-down rows
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, payeesArray) {
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
          TextView view = (TextView)super.getDropDownView(position, convertView, parent);
          // Rows alternate between the even and odd backgrounds, and labels longer than 30
          // characters drop to 7 pt so that they fit.
          if (position % 2 == 0)
            view.setBackground(getResources().getDrawable(R.drawable.even_color));
          else
            view.setBackground(getResources().getDrawable(R.drawable.odd_color)); // odd
          if (view.getText().length() > 30)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
          view.setTypeface(Utility.getMainFont(context));
          return view;
        }
      };
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      payment_payees_spinner.setAdapter(adapter);
      payment_payees_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
          showOrHideKeyboard(null, false);
          // payeeSelected is false when the spinner opens, so the first callback, triggered by
          // attaching the adapter, only sets index 0 and the flag. The user's pick arrives as the
          // next callback, which fills the payee fields and clears the flag again.
          if (payeeSelected) {
            index = pos;
            setPayee(index);
            payeeSelected = false;
          }
          else { // The redraw (without onNothingSelected() and subsequent setPayee() is caused by the call to 'view.setBackground'
            index = 0;
            payeeSelected = true;
          } // if
        } // onItemSelected()
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // Leaving the drop-down without a choice restores the typed account field and the list
          // button.
          showInputFields();
        } // onNothingSelected()
      } );
      // The spinner takes the place of the account field and the list button until setPayee or
      // onNothingSelected calls showInputFields.
      payment_payees_spinner.setVisibility(View.VISIBLE);
      payment_payee_account.setVisibility(View.GONE);
      payment_show_payees_button.setVisibility(View.GONE);
      payeeSelected = false;
      payment_payees_spinner.performClick();
    } // if
    
  } // showPayees()

  /**
   * A null view means the currently focused one. When nothing has focus, or no input service is
   * available, the call does nothing.
   */
  private void showOrHideKeyboard(View v, boolean show) {
    if (v == null)
      v = getCurrentFocus();
    if (imm == null)
      imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    if (v != null && imm != null) {
      if (show)
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
      else
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    } // if
  } // showOrHideKeyboard()

  /**
   * Switches to customer-id mode. The view argument is not read, so fillOutPaymentFields can pass
   * null. The keyboard opens only if the field actually takes focus.
   */
  public void customerIdSelected(View view) {
    message = false;
    if (payment_customerId == null)
      payment_customerId = (EditText)findViewById(R.id.payment_customerId);
    if (customerId_button == null)
      customerId_button = (ToggleButton)findViewById(R.id.customerId_button);
    if (payment_message == null)
      payment_message = (EditText)findViewById(R.id.payment_message);
    if (message_button == null)
      message_button = (ToggleButton)findViewById(R.id.message_button);
    customerId_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.kid_selected));
    message_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_idle));
    payment_customerId.setVisibility(View.VISIBLE);
    payment_message.setVisibility(View.GONE);
    customerId_button.clearFocus();
    if (payment_customerId.requestFocus())
      showOrHideKeyboard(payment_customerId, true);
  } // customerIdSelected()

  /**
   * Mirror of customerIdSelected for message mode: it swaps the button drawables and the visible
   * field and sets message to true.
   */
  public void messageSelected(View view) {
    message = true;
    if (payment_customerId == null)
      payment_customerId = (EditText)findViewById(R.id.payment_customerId);
    if (customerId_button == null)
      customerId_button = (ToggleButton)findViewById(R.id.customerId_button);
    if (payment_message == null)
      payment_message = (EditText)findViewById(R.id.payment_message);
    if (message_button == null)
      message_button = (ToggleButton)findViewById(R.id.message_button);
    customerId_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.kid_idle));
    message_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_selected));
    payment_customerId.setVisibility(View.GONE);
    payment_message.setVisibility(View.VISIBLE);
    message_button.clearFocus();
    if (payment_message.requestFocus())
      showOrHideKeyboard(payment_message, true);
  } // messageSelected()

  /**
   * position indexes the filtered accounts list directly. The threshold is both label lengths plus
   * the joining space: with labels of 10 and 12 characters it is 23, so "label unavailable" at
   * exactly 23 characters gets 6 pt on small screens.
   */
  public void setAccountDetails(int position) {
    int paddingPx = Utility.getPixelValue(10, this);
    final int MAX_LENGTH = (disposable.length() + unavailable.length()) + 1;
    Account account = accounts.get(position);
    if (payment_account_details_number == null)
      payment_account_details_number = (TextView)findViewById(R.id.payment_account_details_number);
    if (payment_account_details_layout == null)
      payment_account_details_layout = (LinearLayout)findViewById(R.id.payment_account_details_layout);
    if (payment_account_details_disposable_amount == null)
      payment_account_details_disposable_amount = (TextView)findViewById(R.id.payment_account_details_disposable_amount);
    payment_account_details_number.setText(account.getBankAccountNumberAsString());
    String text = null;
    if (account.showDisposableAmount())
      text = disposable + " " + account.getDisposableAmountAsString();
    else
      text = disposable + " " + unavailable;
    payment_account_details_disposable_amount.setText(text);
    payment_account_details_number.setTypeface(Utility.getMainFont(this));
    payment_account_details_disposable_amount.setTypeface(Utility.getMainFont(this));
    if (Utility.hasSmallScreen(this)) {
      payment_account_details_number.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
      if (text.length() >= MAX_LENGTH)
        payment_account_details_disposable_amount.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
      else
        payment_account_details_disposable_amount.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
    }
    else {
      payment_account_details_number.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
      payment_account_details_disposable_amount.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
    } // if
    payment_account_details_number.setPadding(paddingPx, 0, 0, 0);
    payment_account_details_disposable_amount.setPadding(0, 0, paddingPx, 0);
    payment_account_details_layout.setVisibility(View.VISIBLE);
  } // setAccountDetails()

  /**
   * The same fragment instance is reused for every later opening of the picker.
   */
  public void openCalendar(View view) {
    showOrHideKeyboard(null, false);
    if (fragment == null)
      fragment = new DatePickerFragment();
    fragment.show(getFragmentManager(), "datePicker");
  } // openCalendar()

  /**
   * Date dialog limited to now through MAX_DATE_MONTHS months ahead. It writes the chosen date as
   * two-digit day, two-digit month and four-digit year separated by dots, which is the form pay()
   * splits.
   */
  public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);
      DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
      // The minimum date is the current moment, so earlier days cannot be picked.
      picker.getDatePicker().setMinDate(c.getTimeInMillis());
      c.add(Calendar.MONTH, MAX_DATE_MONTHS);
      picker.getDatePicker().setMaxDate(c.getTimeInMillis());
      if (Build.VERSION.SDK_INT < 21)
        picker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      return picker;
    } // onCreateDialog()
    
    /**
     * The picker's month is zero-based, so one is added here and isValidDate subtracts it again.
     * Day 5 with month index 2 becomes "05.03" followed by the year.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      PayActivity activity = (PayActivity)getActivity(); // static: the fragment manager only adds static fragment classes
      if (activity.payment_due_date == null)
        activity.payment_due_date = (EditText)activity.findViewById(R.id.payment_due_date);
      int month = monthOfYear + 1;
      if (!activity.isValidDate(year, month, dayOfMonth))
        return;
      String date = "";
      date += checkAndAddLeadingZero(dayOfMonth) + "." + checkAndAddLeadingZero(month) + "." + String.valueOf(year);
      activity.payment_due_date.setText(date);
    } // onDateSet()

    /**
     * Pads single digits only: 7 gives "07" and 12 stays "12".
     */
    public String checkAndAddLeadingZero(int value) {
      return value > 9 ? String.valueOf(value) : "0" + value;
    } // checkAndAddLeadingZero()
  } // DatePickerFragment

  /**
   * BigDecimal drops a leading zero, so a saved account of 1234567890 becomes "01234567890", which
   * matches the 11-character check in pay(); other lengths are left unchanged.
   */
  private void setPayee(int pos) {
    if (payment_payee_name == null)
      payment_payee_name = (EditText)findViewById(R.id.payment_payee_name);
    if (payment_payee_account == null)
      payment_payee_account = (EditText)findViewById(R.id.payment_payee_account);
    // Adjust account number to 11 digit:
    String formattedAccount = PaymentOperations.payees.get(pos).getAccountNumber().toPlainString();
    if (formattedAccount != null && formattedAccount.length() == 10)
      formattedAccount = "0" + formattedAccount;
    payment_payee_name.setText(PaymentOperations.payees.get(pos).getName(), TextView.BufferType.EDITABLE);
    payment_payee_account.setText(formattedAccount, TextView.BufferType.EDITABLE);
    showInputFields();
  } // setPayee()

  /**
   * Reverses the swap made by showPayees: the spinner is hidden and the account field and list
   * button come back.
   */
  private void showInputFields() {
    if (payment_payees_spinner == null)
      payment_payees_spinner = (Spinner)findViewById(R.id.payment_payees_spinner);
    if (payment_payee_account == null)
      payment_payee_account = (EditText)findViewById(R.id.payment_payee_account);
    if (payment_show_payees_button == null)
      payment_show_payees_button  = (ImageButton)findViewById(R.id.payment_show_payees_button);
    payment_payees_spinner.setVisibility(View.GONE);
    payment_payee_account.setVisibility(View.VISIBLE);
    payment_show_payees_button.setVisibility(View.VISIBLE);
  } // showInputFields()

  private void getPayees() {
    // The handle is kept because showPayees checks its status before reading the payee list.
    task = new PayeesTask().execute();
  } // getPayees()

  /**
   * The list button is enabled only for a non-empty list; null, for example after a failed load,
   * or an empty list disables it.
   */
  private void checkPayees(List<Payee> payees) {
    if (payment_show_payees_button == null)
      payment_show_payees_button  = (ImageButton)findViewById(R.id.payment_show_payees_button);
    if (payees != null && payees.size() > 0) {
      payment_show_payees_button.setEnabled(true);
      payment_show_payees_button.setClickable(true);
    }
    else {
      payment_show_payees_button.setEnabled(false);
      payment_show_payees_button.setClickable(false);
    } // if
  } // checkPayees()

  /**
   * Takes a 1-based month, shows the matching toast on the first failed rule and returns false.
   */
  private boolean isValidDate(int year, int month, int day) {
    Calendar now = Calendar.getInstance();
    Calendar limit = Calendar.getInstance();
    Calendar selected = Calendar.getInstance();
    month --; // set the month pointer the right way. January is #0, February is #1 etc
    // Day 1 keeps the lenient calendar in the given month while its maximum is read.
    selected.set(year, month, 1);
    // Day 30 in February of a non-leap year exceeds the month's maximum of 28 and is rejected
    // here.
    if (selected.getActualMaximum(Calendar.DAY_OF_MONTH) < day) {
      showToast(R.string.payment_incorrect_due_date);
      return false;
    } // if
    selected.set(Calendar.DAY_OF_MONTH, day);
    // The lenient calendar would roll month 13 into the next year, so the month's range is checked
    // on the raw integer instead.
    if (Calendar.DECEMBER < month) {
      showToast(R.string.payment_incorrect_due_date);
      return false;
    } // if
    if (selected.getActualMinimum(Calendar.DAY_OF_MONTH) > day) {
      showToast(R.string.payment_incorrect_due_date);
      return false;
    } // if
    if (month < Calendar.JANUARY) {
      showToast(R.string.payment_incorrect_due_date);
      return false;
    } // if
    // The upper bound is the current moment plus MAX_DATE_MONTHS months.
    limit.add(Calendar.MONTH, MAX_DATE_MONTHS);
    // selected keeps the time of day from its creation just after now, so today's date compares as
    // not earlier than now and is accepted.
    if (selected.compareTo(now) < 0) {
      showToast(R.string.payment_due_date_back_in_time);
      return false;
    } // if
    if (selected.compareTo(limit) > 0) {
      showToast(R.string.payment_due_date_past_13_mth);
      return false;
    } // if
    // Any day after the 28th of February in a non-leap year is rejected.
    if (!isLeapYear(year) && month == Calendar.FEBRUARY && day > 28) {
      showToast(R.string.payment_incorrect_due_date);
      return false;
    } // if
    return true;
  } // isValidDate()
  
  /**
   * The shared calendar is created on first use and then kept for later calls.
   */
  private boolean isLeapYear(int year) {
    if (gregorianCalendar == null)
      gregorianCalendar = new GregorianCalendar();
    return gregorianCalendar.isLeapYear(year); // 29 days in February
  } // isLeapYear()

  /**
   * Request code 0 is the value onActivityResult checks, and the caller class travels as an extra.
   */
  private void navigateToReauthentication() {
    Intent intent = new Intent(this, ReauthenticationActivity.class);
    intent.putExtra("caller", PayActivity.class);
    startActivityForResult(intent, 0);
  } // navigateToReauthentication()

  /**
   * Keeps only accounts that allow payment. Positions in this list are what pay() and
   * setAccountDetails use as indexes.
   */
  private void reloadAccountsFromList(List<Account> accounts) {
    this.accounts.clear();
    for (Account account: accounts)
      if (account.isAllowPaymentWith())
        this.accounts.add(account);    
  } // reloadAccountsFromList()
  
  /**
   * With no account names, PaymentAccountsAdapter gets the no-items layout instead of the
   * nothing-selected one.
   */
  private void populateSpinner() { 
    String[] accountNames = getAccountNames();
    payment_payer_account_spinner = (Spinner)findViewById(R.id.payment_payer_account_spinner);    
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PayActivity.this, R.layout.simple_spinner_item, accountNames);
    dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    payment_payer_account_spinner.setAdapter(new PaymentAccountsAdapter(dataAdapter, accountNames.length > 0 ? R.layout.spinner_item_nothing_selected : R.layout.spinner_no_items, PayActivity.this));
    // Before API 21 the drop-down is widened to the full width; from API 21 it is pushed down by
    // SPINNER_HEIGHT, converted with Utility.getPixelValue.
    if (Build.VERSION.SDK_INT < 21)
      payment_payer_account_spinner.setDropDownWidth(ListView.LayoutParams.MATCH_PARENT);
    else
      payment_payer_account_spinner.setDropDownVerticalOffset(Utility.getPixelValue(SPINNER_HEIGHT, this));
  } // populateSpinner()
  
  /**
   * Appends each account number in brackets to its name, which assumes the numbers array matches
   * the names array position by position. A null names array becomes an empty array.
   */
  private String[] getAccountNames() {
    String[] accountNames = AccountOperations.getAccountNamesForPayment();
    String[] numbers = AccountOperations.getAccountNumbersForPayment();
    if (accountNames != null) {
      for (int i = 0; i < accountNames.length; i++)
        accountNames[i] = accountNames[i] + " (" + numbers[i] + ")";
    } else
      accountNames = new String[0]; // to be sure we don't break the handling of accountNames
    return accountNames;
  } // getAccountNames()
  
  /**
   * Loads accounts off the main thread. On success it marks AccountsActivity.ACCOUNTS_RETRIEVED
   * and then fills the spinner on the main thread.
   */
  private class AccountsTask extends AsyncTask<String, Void, List<Account>> {
    private Exception exception = null;
    
    @Override       
    protected void onPreExecute() {}
    
    @Override       
    protected List<Account> doInBackground(String... params) {
      List<Account> accounts = null;
      try {
        accounts = refresh ? AccountOperations.getRefreshedAccounts() : AccountOperations.getAccounts();
        AccountsActivity.ACCOUNTS_RETRIEVED = true;
      }
      catch (Exception e) {
        exception = e;
      }
      // Reset after every load, whether it succeeded or failed, so a later call to fetchAccounts
      // starts from false.
      refresh = false;
      return accounts;
    } // doInBackground()
    
    @Override       
    protected void onPostExecute(List<Account> accounts) {
      // A failure is reported, and a null list without an exception leaves the spinner unchanged.
      if (exception != null)
        displayMessage(exception);
      else if (accounts != null) {
        reloadAccountsFromList(accounts);
        populateSpinner();
      } // if
    } // onPostExecute()
  } // AccountsTask
  
  /**
   * Takes the Payment and the action string ("validate" or "confirm") and maps the returned
   * PaymentStatus to a toast, to the reauthentication screen or to a form reset.
   */
  private class PayTask extends AsyncTask<Object, Void, PaymentStatus> {
    private Exception exception = null;
    private ProgressDialog mProgressDialog;
    
    @Override       
    protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(PayActivity.this, "", PayActivity.this.getResources().getString(R.string.please_wait));
    } // onPreExecute()
    
    @Override
    protected PaymentStatus doInBackground(Object... params) {
      PaymentStatus status = PaymentStatus.UNKNOWN_STATUS;
      if (params.length != 2) {
        showDialog("Feil antall parametere til PayTask.doInBackground(...) -> kreves 2, fikk" + params.length);
        return status;
      }
      try {
        // A thrown exception sets status to null, but onPostExecute checks the exception first, so
        // that null never reaches the switch.
        status = PaymentOperations.pay((Payment)params[0], (String)params[1]);
      }
      catch (Exception e) {
        exception = e;
        status = null;
      } // try
      return status;
    } // doInBackground()
    
    @Override
    protected void onPostExecute(PaymentStatus status) {
      mProgressDialog.dismiss();
      if (exception != null)
        displayMessage(exception);
      else {
        // Any status without its own case, including UNKNOWN_STATUS, keeps the generic payment
        // error message.
        int msgId = R.string.payment_error;
        switch (status) {
          case OK:
            PayActivity.this.payeeSelected = false;
            // The stored payment is replaced before the refill, so fillOutPaymentFields empties
            // the form.
            PaymentOperations.payment = new Payment(); // payment made, create new Payment object
            fillOutPaymentFields(); // clear fields etc to start over
            msgId = R.string.payment_created;
            break;
          case INCORRECT_PAYEE_ACCOUNT:
            msgId = R.string.payment_incorrect_payee_account;
            break;
          case AMOUNT_EXCEEDS_LIMIT:
            msgId = R.string.payment_amount_exceeds_limit;
            break;
          case AMOUNT_CANNOT_BE_ZERO:
            msgId = R.string.amount_cannot_be_zero;
            break;
          case MISSING_PAYEE:
            msgId = R.string.payment_missing_payee;
            break;
          case INCORRECT_DUE_DATE:
            msgId = R.string.payment_incorrect_due_date;
            break;
          case DUE_DATE_PAST_13_MTH:
            msgId = R.string.payment_due_date_past_13_mth;
            break;
          case INVALID_CUSTOMER_ID:
            msgId = R.string.payment_invalid_customer_id;
            break;
          case CUSTOMER_ID_IS_MANDATORY:
            msgId = R.string.payment_customer_id_is_mandatory;
            break;
          case CUSTOMER_ID_NOT_ALLOWED:
            msgId = R.string.payment_customer_id_not_allowed;
            break;
          case ALREADY_EXISTS:
            msgId = R.string.payment_already_exists;
            break;
          case REAUTHENTICATION_REQUIRED:
            ClientSession.setReauthenticationMessage(getResources().getString(R.string.reauthentication_payment_message));
            navigateToReauthentication();
            // Returns early, so no toast covers the reauthentication screen.
            return;
          case NOT_ALLOWED_TO_SAME_ACCOUNT:
            msgId = R.string.payment_same_account;
            break;
        } // switch
        showToast(msgId);
      } // if
    } // onPostExecute()
    
  } // PayTask

  /**
   * Loads payees off the main thread and, on the main thread, dismisses any wait dialog from
   * showPayees, then either reports the error or updates the list button.
   */
  private class PayeesTask extends AsyncTask<Object, Void, List<Payee>> {
    private Exception exception = null;
    
    @Override       
    protected void onPreExecute() {}
    
    @Override
    protected List<Payee> doInBackground(Object... params) {
      List<Payee> payees = null;
      try {
        payees = PaymentOperations.getPayees();
      }
      catch (Exception e) {
        exception = e;
        payees = null;
      } // try
      return payees;
    } // doInBackground()
    
    @Override
    protected void onPostExecute(List<Payee> payees) {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
      if (exception != null)
        displayMessage(exception);
      else
        checkPayees(payees);
    } // onPostExecute()
    
  } // PayeesTask

} // PayActivity
