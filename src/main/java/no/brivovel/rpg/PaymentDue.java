/*
 * Holds one due payment as plain values; every field is set once in the constructor and only read
 * afterwards, since the class has no setters.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

/**
 * PaymentDue is result object from getPaymentsDue(...)
 */
public class PaymentDue
{
  private String type;
  private String date;
  private String name;
  private String batch;
  /**
   * Kept as raw text; unlike PaymentDueResult, no mapping to an enum is done here.
   */
  private String status;
  private BigDecimal ammount;
  private String frequency;
  private String lineNumber;
  private String accountName;
  private String batchNumber;
  /**
   * Like the amount, this keeps whatever scale the caller passed, since no conversion is done.
   */
  private BigDecimal senderAccount;
  private String transferNumber;

  /**
   * Arguments are stored exactly as given, with no trimming, null checks or conversion. The
   * parameter order differs from the field order, so callers must follow this signature.
   */
  public PaymentDue(BigDecimal senderAccount,
                    String accountName,
                    String type,
                    String date,
                    String name,
                    String status,
                    BigDecimal ammount,
                    String batch,
                    String batchNumber,
                    String lineNumber,
                    String transferNumber,
                    String frequency)
  {
    this.type = type;
    this.date = date;
    this.name = name;
    this.batch = batch;
    this.status = status;
    this.ammount = ammount;
    this.frequency = frequency;
    this.lineNumber = lineNumber;
    this.accountName = accountName;
    this.batchNumber = batchNumber;
    this.senderAccount = senderAccount;
    this.transferNumber = transferNumber;
  }


  public BigDecimal getSenderAccount()
  {
    return senderAccount;
  }

  public String getTransferNumber()
  {
    return transferNumber;
  }
  public String getBatch()
  {
    return batch;
  }


  public String getBatchNumber()
  {
    return batchNumber;
  }


  public String getLineNumber()
  {
    return lineNumber;
  }


  public String getType()
  {
    return type;
  }


  public String getDate()
  {
    return date;
  }


  public String getName()
  {
    return name;
  }


  public String getFrequency()
  {
    return frequency;
  }


  public BigDecimal getAmount()
  {
    return ammount;
  }


  public String getStatus()
  {
    return status;
  }


  public String getAccountName()
  {
    return accountName;
  }
}
