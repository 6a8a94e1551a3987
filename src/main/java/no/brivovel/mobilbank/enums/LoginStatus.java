/*
 * Login outcomes: OK, or one of four user, password or token conditions.
 */
package no.brivovel.mobilbank.enums;

public enum LoginStatus {
	OK, UNREGISTERED_USER, INCORRECT_PASSWORD, USER_DISABLED, TOKEN_REQUIRED
}
