/*
 * Mutable variant of the account model. It keeps its own copies of the account fields, which
 * shadow the private ones in AccountJson, and overrides each matching getter to read them. Values
 * given through its constructors or setters are therefore what callers see. It calls the parent's
 * no-argument constructor, so the parent's fields stay unset. getAccountType, isTerminated and
 * isViolated are not overridden and return null or false.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

public class ExtendedAccountJson extends AccountJson {
	/**
	 * Repeats the parent's scale because the parent's constant is private and cannot be reached
	 * from here.
	 */
	private static final int DECIMAL_POINTS = 2;

	/**
	 * These shadow the same-named parent fields; parent code reading its own fields never sees
	 * values stored here.
	 */
	private String accountName;
	private BigDecimal bankAccountNumber;
	private BigDecimal accountNumber;
	private BigDecimal balance;
	private BigDecimal disposableAmount;
	private boolean showDisposableAmount;
	private boolean allowTransferFrom;
	private boolean allowTransferTo;
	private boolean allowPaymentWith;
	private boolean showBalance;

	/**
	 * balance and disposableAmount must be set through the setters before getBalance or
	 * getDisposableAmount is called, since those getters dereference them.
	 */
	public ExtendedAccountJson() {
	}

	/**
	 * The five-argument form leaves all display and permission flags false.
	 */
	public ExtendedAccountJson(
	                   String accountName,
	                   BigDecimal bankAccountNumber,
	                   BigDecimal accountNumber,
	                   BigDecimal balance,
	                   BigDecimal disposableAmount) {
		super();
		this.accountName = accountName;
		this.bankAccountNumber = bankAccountNumber;
		this.accountNumber = accountNumber;
		this.balance = balance;
		this.disposableAmount = disposableAmount;
	}

	/**
	 * The flags come in the same order as the matching AccountJson constructor:
	 * showDisposableAmount, showBalance, then the three permissions; swapped boolean arguments
	 * still compile, so order matters.
	 */
	public ExtendedAccountJson(
	                   String accountName,
	                   BigDecimal bankAccountNumber,
	                   BigDecimal accountNumber,
	                   BigDecimal balance,
	                   BigDecimal disposableAmount,
	                   boolean showDisposableAmount,
	                   boolean showBalance,
	                   boolean allowTransferFrom,
	                   boolean allowTransferTo,
	                   boolean allowPaymentWith) {
		super();
		this.accountName = accountName;
		this.bankAccountNumber = bankAccountNumber;
		this.accountNumber = accountNumber;
		this.balance = balance;
		this.disposableAmount = disposableAmount;
		this.showDisposableAmount = showDisposableAmount;
		this.allowTransferFrom = allowTransferFrom;
		this.allowTransferTo = allowTransferTo;
		this.allowPaymentWith = allowPaymentWith;
		this.showBalance = showBalance;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setBankAccountNumber(BigDecimal bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}

	public void setAccountNumber(BigDecimal accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public void setDisposableAmount(BigDecimal disposableAmount) {
		this.disposableAmount = disposableAmount;
	}

	public void setAllowTransferFrom(boolean allowTransferFrom) {
		this.allowTransferFrom = allowTransferFrom;
	}

	public void setAllowTransferTo(boolean allowTransferTo) {
		this.allowTransferTo = allowTransferTo;
	}

	public void setAllowPaymentWith(boolean allowPaymentWith) {
		this.allowPaymentWith = allowPaymentWith;
	}

	public void setShowDisposableAmount(boolean showDisposableAmount) {
		this.showDisposableAmount = showDisposableAmount;
	}

	public void setShowBalance(boolean showBalance) {
		this.showBalance = showBalance;
	}

	@Override
	public String getAccountName() {
		return this.accountName;
	}

	@Override
	public BigDecimal getBankAccountNumber() {
		return this.bankAccountNumber;
	}

	@Override
	public BigDecimal getAccountNumber() {
		return this.accountNumber;
	}

	@Override
	public String getBalance() {
		// Rounds to two decimals, half up, and prints without an exponent: 12.345 gives "12.35"
		// and 1E+3 gives "1000.00". A null balance throws NullPointerException.
		return this.balance.setScale(DECIMAL_POINTS, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	@Override
	public String getDisposableAmount() {
		// Formats like getBalance: 7.5 gives "7.50", and -0.005 gives "-0.01" because half-up
		// rounding moves ties away from zero.
		return this.disposableAmount.setScale(DECIMAL_POINTS, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	@Override
	public boolean isAllowPaymentWith() {
		return this.allowPaymentWith;
	}

	@Override
	public boolean isAllowTransferFrom() {
		return this.allowTransferFrom;
	}

	@Override
	public boolean isAllowTransferTo() {
		return this.allowTransferTo;
	}

	@Override
	public boolean isShowDisposableAmount() {
		return this.showDisposableAmount;
	}

	/**
	 * Named getShowBalance rather than isShowBalance because it must match the parent method it
	 * overrides.
	 */
	@Override
	public boolean getShowBalance() {
		return this.showBalance;
	}
}
