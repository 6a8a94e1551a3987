/*
 * Holds an applicant's contact data, product URLs, whether they have a credit card or loan, and a
 * status decoded from a two-character code. The constructor replaces null inputs with empty
 * strings or zero and trims the text fields. The setters store values as given.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.ApplicantStatus;

public class ApplicantInfo {

	private String creditCardUrl;
	private boolean hasCreditCard;
	private String sessionId;
	private String refinanceUrl;
	private boolean hasLoan;
	private String loanUrl;
	private BigDecimal mobile;
	private String email;
	private String name;
	private BigDecimal fnr;

	/**
	 * Null after construction when the code matched no branch; it can be replaced through
	 * setStatus.
	 */
	private ApplicantStatus status;

	/**
	 * Only sessionId, hasCreditCard and hasLoan get no null default. Each flag becomes true only
	 * for exactly "J", so null, "N" or a lowercase "j" give false.
	 */
	public ApplicantInfo(String sessionId, String creditCardUrl, String refinanceUrl, String loanUrl, String email, String name, BigDecimal fnr, BigDecimal mobile,
			String hasCreditCard, String hasLoan, String status) {

		if (creditCardUrl == null) {
			creditCardUrl = "";
		}
		if (refinanceUrl == null) {
			refinanceUrl = "";
		}
		if (loanUrl == null) {
			loanUrl = "";
		}
		if (mobile == null) {
			mobile = BigDecimal.ZERO;
		}
		if (status == null) {
			status = "";
		}
		if (email == null) {
			email = "";
		}
		if (name == null) {
			name = "";
		}
		if (fnr == null) {
			fnr = BigDecimal.ZERO;
		}

		// Trimming comes after the defaulting, so none of these text fields ends up null, and a
		// padded value such as "abc  " is stored as "abc".
		this.creditCardUrl = creditCardUrl.trim();
		this.hasCreditCard = hasCreditCard != null && hasCreditCard.equals("J") ? true : false;
		this.sessionId = sessionId;
		this.refinanceUrl = refinanceUrl.trim();
		this.hasLoan = hasLoan != null && hasLoan.equals("J") ? true : false;
		this.loanUrl = loanUrl.trim();
		this.mobile = mobile;
		this.email = email.trim();
		this.name = name.trim();
		this.fnr = fnr;

		// Two blanks mean OK, and codes 40, 50, 60, 70, 80, 90 and 99 map to their own statuses.
		// Any other code, including the empty string a null input becomes, leaves status null.
		if (status.equals("  ")) {
			this.status = ApplicantStatus.OK;
		} else if (status.equals("40")) {
			this.status = ApplicantStatus.MISSING_NAME;
		} else if (status.equals("50")) {
			this.status = ApplicantStatus.MISSING_MOBILE;
		} else if (status.equals("60")) {
			this.status = ApplicantStatus.MISSING_EMAIL;
		} else if (status.equals("70")) {
			this.status = ApplicantStatus.MISSING_CC_URL;
		} else if (status.equals("80")) {
			this.status = ApplicantStatus.MISSING_LOAN_URL;
		} else if (status.equals("90")) {
			this.status = ApplicantStatus.MISSING_BORROW_URL;
		} else if (status.equals("99")) {
			this.status = ApplicantStatus.ERROR;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public ApplicantStatus getStatus() {
		return status;
	}

	/**
	 * The setters skip the null defaulting and trimming that the constructor does.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(ApplicantStatus status) {
		this.status = status;
	}

	public String getRefinanceUrl() {
		return refinanceUrl;
	}

	public String getCreditCardUrl() {
		return creditCardUrl;
	}

	public String getEmail() {
		return email;
	}

	public BigDecimal getFnr() {
		return fnr;
	}

	public boolean hasCreditCard() {
		return hasCreditCard;
	}

	public boolean hasLoan() {
		return hasLoan;
	}

	public String getLoanUrl() {
		return loanUrl;
	}

	public BigDecimal getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public void setRefinanceUrl(String refinanceUrl) {
		this.refinanceUrl = refinanceUrl;
	}

	public void setCreditCardUrl(String creditCardUrl) {
		this.creditCardUrl = creditCardUrl;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFnr(BigDecimal fnr) {
		this.fnr = fnr;
	}

	public void setHasCreditCard(boolean hasCreditCard) {
		this.hasCreditCard = hasCreditCard;
	}

	public void setHasLoan(boolean hasLoan) {
		this.hasLoan = hasLoan;
	}

	public void setLoanUrl(String loanUrl) {
		this.loanUrl = loanUrl;
	}

	public void setMobile(BigDecimal mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}
}
