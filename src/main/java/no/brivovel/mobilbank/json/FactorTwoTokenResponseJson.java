/*
 * Reports the outcome of a token check as a status, a session id and a last-login string. The
 * three-argument constructor stores them as given, without null defaults, and the getters return
 * them unchanged.
 */
package no.brivovel.mobilbank.json;

import no.brivovel.mobilbank.enums.FactorTwoTokenStatus;

/**
 * Response from factortwotoken.
 */
public class FactorTwoTokenResponseJson extends BaseJson {
	private FactorTwoTokenStatus status;
	private String sessionId;
	/**
	 * Kept as plain text; no date parsing or formatting happens in this class.
	 */
	private String lastLogin;

	public FactorTwoTokenResponseJson() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param status
	 * @param sessionId
	 * @param lastLogin
	 */
	public FactorTwoTokenResponseJson(FactorTwoTokenStatus status,
	                                  String sessionId,
	                                  String lastLogin) {
		super();
		this.status = status;
		this.sessionId = sessionId;
		this.lastLogin = lastLogin;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public FactorTwoTokenStatus getStatus() {
		return this.status;
	}

	public String getLastLogin() {
		return this.lastLogin;
	}
}
