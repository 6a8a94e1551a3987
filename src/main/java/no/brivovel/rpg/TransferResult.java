/*
 * Holds the outcome of a transfer: the sender and receiver account numbers, the fee and a
 * TransferStatus decoded from a two-character status code. The constructor stores the three
 * decimals unchanged and picks the status from a fixed table. It throws for codes it does not
 * know, so any instance that is built has a non-null status.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.TransferStatus;

public class TransferResult
{

	private BigDecimal senderBankAccountNumber;
	private BigDecimal receiverBankAccountNumber;
	private BigDecimal fee;
	private TransferStatus status;

	/**
	 * kt01 becomes the sender account, kt06 the receiver account and bg03 the fee. pmSta must not
	 * be null, since equals is called on it.
	 */
	public TransferResult(BigDecimal kt01, BigDecimal kt06, BigDecimal bg03, String pmSta) throws Exception
	{
		senderBankAccountNumber = kt01;
		receiverBankAccountNumber = kt06;
		fee = bg03;

		// Two spaces mean OK. Each of the codes 30 to 39, 60 to 71, 90 and 99 maps to one named
		// status by exact text match, so " 30" or "30 " does not match.
		if (pmSta.equals("  "))
		{
			status = TransferStatus.OK;
		}
		else if (pmSta.equals("30"))
		{
			status = TransferStatus.UNKNOWN_FNR_KNR;
		}
		else if (pmSta.equals("31"))
		{
			status = TransferStatus.UNKNOWN_MBKT;
		}
		else if (pmSta.equals("32"))
		{
			status = TransferStatus.AMOUNT_IS_ZERO;
		}
		else if (pmSta.equals("33"))
		{
			status = TransferStatus.RECIPIENT_MISSING;
		}
		else if (pmSta.equals("34"))
		{
			status = TransferStatus.INVALID_DUE_DATE;
		}
		else if (pmSta.equals("35"))
		{
			status = TransferStatus.DUE_DATE_PAST_13_MONTHS;
		}
		else if (pmSta.equals("36"))
		{
			status = TransferStatus.INVALID_KID;
		}
		else if (pmSta.equals("37"))
		{
			status = TransferStatus.KID_IS_MANDATORY;
		}
		else if (pmSta.equals("38"))
		{
			status = TransferStatus.KID_UNALLOWED;
		}
		else if (pmSta.equals("39"))
		{
			status = TransferStatus.DOUBLE_PAYMENT;
		}
		else if (pmSta.equals("90"))
		{
			status = TransferStatus.IO_ERROR;
		}
		else if (pmSta.equals("99"))
		{
			status = TransferStatus.PROGRAM_ERROR;
		}
		else if (pmSta.equals("60"))
		{
			status = TransferStatus.RECEIVING_ACCOUNT_MISSING;
		}
		else if (pmSta.equals("61"))
		{
			status = TransferStatus.UNDEFINED_ACCOUNT;
		}
		else if (pmSta.equals("62"))
		{
			status = TransferStatus.RECEIVING_ACCOUNT_TERMINATED;
		}
		else if (pmSta.equals("63"))
		{
			status = TransferStatus.UNDEFINED_ACCOUNT_GROUP;
		}
		else if (pmSta.equals("64"))
		{
			status = TransferStatus.UNDEFINED_ACCOUNT_GROUP_RECIPIENT;
		}
		else if (pmSta.equals("65"))
		{
			status = TransferStatus.NOT_ALLOWED_FROM_THIS_ACCOUNT;
		}
		else if (pmSta.equals("66"))
		{
			status = TransferStatus.NOT_ALLOWED_TO_THIS_ACCOUNT;
		}
		else if (pmSta.equals("67"))
		{
			status = TransferStatus.INSUFFICIENT_FUNDS;
		}
		else if (pmSta.equals("68"))
		{
			status = TransferStatus.UNDEFINED_TRANSACTION_CODE;
		}
		else if (pmSta.equals("69"))
		{
			status = TransferStatus.FAILED_DATABASE_UPDATE;
		}
		else if (pmSta.equals("70"))
		{
			status = TransferStatus.AMOUNT_EXCEEDS_LIMIT;
		}
		else if (pmSta.equals("71"))
		{
			status = TransferStatus.NOT_ALLOWED_TO_SAME_ACCOUNT;
		}
		else
		{
			// Any other code, including an empty string, throws a checked Exception that carries
			// the code, and callers must handle it.
			throw new Exception("Ukjent pmSta for overføring! pmsta='" + pmSta + "'.");
		}

	}

	/**
	 * @return the senderBankAccountNumber
	 */
	public BigDecimal getSenderBankAccountNumber()
	{
		return senderBankAccountNumber;
	}

	/**
	 * @return the fee
	 */
	public BigDecimal getFee()
	{
		return fee;
	}

	/**
	 * @return the status
	 */
	public TransferStatus getStatus()
	{
		return status;
	}

	/**
	 * @return the receiverBankAccountNumber
	 */
	public BigDecimal getReceiverBankAccountNumber()
	{
		return receiverBankAccountNumber;
	}

}
