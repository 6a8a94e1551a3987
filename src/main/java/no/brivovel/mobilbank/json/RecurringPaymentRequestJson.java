/*
 * Identifies one recurring payment by fnr, account and payment number, all fixed at construction.
 * fnr and account are BigDecimal, while the payment number is a String, so its text is kept
 * exactly as given, including any leading zeros.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

public class RecurringPaymentRequestJson extends BaseJson {
    private String paymentNumber;
    private BigDecimal fnr,account;
    
    public RecurringPaymentRequestJson() {
        super();
    }
    
    public RecurringPaymentRequestJson(BigDecimal fnr,BigDecimal account,String paymentNumber) {
        this.fnr = fnr;
        this.account = account;
        this.paymentNumber = paymentNumber;
    }
    
    public BigDecimal getFnr() {
        return fnr;
    }
    
    public String getPaymentNumber() {
        return paymentNumber;
    }
    
    public BigDecimal getAccount() {
        return account;
    }
}
