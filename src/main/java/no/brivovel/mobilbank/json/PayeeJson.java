package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * En betalingsmottaker med navn og kontonummer.
 */
public class PayeeJson extends BaseJson {
	private String name;
	private BigDecimal accountNumber;

	public PayeeJson() {
		super();
	}

	/**
	 * Short constructor
	 */
	public PayeeJson(String name, BigDecimal accountNumber) {
		super();
		// Name and account number are stored unchanged, with no check for null or blank values.
		this.name = name;
		this.accountNumber = accountNumber;
	}

	/**
	 * @return the account number
	 */
	public BigDecimal getAccountNumber() {
		return this.accountNumber;
	}

	/**
	 * @return the name of the payee
	 */
	public String getName() {
		return this.name;
	}
}
