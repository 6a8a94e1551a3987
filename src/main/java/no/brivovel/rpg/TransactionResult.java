/*
 * Holds one transaction record as values passed to the constructor and exposes them through
 * getters with no setters, so fields stay fixed after construction. The only logic turns the
 * two-character status text into a TransactionStatus.
 */
package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.TransactionStatus;

public class TransactionResult
{

	private String date;
	private String name;
	private BigDecimal ammount;

	private String receiverName;

	private BigDecimal senderAccount;
	private BigDecimal receiverAccount;

	private String senderAccountName;
	private String receiverAccountName;
	private BigDecimal receiverCustomerNumber;

	/**
	 * Derived once in the constructor from the raw status string, and never null after a
	 * successful construction.
	 */
	private TransactionStatus status;

	public TransactionResult(String name, BigDecimal senderAccount, String senderAccountName, String date, BigDecimal ammount,
			BigDecimal receiverCustomerNumber, String receiverName,
			BigDecimal receiverAccount, String receiverAccountName, String status) throws Exception
	{
		this.date = date;
		this.name = name;
		this.ammount = ammount;

		this.receiverName = receiverName;

		this.senderAccount = senderAccount;
		this.receiverAccount = receiverAccount;

		this.senderAccountName = senderAccountName;
		this.receiverAccountName = receiverAccountName;

		this.receiverCustomerNumber = receiverCustomerNumber;

		// Two spaces map to OK and "30" maps to MISSING_TRANSACTION. Any other text, including an
		// empty string or a single space, falls to ERROR. A null status throws
		// NullPointerException here, because equals is called on it.
		if (status.equals("  "))
		{
			this.status = TransactionStatus.OK;
		}
		else
		{
			if (status.equals("30"))
			{
				this.status = TransactionStatus.MISSING_TRANSACTION;
			}
			else
			{
				this.status = TransactionStatus.ERROR;
			}
		}
	}

	/**
	 * Returns the amount exactly as given to the constructor, with its sign and scale unchanged.
	 */
	public BigDecimal getAmount()
	{
		return ammount;
	}

	/**
	 * @return the date
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the receiverAccount
	 */
	public BigDecimal getReceiverAccount()
	{
		return receiverAccount;
	}

	/**
	 * @return the receiverAccountName
	 */
	public String getReceiverAccountName()
	{
		return receiverAccountName;
	}

	/**
	 * @return the receiverCustomerNumber
	 */
	public BigDecimal getReceiverCustomerNumber()
	{
		return receiverCustomerNumber;
	}

	/**
	 * @return the receiverName
	 */
	public String getReceiverName()
	{
		return receiverName;
	}

	/**
	 * @return the senderAccount
	 */
	public BigDecimal getSenderAccount()
	{
		return senderAccount;
	}

	/**
	 * @return the senderAccountName
	 */
	public String getSenderAccountName()
	{
		return senderAccountName;
	}

	/**
	 * @return the status
	 */
	public TransactionStatus getStatus()
	{
		return status;
	}

}
