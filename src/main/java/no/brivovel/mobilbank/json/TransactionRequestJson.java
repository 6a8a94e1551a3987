/*
 * Names one transaction by fnr, account and transaction number, all fixed at construction. It
 * matches RecurringPaymentRequestJson field for field, with transactionNumber in place of
 * paymentNumber, and keeps that number as a String so its text is unchanged.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

public class TransactionRequestJson extends BaseJson {
    private String transactionNumber;
    private BigDecimal fnr,account;
    
    public TransactionRequestJson() {
        super();
    }
    
    public TransactionRequestJson(BigDecimal fnr,BigDecimal account,String transactionNumber) {
        this.fnr = fnr;
        this.account = account;
        this.transactionNumber = transactionNumber;
    }
    
    public BigDecimal getFnr() {
        return fnr;
    }
    
    public String getTransactionNumber() {
        return transactionNumber;
    }
    
    public BigDecimal getAccount() {
        return account;
    }
}
