package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * Account data for the client. Fields are set only through a constructor and there are no setters,
 * so values are fixed once built.
 */
public class AccountJson extends BaseJson {
	/**
	 * Scale used by getBalance and getDisposableAmount. ExtendedAccountJson has its own copy, so
	 * changing this one does not change that class.
	 */
	private static final int DECIMAL_POINTS = 2;

	private String accountName;
	private String accountType;
	private BigDecimal balance;
	private BigDecimal accountNumber;
	private BigDecimal disposableAmount;
	private BigDecimal bankAccountNumber;
	private boolean violated;
	private boolean terminated;
	private boolean showBalance;
	private boolean allowTransferTo;
	private boolean allowPaymentWith;
	private boolean allowTransferFrom;
	private boolean showDisposableAmount;

	/**
	 * Leaves both amounts null, so getBalance and getDisposableAmount throw NullPointerException
	 * on an instance built this way.
	 */
	public AccountJson() {
		super();
	}

	/**
	 * Short constructor
	 * 
	 * @param accountName
	 * @param bankAccountNumber
	 * @param accountNumber
	 * @param balance
	 * @param disposableAmount
	 */
	public AccountJson(String accountName,
	                   BigDecimal bankAccountNumber,
	                   BigDecimal accountNumber,
	                   BigDecimal balance,
	                   BigDecimal disposableAmount) {
		super();
		// The five flags are not set here and stay false, and accountType stays null.
		this.accountName = accountName;
		this.bankAccountNumber = bankAccountNumber;
		this.accountNumber = accountNumber;
		this.balance = balance;
		this.disposableAmount = disposableAmount;
	}

	/**
	 * Constructor
	 * 
	 * @param accountName
	 *            navn på kontoen (frivillig alias)
	 * @param bankAccountNumber
	 *            kontonummeret for banken
	 * @param accountNumber
	 *            kontonummeret for kunden
	 * @param balance
	 *            beløp
	 * @param showDisposableAmount
	 */
	public AccountJson(String accountName,
	                   BigDecimal bankAccountNumber,
	                   BigDecimal accountNumber,
	                   BigDecimal balance,
	                   BigDecimal disposableAmount,
	                   boolean showDisposableAmount,
	                   boolean allowTransferFrom,
	                   boolean allowTransferTo,
	                   boolean allowPaymentWith) {
		super();
		// showBalance, terminated and violated are not set by this constructor and stay false.
		this.accountName = accountName;
		this.bankAccountNumber = bankAccountNumber;
		this.accountNumber = accountNumber;
		this.balance = balance;
		this.disposableAmount = disposableAmount;
		this.showDisposableAmount = showDisposableAmount;
		this.allowTransferFrom = allowTransferFrom;
		this.allowTransferTo = allowTransferTo;
		this.allowPaymentWith = allowPaymentWith;
	}

	/**
	 * Constructor
	 *
	 * @param accountName
	 *            navn på kontoen (frivillig alias)
	 * @param bankAccountNumber
	 *            kontonummeret for banken
	 * @param accountNumber
	 *            kontonummeret for kunden
	 * @param balance
	 *            beløp
	 * @param showDisposableAmount
	 * @param showBalance
	 * @param allowTransferFrom
	 * @param allowTransferTo
	 * @param allowPaymentWith
	 */
	public AccountJson(String accountName,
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
		// The five booleans after disposableAmount are positional, and a swap still compiles. The
		// order is showDisposableAmount, showBalance, then the three allow flags.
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

	/**
	 * Full constructor.
	 *
	 * @param accountName navn på kontoen (alias)
	 * @param accountType
	 * @param bankAccountNumber kontonummeret for banken
	 * @param accountNumber kontonummeret for kunden
	 * @param balance beløp
	 * @param disposableAmount
	 * @param showDisposableAmount
	 * @param showBalance
	 * @param allowTransferFrom
	 * @param allowTransferTo
	 * @param allowPaymentWith
	 * @param terminated
	 * @param violated
	 */
	public AccountJson (String accountName,
	                    String accountType,
	                    BigDecimal bankAccountNumber,
	                    BigDecimal accountNumber,
	                    BigDecimal balance,
	                    BigDecimal disposableAmount,
	                    boolean showDisposableAmount,
	                    boolean showBalance,
	                    boolean allowTransferFrom,
	                    boolean allowTransferTo,
	                    boolean allowPaymentWith,
	                    boolean terminated,
	                    boolean violated) {
		super();
		// Parameter order is accountName, accountType, bankAccountNumber, accountNumber, the two
		// amounts, then seven booleans ending with terminated and violated. The assignment order
		// below differs, which does not matter.
		this.accountName = accountName;
		this.accountType = accountType;
		this.balance = balance;
		this.accountNumber = accountNumber;
		this.disposableAmount = disposableAmount;
		this.bankAccountNumber = bankAccountNumber;
		this.violated = violated;
		this.terminated = terminated;
		this.showBalance = showBalance;
		this.allowTransferTo = allowTransferTo;
		this.allowPaymentWith = allowPaymentWith;
		this.allowTransferFrom = allowTransferFrom;
		this.showDisposableAmount = showDisposableAmount;
	}

	/**
	 * @return navn på kontoen (alias)
	 */
	public String getAccountName() {
		return this.accountName;
	}

	/**
	 * @return kontonummeret for banken
	 */
	public BigDecimal getBankAccountNumber() {
		return this.bankAccountNumber;
	}

	/**
	 * @return kontonummeret for kunden
	 */
	public BigDecimal getAccountNumber() {
		return this.accountNumber;
	}

	/**
	 * @return saldoen med to desimaler
	 */
	public String getBalance() {
		// balance must not be null. Rounds half up to two decimals and returns plain digits:
		// 10.005 gives "10.01", 7 gives "7.00" and -2.345 gives "-2.35".
		return this.balance.setScale(DECIMAL_POINTS, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * @return disponibelt beløp med to desimaler
	 */
	public String getDisposableAmount() {
		// Same rounding as getBalance. disposableAmount must not be null.
		return this.disposableAmount.setScale(DECIMAL_POINTS, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * @return hvis kontoen kan brukes til betaling
	 */
	public boolean isAllowPaymentWith() {
		return this.allowPaymentWith;
	}

	/**
	 * @return hvis denne kontoen tillater overføringer (penger ut)
	 */
	public boolean isAllowTransferFrom() {
		return this.allowTransferFrom;
	}

	/**
	 * @return hvis denne kontoen tillater overføringer (penger inn)
	 */
	public boolean isAllowTransferTo() {
		return this.allowTransferTo;
	}

	/**
	 * @return hvis kontoen skal vise disponibelt beløp til kunden
	 */
	public boolean isShowDisposableAmount() {
		return this.showDisposableAmount;
	}

	/**
	 * @return kontotypen
	 */
	public String getAccountType() {
		return this.accountType;
	}

	/**
	 * @return hvis saldoen skal vises
	 */
	public boolean getShowBalance() {
		// Uses a get prefix, unlike the other boolean accessors.
		return this.showBalance;
	}

	/**
	 * @return hvis kontoen er avsluttet
	 */
	public boolean isTerminated() {
		return this.terminated;
	}

	/**
	 * @return hvis kontoen er markert som violated
	 */
	public boolean isViolated() {
		return this.violated;
	}
}
