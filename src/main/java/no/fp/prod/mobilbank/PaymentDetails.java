/*
 * Holds the details of one bill payment as a mutable bean with only the implicit no-argument
 * constructor: a reader creates it empty and sets each field, which stays null until then.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentDueStatus;

/**
 * Details of one due payment of type "B", as read from the payments/payment response.
 */
public class PaymentDetails {

	/**
	 * A PaymentDueStatus, a different enum from the TransactionStatus that InternalTransaction
	 * holds.
	 */
	private PaymentDueStatus status;
	/**
	 * Account numbers are BigDecimal, so an 11-digit number fits where an int, at most 2147483647,
	 * would overflow.
	 */
	private BigDecimal amount, senderAccount, receiverAccount;
	/**
	 * customerId is text, so a reference number keeps any leading zeros.
	 */
	private String date, name, paymentMessage, customerId, accountName, receiverName;

	public PaymentDueStatus getStatus() {
		return status;
	}

	public void setStatus(PaymentDueStatus status) {
		this.status = status;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setSenderAccount(BigDecimal senderAccount) {
		this.senderAccount = senderAccount;
	}

	public BigDecimal getReceiverAccount() {
		return receiverAccount;
	}

	public void setReceiverAccount(BigDecimal receiverAccount) {
		this.receiverAccount = receiverAccount;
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

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
