/*
 * Result codes for an applicant check: OK, several MISSING_ codes, or ERROR.
 */
package no.brivovel.mobilbank.enums;

public enum ApplicantStatus {
	OK, MISSING_NAME, MISSING_MOBILE, MISSING_EMAIL, MISSING_CC_URL, MISSING_LOAN_URL, MISSING_BORROW_URL, ERROR
}
