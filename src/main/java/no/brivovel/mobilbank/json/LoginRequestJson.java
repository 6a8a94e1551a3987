/*
 * Carries a login attempt: an fnr number, a device id, a password and a flag for whether the
 * password is checked. All four are stored as passed, with no defaults or trimming.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

/**
 * Request for å logge inn.
 */
public class LoginRequestJson extends BaseJson {
	private BigDecimal fnr;
	private String deviceId;
	private String password;
	/**
	 * A primitive, so an object built with the no-argument constructor reports false.
	 */
	private boolean checkPassword;

	public LoginRequestJson() {
		super();
	}

	/**
	 * short constructor
	 * 
	 * @param fnr
	 * @param deviceId
	 * @param password
	 * @param checkPassword
	 */
	public LoginRequestJson(BigDecimal fnr,
	                        String deviceId,
	                        String password,
	                        boolean checkPassword) {
		super();
		this.fnr = fnr;
		this.deviceId = deviceId;
		this.password = password;
		this.checkPassword = checkPassword;
	}

	public boolean isCheckPassword() {
		return this.checkPassword;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public BigDecimal getFnr() {
		return this.fnr;
	}

	public String getPassword() {
		return this.password;
	}
}
