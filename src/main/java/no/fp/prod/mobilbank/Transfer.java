/*
 * Holds a transfer's from and to accounts, amount and message; the no-argument constructor leaves
 * all four null for filling through the setters, while the four-argument one sets them at once.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

/**
 * A transfer between two accounts as entered in TransferActivity.
 */
public class Transfer {

	/**
	 * Account numbers share BigDecimal with the amount, so long account numbers fit without
	 * overflow.
	 */
	private BigDecimal accountFrom, accountTo, amount;
	private String message;

	public Transfer() {
	}

	public Transfer(BigDecimal accountFrom, BigDecimal accountTo, BigDecimal amount, String message) {
		this.accountFrom = accountFrom;
		this.accountTo = accountTo;
		this.amount = amount;
		this.message = message;
	}

	public BigDecimal getAccountFrom() {
		return accountFrom;
	}

	public void setAccountFrom(BigDecimal accountFrom) {
		this.accountFrom = accountFrom;
	}

	public BigDecimal getAccountTo() {
		return accountTo;
	}

	public void setAccountTo(BigDecimal accountTo) {
		this.accountTo = accountTo;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
