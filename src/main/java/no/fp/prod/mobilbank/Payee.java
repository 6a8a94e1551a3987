/*
 * Holds a payee's display name and account number, the number as a BigDecimal; PaymentOperations
 * builds its payee list from these.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

public class Payee {

  private String name;
  private BigDecimal accountNumber;

  public Payee(String name, BigDecimal accountNumber) {
    this.name = name;
    this.accountNumber = accountNumber;
  }

  public Payee() {}
  
  public BigDecimal getAccountNumber() {
    return accountNumber;
  }

  public String getName() {
    return name;
  }

  public void setAccountNumber(BigDecimal accountNumber) {
    this.accountNumber = accountNumber;
  }

  public void setName(String name) {
    this.name = name;
  }
}
