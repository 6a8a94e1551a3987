/*
 * Holds the outcome of one payment call: the payment details plus a PaymentStatus derived in the
 * constructor from the program's two-character status code. PaymentRpgWrapper builds it from the
 * call's inputs, the sender name and account name, the returned line number and the status. Only
 * receipt, line number and status can be changed after construction.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentStatus;

/**
 * Result of a payment processed by the RPG program.
 */
public class Payment
{
  private String name;
  private String date;
  private BigDecimal amount;
  /**
   * Stored as given; PaymentRpgWrapper also sends the same value to the program as the flag J or
   * N.
   */
  private boolean receipt;
  private String payeeName;
  private String sessionId;
  private String customerId;
  /**
   * Kept as text; PaymentRpgWrapper fills it from the program's returned number via toPlainString,
   * so 7 becomes "7".
   */
  private String lineNumber;
  private String accountName;
  private BigDecimal payerAccount;
  private BigDecimal payeeAccount;
  private String paymentMessage;
  private PaymentStatus status;

  public String getAccountName()
  {
    return accountName;
  }


  public BigDecimal getAmount()
  {
    return amount;
  }


  public String getCustomerId()
  {
    return customerId;
  }


  public String getDate()
  {
    return date;
  }


  public String getName()
  {
    return name;
  }


  public String getPaymentMessage()
  {
    return paymentMessage;
  }


  public BigDecimal getPayeeAccount()
  {
    return payeeAccount;
  }


  public String getPayeeName()
  {
    return payeeName;
  }


  public BigDecimal getPayerAccount()
  {
    return payerAccount;
  }


  public String getSessionId()
  {
    return sessionId;
  }


  public PaymentStatus getStatus()
  {
    return status;
  }

  public String getLineNumber()
  {
    return lineNumber;
  }


  public boolean getReceipt()
  {
    return receipt;
  }


  public void setLineNumber(String lineNumber)
  {
    this.lineNumber = lineNumber;
  }


  public void setReceipt(boolean receipt)
  {
    this.receipt = receipt;
  }


  public void setStatus(PaymentStatus status)
  {
    this.status = status;
  }

  /**
   * Leaves every field null or false, status included, until the setters are used.
   */
  public Payment() {}


  /**
   * Text fields are trimmed before storing, while BigDecimal values and the status code are not.
   * The mapping below always sets status, falling back to UNKNOWN_STATUS, and a null _pmsta throws
   * NullPointerException.
   */
  public Payment(boolean receipt,
                 BigDecimal payeeAccount,
                 BigDecimal payerAccount,
                 BigDecimal amount,
                 String sessionId,
                 String paymentMessage,
                 String customerId,
                 String payeeName,
                 String date,
                 String name,
                 String accountName,
                 String lineNumber,
                 String _pmsta)
  {
    if (name != null) name = name.trim();
    if (date != null) date = date.trim();
    if (payeeName != null) payeeName = payeeName.trim();
    if (sessionId != null) sessionId = sessionId.trim();
    if (customerId != null) customerId = customerId.trim();
    if (lineNumber != null) lineNumber = lineNumber.trim();
    if (accountName != null) accountName = accountName.trim();
    if (paymentMessage != null) paymentMessage = paymentMessage.trim();

    this.name = name;
    this.date = date;
    this.amount = amount;
    this.receipt = receipt;
    this.payeeName = payeeName;
    this.sessionId = sessionId;
    this.customerId = customerId;
    this.lineNumber = lineNumber;
    this.accountName = accountName;
    this.payerAccount = payerAccount;
    this.payeeAccount = payeeAccount;
    this.paymentMessage = paymentMessage;

    // Codes are matched exactly: only two blanks mean OK, so an empty string or a single blank
    // falls through to UNKNOWN_STATUS. For example "31" gives INCORRECT_PAYEE_ACCOUNT and "42"
    // gives UNKNOWN_STATUS.
    if (_pmsta.equals("  "))
      status = PaymentStatus.OK;
    else if (_pmsta.equals("30"))
      status = PaymentStatus.FNR_ERROR;
    else if (_pmsta.equals("31"))
      status = PaymentStatus.INCORRECT_PAYEE_ACCOUNT;
    else if (_pmsta.equals("32"))
      status = PaymentStatus.AMOUNT_CANNOT_BE_ZERO;
    else if (_pmsta.equals("33"))
      status = PaymentStatus.MISSING_PAYEE;
    else if (_pmsta.equals("34"))
      status = PaymentStatus.INCORRECT_DUE_DATE;
    else if (_pmsta.equals("35"))
      status = PaymentStatus.DUE_DATE_PAST_13_MTH;
    else if (_pmsta.equals("36"))
      status = PaymentStatus.INVALID_CUSTOMER_ID;
    else if (_pmsta.equals("37"))
      status = PaymentStatus.CUSTOMER_ID_IS_MANDATORY;
    else if (_pmsta.equals("38"))
      status = PaymentStatus.CUSTOMER_ID_NOT_ALLOWED;
    else if (_pmsta.equals("39"))
      status = PaymentStatus.ALREADY_EXISTS;
    else if (_pmsta.equals("66"))
      status = PaymentStatus.NOT_ALLOWED_TO_SAME_ACCOUNT;
    else if (_pmsta.equals("70"))
      status = PaymentStatus.AMOUNT_EXCEEDS_LIMIT;
    else if (_pmsta.equals("90"))
      status = PaymentStatus.FILE_ERROR;
    else if (_pmsta.equals("99"))
      status = PaymentStatus.PROGRAM_ERROR;
    else
      status = PaymentStatus.UNKNOWN_STATUS;

    // If there are values in both customerId AND paymentMessage, the status is set to CUSTOMER_ID_AND_TEXT_NOT_ALLOWED.
    if (customerId != null && paymentMessage != null &&
        customerId.trim().length() > 0 && paymentMessage.trim().length() > 0)
    {
      // Runs after the code mapping and overrides it, even an OK code: customerId "123" together
      // with paymentMessage "Rent" yields CUSTOMER_ID_AND_TEXT_NOT_ALLOWED, while values that are
      // only whitespace do not count as present.
      status = PaymentStatus.CUSTOMER_ID_AND_TEXT_NOT_ALLOWED;
    }
  }
}
