/*
 * Carries one payment's details as a value set once through the full constructor and read through
 * getters: payer and payee accounts, amount, message, payee and account names, customer id, line
 * number, status, receipt flag and session id. The no-argument constructor leaves every reference
 * field null and receipt false. No method of the class changes a field afterwards.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.PaymentStatus;

public class PaymentJson extends BaseJson {
    private String name,date,payeeName,accountName,customerId,lineNumber,sessionId,paymentMessage;
    private boolean receipt;
    private PaymentStatus status;
    /**
     * Amount and both account numbers are BigDecimal, so amounts keep exact decimal digits: 100.10
     * stays 100.10 with scale 2 rather than becoming a binary approximation.
     */
    private BigDecimal amount,payerAccount,payeeAccount;
    
    public PaymentJson() {
        super();
    }
    
    /**
     * Parameters come in an order unrelated to the field declarations, and the last eight are all
     * Strings in a row, so a caller who swaps date and name still compiles. Callers must match
     * this signature position by position.
     */
    public PaymentJson(PaymentStatus status, boolean receipt, BigDecimal payeeAccount, BigDecimal payerAccount, BigDecimal amount, String sessionId, String paymentMessage, String customerId, String payeeName, String date, String name, String accountName, String lineNumber) {
        this.name = name;
        this.date = date;
        this.status = status;
        this.amount = amount;
        this.receipt = receipt;
        this.payeeName = payeeName;
        this.sessionId = sessionId;
        this.customerId = customerId;
        this.lineNumber = lineNumber;
        this.accountName = accountName;
        this.payerAccount = payerAccount;
        this.payeeAccount = payeeAccount;
        this.paymentMessage = paymentMessage;
    }
    
    public String getAccountName() {
        return accountName;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    public String getCustomerId() {
        return customerId;
    }
    
    public String getDate() {
        return date;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPaymentMessage() {
        return paymentMessage;
    }
    
    public BigDecimal getPayeeAccount() {
        return payeeAccount;
    }
    
    public String getPayeeName() {
        return payeeName;
    }
    
    public BigDecimal getPayerAccount() {
        return payerAccount;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public PaymentStatus getStatus() {
        return status;
    }
    
    public String getLineNumber() {
        return lineNumber;
    }
    
    public boolean getReceipt() {
        return receipt;
    }   
}
