/*
 * Carries insurance information for an account: amount, sum, date and status, plus a session id.
 * The six-argument constructor defaults every missing number to zero. It fills in a status of "OK"
 * when none is given.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

public class InsuranceInfoJson extends BaseJson {
	private BigDecimal accountNumber;
	private String sessionId;
	private String status;
	private BigDecimal amount;
	/**
	 * Stored as a number rather than a string, and zero when the constructor received null.
	 */
	private BigDecimal date;
	private BigDecimal sum;

	public InsuranceInfoJson() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param sessionId
	 * @param accountNumber
	 * @param amount
	 * @param sum
	 * @param date
	 * @param status
	 */
	public InsuranceInfoJson(String sessionId,
	                         BigDecimal accountNumber,
	                         BigDecimal amount,
	                         BigDecimal sum,
	                         BigDecimal date,
	                         String status) {
		super();

		// Reassigns the parameter itself, so the later assignment uses the defaulted value without
		// a separate local.
		if (accountNumber == null) {
			accountNumber = BigDecimal.ZERO;
		}

		// A null status must become "" first because the blank check below calls trim on it.
		if (status == null) {
			status = "";
		}
		BigDecimal amountValue = amount == null ? BigDecimal.ZERO : amount;
		BigDecimal dateValue = date == null ? BigDecimal.ZERO : date;
		BigDecimal sumValue = sum == null ? BigDecimal.ZERO : sum;
		this.accountNumber = accountNumber;
		// sessionId alone gets no default and may remain null.
		this.sessionId = sessionId;
		// A blank status (null, "" or "   ") becomes "OK"; a non-blank one is stored untrimmed, so
		// " X " keeps its spaces.
		this.status = status.trim().length() == 0 ? "OK" : status;
		this.amount = amountValue;
		this.date = dateValue;
		this.sum = sumValue;
	}

	/**
	 * @return status for informasjonen (OK, ...)
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * @return beløp
	 */
	public BigDecimal getSum() {
		return this.sum;
	}

	/**
	 * @return kontonummeret til kunden
	 */
	public BigDecimal getAccountNumber() {
		return this.accountNumber;
	}

	/**
	 * @return beløpet
	 */
	public BigDecimal getAmount() {
		return this.amount;
	}

	public BigDecimal getDate() {
		return this.date;
	}

	/**
	 * @return sessionsId for denne operasjonen
	 */
	public String getSessionId() {
		return this.sessionId;
	}
}
