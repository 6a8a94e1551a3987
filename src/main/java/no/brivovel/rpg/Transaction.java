/*
 * Holds one transaction as a plain value: the constructor sets date, text and amount, and with no
 * setters they stay as given for the life of the object.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

/**
 * A transaction on an account, as MNS225RM returns it.
 */
public class Transaction
{
  private String date;
  private String description;
  private BigDecimal amount;

  public Transaction(String date, String description, BigDecimal amount)
  {
    this.date = date;
    this.description = description;
    this.amount = amount;
  }


  public String getDate()
  {
    return date;
  }


  public String getDescription()
  {
    return description;
  }


  public BigDecimal getAmount()
  {
    return amount;
  }
}
