/*
 * Holds one payee as a display name and an account number. PayeesRpgWrapper creates one for each
 * returned row that has a non-blank name and an account number above zero.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

/**
 * A payee which the user can transfer money to.
 */
public class Payee
{
  private String name;
  private BigDecimal accountNumber;

  public BigDecimal getAccountNumber()
  {
    return accountNumber;
  }


  public String getName()
  {
    return name;
  }


  public void setAccountNumber(BigDecimal accountNumber)
  {
    this.accountNumber = accountNumber;
  }


  public void setName(String name)
  {
    this.name = name;
  }

  public Payee(String name, BigDecimal accountNumber)
  {
    this.name = name;
    this.accountNumber = accountNumber;
  }
}
