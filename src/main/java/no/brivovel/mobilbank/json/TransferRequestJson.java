/*
 * Requests a transfer of an amount from accountNumberFrom to accountNumberTo on a given date with
 * a description. All five values are fixed at construction and only read afterwards.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

public class TransferRequestJson extends BaseJson {
    private String description,date;
    private BigDecimal amount,accountNumberFrom,accountNumberTo;
    
    public TransferRequestJson() {
        super();
    }
    
    /**
     * The source account comes before the target, and both are BigDecimal, so swapped arguments
     * still compile and reverse the direction. Likewise, date and description are both Strings, so
     * mixing them up goes unnoticed by the compiler.
     */
    public TransferRequestJson(BigDecimal accountNumberFrom,BigDecimal accountNumberTo,BigDecimal amount,String date,String description) {
        this.accountNumberFrom = accountNumberFrom;
        this.accountNumberTo = accountNumberTo;
        this.description = description;
        this.amount = amount;
        this.date = date;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    public String getDate() {
        return date;
    }
    
    public BigDecimal getAccountNumberFrom() {
        return accountNumberFrom;
    }
    
    public String getDescription() {
        return description;
    }
    
    public BigDecimal getAccountNumberTo() {
        return accountNumberTo;
    }
}
