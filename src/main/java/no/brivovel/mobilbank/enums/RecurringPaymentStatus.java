/*
 * Recurring payment results: OK, MISSING_FOPD, or a generic ERROR as fallback.
 */
package no.brivovel.mobilbank.enums;

public enum RecurringPaymentStatus {
	OK, MISSING_FOPD, ERROR
}
