/*
 * Pairs a session id with an ApplicationStatus decoded from a two-character code.
 */
package no.brivovel.rpg;

import no.brivovel.mobilbank.enums.ApplicationStatus;

public class ApplicationResult {

	private String sessionId;

	private ApplicationStatus status;

	/**
	 * sessionId is stored as given, with no null check.
	 */
	public ApplicationResult(String sessionId, String status) {
		this.sessionId = sessionId;

		// Two blanks give OK, and codes 40, 60, 61, 77, 90 and 99 all give ERROR. Any other code
		// leaves status null, and a null code throws NullPointerException.
		if (status.equals("  ")) {
			this.status = ApplicationStatus.OK;
		} else if (status.equals("40")) {
			this.status = ApplicationStatus.ERROR;
		} else if (status.equals("60")) {
			this.status = ApplicationStatus.ERROR;
		} else if (status.equals("61")) {
			this.status = ApplicationStatus.ERROR;
		} else if (status.equals("77")) {
			this.status = ApplicationStatus.ERROR;
		} else if (status.equals("90")) {
			this.status = ApplicationStatus.ERROR;
		} else if (status.equals("99")) {
			this.status = ApplicationStatus.ERROR;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public ApplicationStatus getStatus() {
		return status;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(ApplicationStatus status) {
		this.status = status;
	}
}
