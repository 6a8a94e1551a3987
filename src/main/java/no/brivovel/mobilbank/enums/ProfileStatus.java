/*
 * Profile results: per-field validation codes alongside generic, file and program errors.
 */
package no.brivovel.mobilbank.enums;

public enum ProfileStatus {
	OK, FNR_ERROR, ADDRESS_ERROR, INVALID_EMAIL, INVALID_PHONE_NUMBER, EF_ERROR, FILE_ERROR, PROGRAM_ERROR, EDIT_DISALLOWED, UNKNOWN_STATUS, ERROR
}
