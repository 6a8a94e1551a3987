/*
 * Transaction list results, including END_OF_FILE and WRONG_FUNCTION_CODE besides NO_TRANSACTIONS.
 */
package no.brivovel.mobilbank.enums;

public enum TransactionsStatus {
	NO_TRANSACTIONS, WRONG_FUNCTION_CODE, END_OF_FILE, OK
}
