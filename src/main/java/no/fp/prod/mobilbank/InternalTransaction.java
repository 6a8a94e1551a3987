/*
 * Holds the details of one transfer inside the bank as a mutable bean. It has only the implicit
 * no-argument constructor, so a reader creates it empty and fills each field through its setter,
 * and every field is null until set. Account numbers and the receiver's customer number are
 * BigDecimal, like the amount.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.TransactionStatus;

/**
 * Details of one due payment of type "I" (transfer inside the bank), as read from the
 * payments/transaction response.
 */
public class InternalTransaction {

	/**
	 * Null until setStatus runs; this is a TransactionStatus, not the PaymentDueStatus that
	 * PaymentDetails holds.
	 */
	private TransactionStatus status;
	/**
	 * BigDecimal lets an 11-digit account number fit, where an int, at most 2147483647, would
	 * overflow.
	 */
	private BigDecimal amount, senderAccount, receiverAccount, receiverCustomerNumber;
	private String date, name, senderAccountName, receiverAccountName, receiverName;

	public TransactionStatus getStatus() {
		return status;
	}

	public void setStatus(TransactionStatus status) {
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

	public BigDecimal getReceiverCustomerNumber() {
		return receiverCustomerNumber;
	}

	public void setReceiverCustomerNumber(BigDecimal receiverCustomerNumber) {
		this.receiverCustomerNumber = receiverCustomerNumber;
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

	public String getSenderAccountName() {
		return senderAccountName;
	}

	public void setSenderAccountName(String senderAccountName) {
		this.senderAccountName = senderAccountName;
	}

	public void setReceiverAccountName(String receiverAccountName) {
		this.receiverAccountName = receiverAccountName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
