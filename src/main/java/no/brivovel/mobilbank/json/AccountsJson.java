package no.brivovel.mobilbank.json;

import java.util.List;

/**
 * Holds the accounts returned for one session.
 */
public class AccountsJson extends BaseJson {
	private String sessionId;
	private List<AccountJson> accounts;

	public AccountsJson() {
		super();
	}

	/**
	 * short constructor
	 * 
	 * @param sessionId
	 * @param accounts
	 */
	public AccountsJson(String sessionId,
	                    List<AccountJson> accounts) {
		super();
		this.sessionId = sessionId;
		// The list is kept by reference, so later changes made by the caller show in getAccounts.
		this.accounts = accounts;
	}

	/**
	 * @return kontoene som kunden har tilgang til
	 */
	public List<AccountJson> getAccounts() {
		return this.accounts;
	}

	/**
	 * @return sessionsId for denne operasjonen
	 */
	public String getSessionId() {
		return this.sessionId;
	}
}
