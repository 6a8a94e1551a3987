/*
 * Payment-due lookup results, with FILE_LOCKED kept apart from the generic ERROR.
 */
package no.brivovel.mobilbank.enums;

public enum PaymentDueStatus {
    OK, MISSING_PAYMENT, FILE_LOCKED, ERROR;
}
