package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentDueStatus;

/**
 * Svar med detaljene for et forfallende betalingsoppdrag.
 */
public class PaymentDueResponseJson extends BaseJson {
	private String name;
	private String date;
	private PaymentDueStatus status;
	private BigDecimal amount;
	private String sessionId;
	private String customerId;
	private String accountName;
	private String receiverName;
	private BigDecimal senderAccount;
	private String paymentMessage;
	private BigDecimal receiverAccount;

	public PaymentDueResponseJson() {
		super();
	}

	/**
	 * Short constructor
	 *
	 * @param sessionId
	 * @param status
	 * @param name
	 * @param senderAccount
	 * @param accountName
	 * @param date
	 * @param amount
	 * @param receiverName
	 * @param receiverAccount
	 * @param customerId
	 * @param paymentMessage
	 */
	public PaymentDueResponseJson(String sessionId,
	                              PaymentDueStatus status,
	                              String name,
	                              BigDecimal senderAccount,
	                              String accountName,
	                              String date,
	                              BigDecimal amount,
	                              String receiverName,
	                              BigDecimal receiverAccount,
	                              String customerId,
	                              String paymentMessage) {
		// Parameter order is sessionId, status, name, senderAccount, accountName, date, amount,
		// receiverName, receiverAccount, customerId, paymentMessage. The assignments below follow
		// a different order, which does not matter.
		super();
		// Values are stored unchanged and nulls are kept. senderAccount and receiverAccount are
		// both BigDecimal, so swapping them still compiles.
		this.name = name;
		this.date = date;
		this.status = status;
		this.amount = amount;
		this.sessionId = sessionId;
		this.customerId = customerId;
		this.accountName = accountName;
		this.receiverName = receiverName;
		this.senderAccount = senderAccount;
		this.paymentMessage = paymentMessage;
		this.receiverAccount = receiverAccount;
	}

	/**
	 * @return kontonavnet til senderen
	 */
	public String getAccountName() {
		return this.accountName;
	}

	/**
	 * @return beløpet
	 */
	public BigDecimal getAmount() {
		// Returned as stored, without the two-decimal rounding that AccountJson applies.
		return this.amount;
	}

	/**
	 * @return kundenummeret
	 */
	public String getCustomerId() {
		return this.customerId;
	}

	/**
	 * @return datoen
	 */
	public String getDate() {
		return this.date;
	}

	/**
	 * @return navnet
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return betalingsmeldingen
	 */
	public String getPaymentMessage() {
		return this.paymentMessage;
	}

	/**
	 * @return kontonummeret til mottakeren
	 */
	public BigDecimal getReceiverAccount() {
		return this.receiverAccount;
	}

	/**
	 * @return navnet til betalingsmottakeren
	 */
	public String getReceiverName() {
		return this.receiverName;
	}

	/**
	 * @return kontonummeret til senderen
	 */
	public BigDecimal getSenderAccount() {
		return this.senderAccount;
	}

	/**
	 * @return sessionsnummeret for denne forbindelsen
	 */
	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * @return statusen til denne betalingen
	 */
	public PaymentDueStatus getStatus() {
		return this.status;
	}
}
