/*
 * Mutable bean for one recurring payment: sender and receiver accounts, amount, frequency, date,
 * message, customer id, names, session id and a RecurringPaymentStatus. It has only the default
 * constructor, so every field stays null until its setter runs. No method here checks or converts
 * any value.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.RecurringPaymentStatus;

public class RecurringPayment {

  /**
   * Set through setStatus only; nothing here derives it from the other fields.
   */
  private RecurringPaymentStatus status;

  private String name, date, receiverName, sessionId;

  /**
   * Frequency is kept as free text; nothing here limits its values.
   */
  private String frequency;

  /**
   * Account numbers are BigDecimal like the amount, so they hold only the numeric value and carry
   * no leading zeros.
   */
  private BigDecimal amount, senderAccount, receiverAccountNumber;

  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public RecurringPaymentStatus getStatus() {
    return status;
  }

  public void setStatus(RecurringPaymentStatus status) {
    this.status = status;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * paymentMessage, customerId and senderAccountName are plain strings with no default, like the
   * fields above.
   */
  private String paymentMessage;

  private String customerId;

  private String senderAccountName;

  public String getPaymentMessage() {
    return paymentMessage;
  }

  public void setPaymentMessage(String paymentMessage) {
    this.paymentMessage = paymentMessage;
  }

  public String getCustomerId() {
    return customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getSenderAccountName() {
    return senderAccountName;
  }

  public void setSenderAccountName(String senderAccountName) {
    this.senderAccountName = senderAccountName;
  }

  public String getReceiverName() {
    return receiverName;
  }

  public void setReceiverName(String receiverName) {
    this.receiverName = receiverName;
  }

  public String getFrequency() {
    return frequency;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public BigDecimal getSenderAccount() {
    return senderAccount;
  }

  public void setSenderAccount(BigDecimal senderAccount) {
    this.senderAccount = senderAccount;
  }

  public BigDecimal getReceiverAccountNumber() {
    return receiverAccountNumber;
  }

  public void setReceiverAccountNumber(BigDecimal receiverAccountNumber) {
    this.receiverAccountNumber = receiverAccountNumber;
  }

}
