/*
 * Holds one bank account as the server reports it: two BigDecimal numbers, a type code, a name,
 * the balance and disposable amount, and flags for display, transfers, payments and status.
 * AccountOperations builds each instance through the setters, and screens read it through the
 * getters, whose ...AsString variants format values through Utility. equals and hashCode both use
 * the pair of bank account number and account number as identity.
 */
package no.fp.prod.mobilbank;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.math.BigDecimal;

public class Account implements Serializable {

    /**
     * isLoan compares accountType with this exact, case-sensitive code.
     */
    private static final String ACCOUNT_STRING_TYPE_LOAN = "L";
    /**
     * getBankAccountNumberAsString shows this number when it is positive and otherwise falls back
     * to accountNumber; equals and hashCode use both numbers.
     */
    private BigDecimal bankAccountNumber;
    private BigDecimal accountNumber;
    private String accountType;
    private String accountName;
    private BigDecimal balance;
    private BigDecimal disposableAmount;

    private boolean showBalance;
    private boolean showDisposableAmount;
    private boolean allowTransferFrom;
    private boolean allowTransferTo;
    private boolean allowPaymentWith;
    private boolean violated;
    private boolean terminated;

    /**
     * The setters are protected, so they can be called only from this package (AccountOperations)
     * or from subclasses.
     */
    protected void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    protected void setBankAccountNumber(BigDecimal bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    protected void setAccountNumber(BigDecimal accountNumber) {
        this.accountNumber = accountNumber;
    }

    protected void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    protected void setDisposableAmount(BigDecimal disposableAmount) {
        this.disposableAmount = disposableAmount;
    }

    public String getAccountName() {
        // Names under 45 characters are returned unchanged. Longer names are cut to 41 characters
        // plus "...", so a 50-character name becomes 44 characters. A null name throws
        // NullPointerException.
        return accountName.length() < 45 ? accountName : accountName.substring(0, 41) + "" + "...";
    }

    public String getBankAccountNumberAsString() {
        // A zero or negative bank account number falls back to accountNumber. Both values pass
        // through doubleValue before formatting, and a null field throws.
        if (bankAccountNumber.doubleValue() > 0) {
            return Utility.displayAccountNumber(bankAccountNumber.doubleValue());
        } else {
            return Utility.displayAccountNumber(accountNumber.doubleValue());
        }
    }

    public BigDecimal getBankAccountNumber() {
        return bankAccountNumber;
    }

    public BigDecimal getAccountNumber() {
        return accountNumber;
    }

    @SuppressLint("DefaultLocale")
    public String getBalanceAsString() {
        // The BigDecimal is converted to double before formatting, so digits beyond double
        // precision can be lost.
        return Utility.displayNumbersAsString(balance.doubleValue());
    }

    public BigDecimal getBalance() {
        return balance;
    }

    @SuppressLint("DefaultLocale")
    public String getDisposableAmountAsString() {
        return Utility.displayNumbersAsString(disposableAmount.doubleValue());
    }

    public BigDecimal getDisposableAmount() {
        return disposableAmount;
    }

    public boolean getShowBalance() {
        return this.showBalance;
    }

    public void setShowBalance(boolean showBalance) {
        this.showBalance = showBalance;
    }

    public boolean showDisposableAmount() {
        return showDisposableAmount;
    }

    public void setShowDisposableAmount(boolean showDisposableAmount) {
        this.showDisposableAmount = showDisposableAmount;
    }

    public boolean isAllowTransferFrom() {
        return allowTransferFrom;
    }

    public void setAllowTransferFrom(boolean allowTransferFrom) {
        this.allowTransferFrom = allowTransferFrom;
    }

    public boolean isAllowTransferTo() {
        return allowTransferTo;
    }

    public void setAllowTransferTo(boolean allowTransferTo) {
        this.allowTransferTo = allowTransferTo;
    }

    public boolean isAllowPaymentWith() {
        return allowPaymentWith;
    }

    public void setAllowPaymentWith(boolean allowPaymentWith) {
        this.allowPaymentWith = allowPaymentWith;
    }

    public boolean isLoan() {
        // A null accountType throws NullPointerException here.
        return this.accountType.equals(ACCOUNT_STRING_TYPE_LOAN);
    }

    public boolean isViolated() {
        return violated;
    }

    public void setViolated(boolean violated) {
        this.violated = violated;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    @Override
    public boolean equals(Object that){

        if (this == that) return true;
        if (!(that instanceof Account)) return false;

        Account thatAccount = (Account) that;

        // BigDecimal.equals also compares scale, so numbers 100 and 100.0 do not match. Null
        // number fields throw NullPointerException.
        return bankAccountNumber.equals(thatAccount.getBankAccountNumber())
                && accountNumber.equals(thatAccount.getAccountNumber());

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal accounts get equal hash codes.
        int result = bankAccountNumber.hashCode();
        result = 31 * result + accountNumber.hashCode();
        return result;
    }
}
