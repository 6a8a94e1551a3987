/*
 * Pairs a session id with an application status as a response body; both are set only through the
 * two-argument constructor and have no setters.
 */
package no.brivovel.mobilbank.json;

import no.brivovel.mobilbank.enums.ApplicationStatus;

public class ApplicationResponseJson extends BaseJson {
	private String sessionId;
	private ApplicationStatus status;

	public ApplicationResponseJson() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param sessionId Returneres til bruker
	 * @param status
	 */

	public ApplicationResponseJson(String sessionId, ApplicationStatus status) {
		super();
		this.sessionId = sessionId;
		this.status = status;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public ApplicationStatus getStatus() {
		return this.status;
	}
}
