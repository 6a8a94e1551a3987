/*
 * Serializable carrier for loan form data: session id, email, name, fnr, mobile, the hasCreditCard
 * and hasLoan flags, an ApplicantStatus, and loan, refinance and credit card URLs. It has no logic
 * of its own. Every field starts as null or false, and each setter stores its value unchanged.
 */
package no.fp.prod.mobilbank;

import java.io.Serializable;
import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.ApplicantStatus;

public class LoanFormData implements Serializable {

	private String sessionId;
	private String refinanceUrl;
	private boolean hasCreditCard;
	private boolean hasLoan;
	private String loanUrl;
	private String email;
	private String name;
	/**
	 * Held as BigDecimal, so a value parsed from text such as "0123" keeps no leading zero.
	 */
	private BigDecimal fnr;
	private BigDecimal mobile;
	private String creditCardUrl;
	/**
	 * Serialization succeeds only if ApplicantStatus is itself serializable; the String, boolean
	 * and BigDecimal fields already are.
	 */
	private ApplicantStatus status;

	public String getCreditCardUrl() {
		return creditCardUrl;
	}

	public void setCreditCardUrl(String creditCardUrl) {
		this.creditCardUrl = creditCardUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRefinanceUrl() {
		return refinanceUrl;
	}

	public void setRefinanceUrl(String refinanceUrl) {
		this.refinanceUrl = refinanceUrl;
	}

	public String getLoanUrl() {
		return loanUrl;
	}

	public void setLoanUrl(String loanUrl) {
		this.loanUrl = loanUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getFnr() {
		return fnr;
	}

	public void setFnr(BigDecimal fnr) {
		this.fnr = fnr;
	}

	public BigDecimal getMobile() {
		return mobile;
	}

	public void setMobile(BigDecimal mobile) {
		this.mobile = mobile;
	}

	/**
	 * These boolean getters lack the "is" prefix, so JavaBean-style introspection will not report
	 * hasCreditCard or hasLoan as properties.
	 */
	public boolean hasCreditCard() {
		return hasCreditCard;
	}

	public void setHasCreditCard(boolean hasCreditCard) {
		this.hasCreditCard = hasCreditCard;
	}

	public boolean hasLoan() {
		return hasLoan;
	}

	public void setHasLoan(boolean hasLoan) {
		this.hasLoan = hasLoan;
	}

	public ApplicantStatus getStatus() {
		return status;
	}

	public void setStatus(ApplicantStatus status) {
		this.status = status;
	}
}
