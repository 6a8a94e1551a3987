/*
 * Holds one insurance check result: account number, amount, sum, a date kept as a number, a
 * session id and a status text. The full constructor replaces missing values with defaults. The
 * empty constructor and the setters store values as given, nulls included.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

public class InsuranceInfo {

	private BigDecimal accountNumber;
	private BigDecimal amount;
	private BigDecimal sum;
	private BigDecimal date;
	private String sessionId;
	private String status;

	public InsuranceInfo() {
	}

	public InsuranceInfo(String sessionId, BigDecimal accountNumber,
			BigDecimal amount, BigDecimal sum, BigDecimal date, String status) {

		if (accountNumber == null)
			accountNumber = BigDecimal.ZERO;

		// A null or empty status becomes "", and the check below turns that into "OK". A blank " "
		// has length 1 and is kept unchanged.
		if (status == null || status.length() == 0) {
			status = "";
		}

		if (amount == null)
			amount = BigDecimal.ZERO;

		if (date == null)
			date = BigDecimal.ZERO;

		if (sum == null)
			sum = BigDecimal.ZERO;

		this.accountNumber = accountNumber;
		// The session id is the only value the constructor stores exactly as given, so it may stay
		// null.
		this.sessionId = sessionId;
		this.status = status;
		this.amount = amount;
		this.date = date;
		this.sum = sum;

		if (status.isEmpty()) {
			this.status = "OK";
		}
	}

	public String getStatus() {
		return status;
	}
	
	public BigDecimal getSum() {
		return sum;
	}
	
	public void setStatus(String status) { 
		this.status = status;
	}
	
	public void setSum(BigDecimal sum) {
		this.sum = sum;
	}

	public BigDecimal getAccountNumber() {
		return accountNumber;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getDate() {
		return date;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setAccountNumber(BigDecimal accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setDate(BigDecimal date) {
		this.date = date;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
