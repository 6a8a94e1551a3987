/*
 * Holds a single token string as a request body, set through the one-argument constructor and read
 * back by getToken.
 */
package no.brivovel.mobilbank.json;

public class FactorTwoTokenRequestJson extends BaseJson {
	private String token;

	public FactorTwoTokenRequestJson() {
		super();
	}

	/**
	 * Short constructor.
	 */
	public FactorTwoTokenRequestJson(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}
}
