package no.brivovel.mobilbank.json;

import java.util.List;

/**
 * En liste med betalingsmottakere.
 */
public class PayeesJson extends BaseJson {
	private List<PayeeJson> payees;
	private String sessionId;

	public PayeesJson() {
		super();
	}
	/**
	 * short constructor.
	 *
	 * @param sessionId
	 * @param payees betalingsmottakerne
	 */
	public PayeesJson(String sessionId, List<PayeeJson> payees) {
		super();
		// The list is kept by reference, not copied. sessionId is the first parameter and payees
		// the second.
		this.payees = payees;
		this.sessionId = sessionId;
	}

	/**
	 * @return the payees
	 */
	public List<PayeeJson> getPayees() {
		return this.payees;
	}

	/**
	 * @return the sessionId for this request
	 */
	public String getSessionId() {
		return this.sessionId;
	}
}
