package no.brivovel.mobilbank.enums;

/**
 * Indicates the status of a given account
 *
 */
public enum AccountStatus {
	/**
	 * OK is declared last here, so it has the highest ordinal.
	 */
	MASK_DISPOSABLE_AMOUNT, MASK_BALANCE, MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT, ACCOUNT_GROUP_MISSING, TERMINATED_MASK_BALANCE, TERMINATED_MASK_DISPOSABLE_AMOUNT, TERMINATED_MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT, TERMINATED, VIOLATED, OK
}
