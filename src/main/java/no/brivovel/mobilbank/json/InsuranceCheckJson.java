package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * Kontonummer og beløp for en forsikringssjekk.
 */
public class InsuranceCheckJson extends BaseJson {
	private BigDecimal accountNumber;
	private BigDecimal amount;

	public InsuranceCheckJson() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param accountNumber kontonummeret
	 * @param amount
	 */
	public InsuranceCheckJson(BigDecimal accountNumber, BigDecimal amount) {
		super();
		// Null inputs become zero, so the getters never return null for an instance built here.
		// The no-arg constructor leaves both fields null.
		BigDecimal accountNumberValue = accountNumber == null ? BigDecimal.ZERO : accountNumber;
		BigDecimal amountValue = amount == null ? BigDecimal.ZERO : amount;
		this.accountNumber = accountNumberValue;
		this.amount = amountValue;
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
}
