/*
 * Pairs an account with its transaction list; the constructor and setTransactions store the list
 * reference they get without copying it, so changes made through that list show in
 * getTransactions.
 */
package no.fp.prod.mobilbank;

import java.util.List;

/**
 * The account and its transactions from one transactions response.
 */
public class TransactionsResult {

	private List<Transaction> transactions;
	private Account account;

	public TransactionsResult(List<Transaction> transactions, Account account) {
		this.transactions = transactions;
		this.account = account;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
