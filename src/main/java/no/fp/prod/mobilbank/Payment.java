/*
 * Mutable holder for one bill payment: payer and payee accounts, amount, message, customer id,
 * date, a receipt flag and the status the server reports. PaymentOperations reads it to build the
 * JSON request. It writes back the name, line number and account name returned by validation.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentStatus;

public class Payment {

  private PaymentStatus status;

  /**
   * name, lineNumber and accountName are cleared and then filled from the server during validation
   * in PaymentOperations.pay.
   */
  private String name, date, payeeName, sessionId, customerId, lineNumber, accountName, paymentMessage;

  /**
   * amount must be set before pay() is called, since pay compares it with zero.
   */
  private BigDecimal amount, payeeAccount, payerAccount;

  private boolean receipt;

  /**
   * The parameter order matches the PaymentJson constructor used in
   * PaymentOperations.sendPaymentRequest, except that the request always sends an empty session id
   * and UNKNOWN_STATUS.
   */
  public Payment(PaymentStatus status, boolean receipt, BigDecimal payeeAccount, BigDecimal payerAccount,
      BigDecimal amount, String sessionId, String paymentMessage, String customerId, String payeeName,
      String date, String name, String accountName, String lineNumber) {

    this.name = name;
    this.date = date;
    this.status = status;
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
  }

  /**
   * Leaves every reference field null and receipt false; setters must fill at least the amount
   * before the object is paid.
   */
  public Payment() {}

  public String getAccountName() {
    return accountName;
  }

  public BigDecimal getAmount() {
    return amount;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getDate() {
    return date;
  }

  public String getName() {
    return name;
  }

  public String getPaymentMessage() {
    return paymentMessage;
  }

  public BigDecimal getPayeeAccount() {
    return payeeAccount;
  }

  public String getPayeeName() {
    return payeeName;
  }

  public BigDecimal getPayerAccount() {
    return payerAccount;
  }

  public String getSessionId() {
    return sessionId;
  }

  public PaymentStatus getStatus() {
    return status;
  }

  public String getLineNumber() {
    return lineNumber;
  }

  public boolean getReceipt() {
    return receipt;
  }

  /**
   * Validation sets this to "0" before the request and to the server's value afterwards.
   */
  public void setLineNumber(String lineNumber) {
    this.lineNumber = lineNumber;
  }

  public void setReceipt(boolean receipt) {
    this.receipt = receipt;
  }
  
  /**
   * Returns the same flag as getReceipt.
   */
  public boolean isReceipt() {
    return receipt;
  }

  public void setStatus(PaymentStatus status) {
    this.status = status;
  }

  public void setPayeeAccount(BigDecimal payeeAccount) {
    this.payeeAccount = payeeAccount;
  }

  public void setPayerAccount(BigDecimal payerAccount) {
    this.payerAccount = payerAccount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setPaymentMessage(String paymentMessage) {
    this.paymentMessage = paymentMessage;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public void setPayeeName(String payeeName) {
    this.payeeName = payeeName;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
}
