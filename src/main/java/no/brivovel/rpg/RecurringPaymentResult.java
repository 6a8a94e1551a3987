package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.RecurringPaymentStatus;

/**
 * Holds one recurring payment and its status. There are no setters, so fields are set only in the
 * constructor.
 */
public class RecurringPaymentResult {

    private String name;
    private BigDecimal ammount;
    private String frequency;
    private String customerId;
    private String receiverName;
    private BigDecimal senderAccount;
    private String paymentMessage;
    private String senderAccountName;
    private BigDecimal receiverAccountNumber;
    private RecurringPaymentStatus status;

    /**
     * Constructor
     * @param name
     * @param ammount
     * @param frequency
     * @param customerId
     * @param receiverName
     * @param senderAccount
     * @param paymentMessage
     * @param senderAccountName
     * @param receiverAccountNumber
     * @param statusCode
     * @throws Exception
     */
    public RecurringPaymentResult(String name, BigDecimal senderAccount, String senderAccountName, BigDecimal ammount, String receiverName,
            BigDecimal receiverAccountNumber, String customerId, String paymentMessage, String frequency,
            String statusCode ) throws Exception {

        // Arguments are positional. senderAccount, ammount and receiverAccountNumber are all
        // BigDecimal, so swapping two of them still compiles. The parameter order differs from
        // both the field order and the @param list. Values are stored as given, without trimming.
        this.name = name;
        this.ammount = ammount;
        this.frequency = frequency;
        this.customerId = customerId;
        this.receiverName = receiverName;
        this.senderAccount = senderAccount;
        this.paymentMessage = paymentMessage;
        this.senderAccountName = senderAccountName;
        this.receiverAccountNumber = receiverAccountNumber;

        // statusCode must not be null. Here "00" means OK, unlike Profile where two spaces does.
        // Any other value, including "  ", becomes ERROR.
        if (statusCode.equals("00"))
            status = RecurringPaymentStatus.OK;
        else if (statusCode.equals("01"))
            status = RecurringPaymentStatus.MISSING_FOPD;
        else
            status = RecurringPaymentStatus.ERROR;
    }

    /**
     * Gets the amount
     * @return an amount
     */
    public BigDecimal getAmount() {
        return ammount;
    }

    /**
     * Gets the customer id
     * @return the id
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Gets the value of the frequency field
     * @return the frequency field
     */
    public String getFrequency() {
        return frequency;
    }

    /**
     * Getter for the field paymentMessage
     * @return the paymentMessage field
     */
    public String getPaymentMessage() {
        return paymentMessage;
    }

    /**
     * Getter for the field receiverAccountNumber
     * @return the receiverAccountNumber field
     */
    public BigDecimal getReceiverAccountNumber() {
        return receiverAccountNumber;
    }

    /**
     * Getter for the field receiverName
     * @return the receiverName field
     */
    public String getReceiverName() {
        return receiverName;
    }

    /*
     * Getter for the field senderAccount
     * @return the senderAccount field
     */
    public BigDecimal getSenderAccount() {
        return senderAccount;
    }

    /**
     * Getter for the field status
     * @return the status field
     */
    public RecurringPaymentStatus getStatus() {
        return status;
    }

    /**
     * Getter for the field name
     * @return the name field
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for the field senderAccountName
     * @return the senderAccountName field
     */
    public String getSenderAccountName() {
        return senderAccountName;
    }

}
