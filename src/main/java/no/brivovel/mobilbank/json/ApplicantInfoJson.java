/*
 * Carries an applicant's contact details, product flags, product links and status, together with a
 * session id. The full constructor replaces each null string with an empty string and each null
 * number with zero, then trims the strings. Every field except sessionId and status is therefore
 * non-null after that constructor. The no-argument constructor leaves every field null or false.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.ApplicantStatus;

public class ApplicantInfoJson extends BaseJson {
	private String creditCardUrl;
	private boolean hasCreditCard;
	private String sessionId;
	private String refinanceUrl;
	private boolean hasLoan;
	private String loanUrl;
	private ApplicantStatus status;
	private BigDecimal mobile;
	private String email;
	private String name;
	private BigDecimal fnr;

	public ApplicantInfoJson() {
	}

	public ApplicantInfoJson(String sessionId,
	                         String creditCardUrl,
	                         String refinanceUrl,
	                         String loanUrl,
	                         String email,
	                         String name,
	                         BigDecimal fnr,
	                         BigDecimal mobile,
	                         boolean hasCreditCard,
	                         boolean hasLoan,
	                         ApplicantStatus status) {
		super();
		// Nulls are swapped for defaults before trimming because calling trim on null would throw
		// a NullPointerException; for example a null email becomes "" and "  abc  " becomes "abc".
		String creditCardUrlValue = creditCardUrl == null ? "" : creditCardUrl;
		String refinanceUrlValue = refinanceUrl == null ? "" : refinanceUrl;
		String loanUrlValue = loanUrl == null ? "" : loanUrl;
		// A missing mobile or fnr becomes BigDecimal.ZERO rather than null, so a zero here cannot
		// be told apart from an absent value.
		BigDecimal mobileValue = mobile == null ? BigDecimal.ZERO : mobile;
		String emailValue = email == null ? "" : email;
		String nameValue = name == null ? "" : name;
		BigDecimal fnrValue = fnr == null ? BigDecimal.ZERO : fnr;
		this.creditCardUrl = creditCardUrlValue.trim();
		this.hasCreditCard = hasCreditCard;
		// sessionId and status are stored as passed without defaults, so these two may still be
		// null.
		this.sessionId = sessionId;
		this.refinanceUrl = refinanceUrlValue.trim();
		this.hasLoan = hasLoan;
		this.loanUrl = loanUrlValue.trim();
		this.status = status;
		this.mobile = mobileValue;
		this.email = emailValue.trim();
		this.name = nameValue.trim();
		this.fnr = fnrValue;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public ApplicantStatus getStatus() {
		return this.status;
	}

	public String getRefinanceUrl() {
		return this.refinanceUrl;
	}

	public String getCreditCardUrl() {
		return this.creditCardUrl;
	}

	public String getEmail() {
		return this.email;
	}

	public BigDecimal getFnr() {
		return this.fnr;
	}

	public boolean isHasCreditCard() {
		return this.hasCreditCard;
	}

	public boolean isHasLoan() {
		return this.hasLoan;
	}

	public String getLoanUrl() {
		return this.loanUrl;
	}

	public BigDecimal getMobile() {
		return this.mobile;
	}

	public String getName() {
		return this.name;
	}
}
