package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * Et forfallende betalingsoppdrag.
 */
public class PaymentDueJson extends BaseJson {
	private String type;
	private String date;
	private String name;
	private String batch;
	private String status;
	private BigDecimal amount;
	private String frequency;
	private String lineNumber;
	private String accountName;
	private String batchNumber;
	private BigDecimal senderAccount;
	private String transferNumber;

	public PaymentDueJson() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param senderAccount
	 * @param accountName
	 * @param type
	 * @param date
	 * @param name
	 * @param status
	 * @param amount
	 * @param batch
	 * @param batchNumber
	 * @param lineNumber
	 * @param transferNumber
	 * @param frequency
	 */
	public PaymentDueJson(BigDecimal senderAccount,
	                      String accountName,
	                      String type,
	                      String date,
	                      String name,
	                      String status,
	                      BigDecimal amount,
	                      String batch,
	                      String batchNumber,
	                      String lineNumber,
	                      String transferNumber,
	                      String frequency) {
		// Parameters start with senderAccount and accountName and end with five adjacent String
		// parameters: batch, batchNumber, lineNumber, transferNumber and frequency. A swap among
		// them still compiles.
		super();
		// Every value is stored unchanged: no null defaults, no trimming, and date and lineNumber
		// stay unparsed strings.
		this.type = type;
		this.date = date;
		this.name = name;
		this.batch = batch;
		this.status = status;
		this.amount = amount;
		this.frequency = frequency;
		this.lineNumber = lineNumber;
		this.accountName = accountName;
		this.batchNumber = batchNumber;
		this.senderAccount = senderAccount;
		this.transferNumber = transferNumber;
	}

	/**
	 * @return kontonummeret til senderen
	 */
	public BigDecimal getSenderAccount() {
		return this.senderAccount;
	}

	/**
	 * @return beløpet til dette betalingsoppdraget
	 */
	public BigDecimal getAmount() {
		// Returned as stored, not rounded to two decimals the way AccountJson formats its amounts.
		return this.amount;
	}

	/**
	 * @return bunten betalingsoppdraget tilhører
	 */
	public String getBatch() {
		return this.batch;
	}

	/**
	 * @return nummeret på bunten
	 */
	public String getBatchNumber() {
		return this.batchNumber;
	}

	/**
	 * @return datoen for betalingen
	 */
	public String getDate() {
		return this.date;
	}

	/**
	 * @return hvor ofte betalingen utføres
	 */
	public String getFrequency() {
		return this.frequency;
	}

	/**
	 * @return linjenummeret i bunten
	 */
	public String getLineNumber() {
		return this.lineNumber;
	}

	/**
	 * @return navnet
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return statusen til denne betalingen
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * @return overføringsnummeret
	 */
	public String getTransferNumber() {
		return this.transferNumber;
	}

	/**
	 * @return typen av transaksjon
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @return navn på kontoen
	 */
	public String getAccountName() {
		return this.accountName;
	}
}
