/*
 * Holds one account row returned by the account lookup. Its numbers, name, amounts and permission
 * strings are kept as received, and a two-character status code is turned into an AccountStatus.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.AccountStatus;

public class Account {

	private BigDecimal balance;
	private String accountType;
	private String accountName;
	private BigDecimal accountNumber;
	/**
	 * The allow fields keep the strings passed to the constructor as they are; they are not
	 * converted to booleans.
	 */
	private String allowTransferTo;
	private BigDecimal disposableAmount;
	private String allowPaymentWith;
	private BigDecimal bankAccountNumber;
	private String allowTransferFrom;

	/**
	 * Set on every constructor path, because the last branch defaults to OK.
	 */
	private AccountStatus status;

	/**
	 * accountName and status must not be null, because trim and equals are called on them. The
	 * name is stored trimmed of surrounding whitespace.
	 */
	public Account(BigDecimal bankAccountNumber, BigDecimal accountNumber, String accountName, BigDecimal balance, BigDecimal disposableAmount, String allowTransferFrom,
			String allowTransferTo, String allowPaymentWith, String accountType, String status) {

		this.balance = balance;
		this.accountType = accountType;
		this.accountName = accountName.trim();
		this.accountNumber = accountNumber;
		this.allowTransferTo = allowTransferTo;
		this.disposableAmount = disposableAmount;
		this.allowPaymentWith = allowPaymentWith;
		this.allowPaymentWith = allowPaymentWith;
		this.bankAccountNumber = bankAccountNumber;
		this.allowTransferFrom = allowTransferFrom;

		// Codes 43 and 45 to 52 map to their own statuses; for example "48" gives VIOLATED. Any
		// other code, including two blanks or "44", gives OK.
		if (status.equals("43"))
			this.status = AccountStatus.ACCOUNT_GROUP_MISSING;
		else if (status.equals("45"))
			this.status = AccountStatus.MASK_BALANCE;
		else if (status.equals("46"))
			this.status = AccountStatus.MASK_DISPOSABLE_AMOUNT;
		else if (status.equals("47"))
			this.status = AccountStatus.MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT;
		else if (status.equals("48"))
			this.status = AccountStatus.VIOLATED;
		else if (status.equals("49"))
			this.status = AccountStatus.TERMINATED;
		else if (status.equals("50"))
			this.status = AccountStatus.TERMINATED_MASK_BALANCE;
		else if (status.equals("51"))
			this.status = AccountStatus.TERMINATED_MASK_DISPOSABLE_AMOUNT;
		else if (status.equals("52"))
			this.status = AccountStatus.TERMINATED_MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT;
		else
			this.status = AccountStatus.OK;
	}

	public BigDecimal getBankAccountNumber() {
		return bankAccountNumber;
	}

	public BigDecimal getDisposableAmount() {
		return disposableAmount;
	}

	public BigDecimal getAccountNumber() {
		return accountNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public AccountStatus getStatus() {
		return status;
	}

	public String getAllowTransferFrom() {
		return allowTransferFrom;
	}

	public String getAllowTransferTo() {
		return allowTransferTo;
	}

	public String getAllowPaymentWith() {
		return allowPaymentWith;
	}

	public String getAccountType() {
		return accountType;
	}
}
