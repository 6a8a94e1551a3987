/*
 * Single transaction lookup results: OK, MISSING_TRANSACTION, or a generic ERROR.
 */
package no.brivovel.mobilbank.enums;

public enum TransactionStatus {
	OK, MISSING_TRANSACTION, ERROR
}
