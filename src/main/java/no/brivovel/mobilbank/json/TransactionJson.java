/*
 * Carries one account transaction as JSON through BaseJson: the no-argument constructor lets the
 * shared mapper create an empty object and fill the private fields on reading, while the
 * three-argument one builds a filled object for writing out.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * En transaksjon på en konto: dato (ddMMyy), tekst og beløp.
 */
public class TransactionJson extends BaseJson {
	private String date;
	private String description;
	private BigDecimal amount;

	public TransactionJson() {
		super();
	}

	public TransactionJson(String date, String description, BigDecimal amount) {
		super();
		this.date = date;
		this.description = description;
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
