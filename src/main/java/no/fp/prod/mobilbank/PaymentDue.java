package no.fp.prod.mobilbank;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One payment from the payments-due list. Passed to PaymentDetailsActivity as an intent extra,
 * hence Serializable. The type code ("B", "E" or "I") decides which details are fetched.
 */
public class PaymentDue implements Serializable {

	private BigDecimal account;
	private BigDecimal amount;
	private String receiverName, accountName, batch, batchNumber, dueDate, frequency, lineNumber,
			transferNumber, type, status;

	public BigDecimal getAccount() {
		return account;
	}

	public void setAccount(BigDecimal account) {
		this.account = account;
	}

	/**
	 * The amount as shown in the list, formatted like the account balances.
	 */
	public String getAmount() {
		return amount == null ? "" : Utility.displayNumbersAsString(amount.doubleValue());
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	/**
	 * Due date as ddMMyy.
	 */
	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getTransferNumber() {
		return transferNumber;
	}

	public void setTransferNumber(String transferNumber) {
		this.transferNumber = transferNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
