/*
 * Bundles one account with its list of transactions and the session id. getTransactions returns
 * the very list passed to the constructor, not a copy, so edits the caller later makes to that
 * list show through.
 */
package no.brivovel.mobilbank.json;

import java.util.List;

public class TransactionsJson extends BaseJson {
    private String sessionId;
    private AccountJson account;
    private List<TransactionJson> transactions;
    
    public TransactionsJson() { super(); }
    
    public TransactionsJson(String sessionId,AccountJson account,List<TransactionJson> transactions) {
        this.account = account;
        this.sessionId = sessionId;
        this.transactions = transactions;
    }
    
    public List<TransactionJson> getTransactions() {
        return transactions;
    }
    
    public String getSessionId() {
        return sessionId;
    }

    public AccountJson getAccount() {
        return account;
    }
}
