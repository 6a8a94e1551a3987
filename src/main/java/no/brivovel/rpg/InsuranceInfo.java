/*
 * Carries the result of the insurance check in InsuranceInfoRpgWrapper: account number, amounts,
 * date, status and a session id, with only the session id changeable after construction.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

//Holder på hvilket beløp og dato det gjelder
public class InsuranceInfo {
	private BigDecimal accountNumber;
	private String status;
	private BigDecimal amount;
	private BigDecimal date;
	private BigDecimal sum;
	private String sessionId;
	
	public InsuranceInfo() {
	}
	
	/**
	 * Arguments come in the order amount, sum, date; null numbers become zero and a null status
	 * becomes empty before the blank check.
	 */
	public InsuranceInfo(String sessionId, BigDecimal accountNumber, BigDecimal amount, BigDecimal sum, BigDecimal date, String status) {
		
		if(accountNumber==null) accountNumber = BigDecimal.ZERO;
		if(status==null) status = "";
		if(amount==null) amount = BigDecimal.ZERO;
		if(date==null) date = BigDecimal.ZERO;
		if(sum==null) sum = BigDecimal.ZERO;

		this.accountNumber = accountNumber;
		this.sessionId = sessionId;
		// A blank status, such as the two blanks returned on success, becomes "OK"; a status such
		// as "40" is kept as is.
		this.status = status.trim().length()==0 ? "OK" : status;
		this.amount = amount;
		this.date = date;
		this.sum = sum;
	}

	public String getStatus() {
		return status;
	}

	public BigDecimal getSum() {
		return sum;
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
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


}
