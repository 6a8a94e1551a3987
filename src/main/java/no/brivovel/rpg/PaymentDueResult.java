/*
 * Holds the result for one due payment and maps the program's two-character status code to a
 * PaymentDueStatus in the constructor. The other values are stored as given, and none can change
 * after construction since the class has no setters.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentDueStatus;

/**
 * PaymentDueResult is result object from getPaymentsDue(...)
 */
public class PaymentDueResult
{
  private String name;
  private String date;
  private BigDecimal account;
  private BigDecimal amount;
  private String customerId;
  private String accountName;
  private String receiverName;
  private String paymentMessage;
  private BigDecimal receiverAccountNumber;
  private PaymentDueStatus status;


  public BigDecimal getAccount()
  {
    return account;
  }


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


  public String getPaymentMessage()
  {
    return paymentMessage;
  }


  public BigDecimal getReceiverAccountNumber()
  {
    return receiverAccountNumber;
  }


  public String getReceiverName()
  {
    return receiverName;
  }


  public PaymentDueStatus getStatus()
  {
    return status;
  }


  public String getName()
  {
    return name;
  }


  /**
   * Strings are stored untrimmed. The only failure in this constructor is a NullPointerException
   * when _pmsta is null.
   */
  public PaymentDueResult(String name,
                          BigDecimal account,
                          String accountName,
                          String date,
                          BigDecimal amount,
                          String receiverName,
                          BigDecimal receiverAccountNumber,
                          String customerId,
                          String paymentMessage,
                          String _pmsta)
      throws Exception
  {
    this.name = name;
    this.date = date;
    this.account = account;
    this.amount = amount;
    this.customerId = customerId;
    this.accountName = accountName;
    this.receiverName = receiverName;
    this.paymentMessage = paymentMessage;
    this.receiverAccountNumber = receiverAccountNumber;

    // Exact matches only: two blanks give OK, "29" gives FILE_LOCKED, "30" gives MISSING_PAYMENT,
    // and any other text, such as "" or "31", gives ERROR, so status is never left null. The same
    // code "30" maps to FNR_ERROR in Payment, so the two classes do not share a code table.
    if (_pmsta.equals("  "))
      status = PaymentDueStatus.OK;
    else if (_pmsta.equals("29"))
      status = PaymentDueStatus.FILE_LOCKED;
    else if (_pmsta.equals("30"))
      status = PaymentDueStatus.MISSING_PAYMENT;
    else
      status = PaymentDueStatus.ERROR;
  }

}
