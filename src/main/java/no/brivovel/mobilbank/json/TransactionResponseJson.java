/*
 * Describes one transaction for a response, together with the session id. It carries the status,
 * sender and receiver accounts and names, receiver customer number, amount and date. The
 * eleven-argument constructor fixes every field except sessionId, which setSessionId can replace
 * afterwards, so the same object can be re-tagged with another session without being rebuilt.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.TransactionStatus;

public class TransactionResponseJson extends BaseJson {
    private String name,date,sessionId,receiverName,senderAccountName,receiverAccountName;
    private TransactionStatus status;
    /**
     * Of the four BigDecimal values, the amount keeps exact decimal digits, while the account and
     * customer numbers are held as numbers without leading zeros.
     */
    private BigDecimal amount,senderAccount,receiverAccount,receiverCustomerNumber;
    
    public TransactionResponseJson() {
        super();
    }
    
    /**
     * Parameters follow neither the field order nor a sender-then-receiver grouping:
     * receiverAccountName comes fifth, before date and amount, and senderAccountName comes last.
     * Each argument must be passed in its exact position.
     */
    public TransactionResponseJson(String sessionId,TransactionStatus status,String name,BigDecimal senderAccount,String receiverAccountName,String date,BigDecimal amount,BigDecimal receiverCustomerNumber,String receiverName,BigDecimal receiverAccount,String senderAccountName) {
        this.name = name;
        this.date = date;
        this.status = status;
        this.amount = amount;
        this.sessionId = sessionId;
        this.receiverName = receiverName;
        this.senderAccount = senderAccount;
        this.receiverAccount = receiverAccount;
        this.senderAccountName = senderAccountName;
        this.receiverAccountName = receiverAccountName;
        this.receiverCustomerNumber = receiverCustomerNumber;
    }
    
    public TransactionStatus getStatus() {
        return status;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    /**
     * Overwrites the session id given to the constructor without any check, so passing null clears
     * it.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public String getDate() {
        return date;
    }
    
    public String getName() {
        return name;
    }
    
    public BigDecimal getSenderAccount() {
        return senderAccount;
    }
    
    public BigDecimal getReceiverAccount() {
        return receiverAccount;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    public String getReceiverAccountName() {
        return receiverAccountName;
    }
    
    public BigDecimal getReceiverCustomerNumber() {
        return receiverCustomerNumber;
    }
    
    public String getReceiverName() {
        return receiverName;
    }
    
    public String getSenderAccountName() {
        return senderAccountName;
    }
}
