/*
 * Outcomes of a second-factor token check: OK or token, device, user conditions.
 */
package no.brivovel.mobilbank.enums;

public enum FactorTwoTokenStatus {
	OK, INCORRECT_TOKEN, UNKNOWN_DEVICE, USER_DISABLED, UPDATE_INFO
}
