/*
 * Returns the result of a login as a status with a device id, a session id and a last-login
 * string. All four are stored exactly as given to the four-argument constructor.
 */
package no.brivovel.mobilbank.json;

import no.brivovel.mobilbank.enums.LoginStatus;

public class LoginResponseJson extends BaseJson {
	private String deviceId;
	private LoginStatus status;
	private String sessionId;
	private String lastLogin;

	/**
	 * Leaves all four fields null; only the four-argument constructor sets them.
	 */
	public LoginResponseJson() {
		super();
	}

	/**
	 * short constructor
	 * 
	 * @param deviceId
	 * @param status
	 * @param sessionId
	 * @param lastLogin
	 */
	public LoginResponseJson(String deviceId,
							 LoginStatus status,
	                         String sessionId,
	                         String lastLogin) {
		super();
		this.deviceId = deviceId;
		this.status = status;
		this.sessionId = sessionId;
		this.lastLogin = lastLogin;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public LoginStatus getStatus() {
		return this.status;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getLastLogin() {
		return this.lastLogin;
	}
}
