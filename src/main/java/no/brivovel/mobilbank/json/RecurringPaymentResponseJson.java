/*
 * Reports a recurring payment back to the caller, tagged with the session id. It carries the
 * status, sender account and its name, receiver name and account number, amount, customer id,
 * message and frequency. These fields are set once by the eleven-argument constructor and are only
 * read afterwards through getters.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.RecurringPaymentStatus;

public class RecurringPaymentResponseJson extends BaseJson {
    private String date,name,sessionId,customerId,paymentMessage,frequency,receiverName,senderAccountName;
    private RecurringPaymentStatus status;
    /**
     * Amount and both account numbers are BigDecimal. The amount keeps exact decimal digits, while
     * the account numbers, held as numbers, carry no leading zeros.
     */
    private BigDecimal amount,senderAccount,receiverAccountNumber;
    
    public RecurringPaymentResponseJson() {
        super();
    }
    
    /**
     * The seven String parameters are spread between the other types in an order unlike the
     * fields; for example, receiverName sits between amount and receiverAccountNumber. Swapping
     * customerId and paymentMessage would still compile, so callers must keep every position
     * exactly.
     */
    public RecurringPaymentResponseJson(String sessionId,RecurringPaymentStatus status,String name,BigDecimal senderAccount,String senderAccountName,BigDecimal amount,String receiverName,BigDecimal receiverAccountNumber,String customerId,String paymentMessage,String frequency) {
        this.name = name;
        this.status = status;
        this.amount = amount;
        this.frequency = frequency;
        this.sessionId = sessionId;
        this.customerId = customerId;
        this.receiverName = receiverName;
        this.senderAccount = senderAccount;
        this.paymentMessage = paymentMessage;
        this.senderAccountName = senderAccountName;
        this.receiverAccountNumber = receiverAccountNumber;
    }
    
    public RecurringPaymentStatus getStatus() {
        return status;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public String getPaymentMessage() {
        return paymentMessage;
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
    
    public BigDecimal getReceiverAccountNumber() {
        return receiverAccountNumber;
    }
    
    public String getCustomerId() {
        return customerId;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    /**
     * Frequency is free text rather than an enum, so this class enforces no set of allowed values.
     */
    public String getFrequency() {
        return frequency;
    }
    
    public String getReceiverName() {
        return receiverName;
    }
    
    public String getSenderAccountName() {
        return senderAccountName;
    }
}
