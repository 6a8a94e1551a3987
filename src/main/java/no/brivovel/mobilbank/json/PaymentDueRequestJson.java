/*
 * Identifies one due payment by an fnr, an account number and the batch, batch number and line
 * number strings. The five-argument constructor stores them as given, and the getters return them
 * unchanged.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * Request for et forfallende betalingsoppdrag.
 */
public class PaymentDueRequestJson extends BaseJson {
	private BigDecimal fnr;
	private BigDecimal account;
	/**
	 * These three are strings, so leading zeros or other formatting are kept rather than parsed
	 * into numbers.
	 */
	private String batch;
	private String batchNumber;
	private String lineNumber;

	public PaymentDueRequestJson() {
		super();
	}

	/**
	 * Short constructor.
	 *
	 * @param fnr
	 * @param account
	 * @param batch
	 * @param batchNumber
	 * @param lineNumber
	 */
	public PaymentDueRequestJson(BigDecimal fnr,
	                             BigDecimal account,
	                             String batch,
	                             String batchNumber,
	                             String lineNumber) {
		// No value is defaulted or checked, so a null argument comes back as null from its getter.
		super();
		this.fnr = fnr;
		this.account = account;
		this.batch = batch;
		this.batchNumber = batchNumber;
		this.lineNumber = lineNumber;
	}

	public String getBatchNumber() {
		return this.batchNumber;
	}

	public String getBatch() {
		return this.batch;
	}

	public BigDecimal getFnr() {
		return this.fnr;
	}

	public String getLineNumber() {
		return this.lineNumber;
	}

	public BigDecimal getAccount() {
		return this.account;
	}
}
