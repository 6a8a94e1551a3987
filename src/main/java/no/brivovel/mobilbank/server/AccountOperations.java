package no.brivovel.mobilbank.server;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.enums.AccountStatus;
import no.brivovel.mobilbank.enums.TransferStatus;
import no.brivovel.mobilbank.json.AccountJson;
import no.brivovel.mobilbank.json.AccountsJson;
import no.brivovel.mobilbank.json.ApplicantInfoJson;
import no.brivovel.mobilbank.json.ApplicationResponseJson;
import no.brivovel.mobilbank.json.BaseJson;
import no.brivovel.mobilbank.json.InsuranceCheckJson;
import no.brivovel.mobilbank.json.InsuranceInfoJson;
import no.brivovel.mobilbank.json.TransactionJson;
import no.brivovel.mobilbank.json.TransactionsJson;
import no.brivovel.mobilbank.json.TransferRequestJson;
import no.brivovel.mobilbank.json.TransferResponseJson;
import no.brivovel.rpg.Account;
import no.brivovel.rpg.AccountsRpgWrapper;
import no.brivovel.rpg.ApplicantInfo;
import no.brivovel.rpg.ApplicantRpgWrapper;
import no.brivovel.rpg.ApplicationResult;
import no.brivovel.rpg.ApplicationsRpgWrapper;
import no.brivovel.rpg.ChurnRpgWrapper;
import no.brivovel.rpg.InsuranceInfo;
import no.brivovel.rpg.InsuranceInfoRpgWrapper;
import no.brivovel.rpg.Transaction;
import no.brivovel.rpg.TransactionsRpgWrapper;
import no.brivovel.rpg.TransferResult;
import no.brivovel.rpg.TransferRpgWrapper;

/**
 * Provides operations for returning account and transaction information to
 * client as JSON objects, as well as handling transfers between accounts.  
 * 
 * @see no.brivovel.rpg.AccountsRpgWrapper AccountsRpgWrapper
 * @see no.brivovel.rpg.TransactionsRpgWrapper TransactionsRpgWrapper
 * @see no.brivovel.rpg.TransferRpgWrapper TransferRpgWrapper
 *
 */
public class AccountOperations {
	
	/**
	 * Version strings are compared trimmed and case-insensitively, so " V1 " selects version 1.
	 */
	private static final String API_VERSION_1 = "v1";
	private static final String API_VERSION_2 = "v2";
	/**
	 * "J" is the value the RPG layer uses for a true flag. It is also passed as a fixed argument
	 * to both transfer steps.
	 */
	private static final String YES = "J";
	/**
	 * These are step codes for TransferRpgWrapper.transfer: "1" checks the transfer and "2"
	 * carries it out.
	 */
	private static final String CHECK_TRANSFER = "1";
	private static final String TRANSFER = "2";
	private static String encoding;
	
	// Logger
	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");
	
	/**
	 * Gets a list of the user's accounts as a JSON string object.
	 * 
	 * @param deviceId The client's device ID
	 * @param apiVersion The requested API version
	 * @return A JSON string object of the user's accounts and account properties
	 * @see no.brivovel.mobilbank.json.AccountsJson
	 *      no.brivovel.mobilbank.json.AccountsJson
	 */
	public static String getAccountsJsonString(String deviceId, String apiVersion) {
		// Generate AccountsJson object
		AccountsJson accountsJson = getAccounts(deviceId, apiVersion);
		
		// Return null if accountsJson is null
		if (accountsJson == null) {
			// The deviceId is attached as a log record parameter. The message has no {0}
			// placeholder, so the ID is not written into the formatted text.
			logger.log(Level.SEVERE, "accountsJson er null. Noe gikk galt i AccountOperations.getAccountsJsonString()", deviceId);
			return null;
		}
		
		// Convert AccountsJson object to JSON string object
		String accountsJsonString = accountsJson.jsonToString();
		
		// Return the JSON string object
		return accountsJsonString;
	}
	
	/**
	 * Gets a list of transactions for a given account as a JSON string object.
	 * 
	 * @see no.brivovel.mobilbank.json.TransactionsJson
	 *      no.brivovel.mobilbank.json.TransactionsJson
	 * 
	 * @param deviceId The client's device ID
	 * @param accountNumber The user's account number
	 * @param apiVersion The requested API version
	 * @return A JSON string object of the account's transactions and account properties
	 * @see no.brivovel.mobilbank.server.AccountOperations#getTransactions(String,BigDecimal,String)
	 *      getTransactions(String,BigDecimal,String) method
	 */
	public static String getTransactionsJsonString(String deviceId, BigDecimal accountNumber, String apiVersion) {		
		// Generate TransactionsJson object
		TransactionsJson transactionsJson = getTransactions(deviceId, accountNumber, apiVersion);
	
		// Return null if transactionsJson is null
		if (transactionsJson == null) {
			logger.log(Level.SEVERE, "transactionsJson er null. Noe gikk galt i AccountOperations.getTransactionsJsonString()", deviceId);
			return null;
		}
		
		// Convert TransactionsJson object to a JSON string object
		String transactionsJsonString = transactionsJson.jsonToString();
		
		// Return the JSON string object
		return transactionsJsonString;
	}
	
	/**
	 * <p>Sends a JSON string object containing transfer details and returns
	 * an object description as a JSON string object</p>
	 * 
	 * @param deviceId The client's device ID
	 * @param transferRequestJsonString The transfer request object as a JSON string object
	 * @return The transfer response as a JSON string object
	 * @see no.brivovel.mobilbank.json.TransferRequestJson
	 *      no.brivovel.mobilbank.json.TransferRequestJson
	 * @see no.brivovel.mobilbank.json.TransferResponseJson
	 *      no.brivovel.mobilbank.json.TransferResponseJson
	 * @see no.brivovel.mobilbank.server.AccountOperations#transfer(String,TransferRequestJson)
	 *      transfer(String,TransferRequestJson) method
	 */
	public static String getTransferJsonString(String deviceId, String transferRequestJsonString) {
		// Initialize a TransferRequestJson object to connect to transfer method
		TransferRequestJson transferRequestJson = null;
		
		// JsonParseException and JsonMappingException are subclasses of IOException, so they must
		// be caught before it. Any parse failure returns null without calling transfer.
		try {
			// Convert the JSON string object to a TransferRequestJson object
			transferRequestJson = (TransferRequestJson) BaseJson.stringToJsonObject(transferRequestJsonString, TransferRequestJson.class);	
		} catch (JsonParseException jpe) {
			logger.log(Level.SEVERE, jpe.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getTransferJsonString()", jpe);
			return null;
		} catch (JsonMappingException jme) {
			logger.log(Level.SEVERE, jme.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getTransferJsonString()", jme);
			return null;
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, ioe.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getTransferJsonString()", ioe);
			return null;
		} 
		
		// Execute transfer
		TransferResponseJson transferResponseJson = transfer(deviceId, transferRequestJson);
		
		// Return null if transferResponseJson is null
		if (transferResponseJson == null) {
			logger.log(Level.SEVERE, "transferResponseJson er null. Noe gikk galt i AccountOperations.transfer()", deviceId);
			return null;
		}
		
		// Convert the transfer response JSON object to a JSON string object
		String transferResponseJsonString = transferResponseJson.jsonToString();
		
		// Return the JSON string object
		return transferResponseJsonString;
	}

	
	/**
	 * The type argument is passed on as the function code of the application.
	 */
	public static String getApplicationJsonString(String deviceId, BigDecimal accountNumber, String type) {	
		
		ApplicationResponseJson responseJson = sendApplication(deviceId, accountNumber, type);
		if (responseJson == null) {
			logger.log(Level.SEVERE, 
					"responseJson er null. Noe gikk galt i AccountOperations.sendApplicationForCreditExtension()", 
					deviceId);
			return null;
		}
		
		// Returns null when the application call fails, so callers must handle a missing response.
		return responseJson.jsonToString();
	}
	
	public static String getApplicantJsonString(String deviceId) {	
		
		ApplicantInfoJson responseJson = getApplicantInfo(deviceId);
		if (responseJson == null) {
			logger.log(Level.SEVERE, 
					"responseJson er null. Noe gikk galt i AccountOperations.sendApplicationForCreditExtension()", 
					deviceId);
			return null;
		}
		
		return responseJson.jsonToString();
	}
	
	/**
	 * Unlike the other operations, this returns the RPG wrapper's string unchanged and issues no
	 * new session ID.
	 */
	public static String getChurnResponse(String deviceId, BigDecimal accountNumber) {	
		
		String responseJson = makeChurnRequest(deviceId, accountNumber);
		if (responseJson == null) {
			logger.log(Level.SEVERE, 
					"responseJson er null. Noe gikk galt i AccountOperations.sendApplicationForCreditExtension()", 
					deviceId);
			return null;
		}
		
		return responseJson;
	}
	
	private static ApplicationResponseJson sendApplication(String deviceId, BigDecimal accountNumber, String functionCode) {

		
		// The user is identified by the fnr bound to the session, not by anything in the request.
		ApplicationResult result = ApplicationsRpgWrapper.sendApplication(ServerSession.getFnr(deviceId), accountNumber, Config.getAS400UserId(), functionCode);
		if (result == null) {
			logger.log(Level.SEVERE, "applicationResponse er null. Noe gikk galt i ApplicationsRpgWrapper.sendApplicationForCreditExtension()", deviceId);
			return null;
		}
		// A new session ID is issued only when the RPG call succeeds. On failure the caller gets
		// null and no new ID.
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		ApplicationResponseJson response = new ApplicationResponseJson(newSessionId, result.getStatus());		
		return response;	
	}
	
	private static String makeChurnRequest(String deviceId, BigDecimal accountNumber) {
		
		String churnResponse = ChurnRpgWrapper.sendChurnEmail(ServerSession.getFnr(deviceId), accountNumber, Config.getAS400UserId());
		if (churnResponse == null) {
			logger.log(Level.SEVERE, "applicationResponse er null. Noe gikk galt i ApplicationsRpgWrapper.sendApplicationForCreditExtension()", deviceId);
			return null;
		}
		return churnResponse;	
	}
	
	private static ApplicantInfoJson getApplicantInfo(String deviceId) {
		
		
		ApplicantInfo applicantInfo = ApplicantRpgWrapper.getInfo(ServerSession.getFnr(deviceId), Config.getAS400UserId());
		if (applicantInfo == null) {
			logger.log(Level.SEVERE, "applicationResponse er null. Noe gikk galt i ApplicationsRpgWrapper.sendApplicationForCreditExtension()", deviceId);
			return null;
		}

		String newSessionId = ServerSession.getNewSessionId(deviceId);
		ApplicantInfoJson response = new ApplicantInfoJson(newSessionId, applicantInfo.getCreditCardUrl(), applicantInfo.getRefinanceUrl(), applicantInfo.getLoanUrl(), applicantInfo.getEmail(), applicantInfo.getName(), applicantInfo.getFnr(), applicantInfo.getMobile(), applicantInfo.hasCreditCard(), applicantInfo.hasLoan(), applicantInfo.getStatus());		
		return response;
	}
	
	/**
	 * Reads the user's list of bank accounts and account settings from the
	 * Report Program Generator (RPG) layer and returns an AccountJson object 
	 * for each account that should be shown as an AccountsJson object. This method uses 
	 * no.brivovel.rpg.AccountsRpgWrapper AccountsRpgWrapper.
	 * 
	 * @param deviceId The client's device ID
	 * @param apiVersion The requested API version
	 * @return An AccountsJson object with account settings of the user's bank accounts
	 * @see no.brivovel.rpg.AccountsRpgWrapper#getAccounts(BigDecimal,String)
	 *      getAccounts(BigDecimal,String) method
	 * @see no.brivovel.mobilbank.json.AccountsJson AccountsJson
	 */
	private static AccountsJson getAccounts(String deviceId, String apiVersion) {
		// Get the list of bank accounts from the RPG wrapper
		List<Account> rpgAccounts = AccountsRpgWrapper.getAccounts(ServerSession.getFnr(deviceId), Config.getAS400UserId());

		// Return null if rpgAccounts is null
		if (rpgAccounts == null) {
			logger.log(Level.SEVERE, "Kontoliste fra RPG er null. Noe gikk galt i AccountsRpgWrapper.getAccounts()", deviceId);
			return null;
		}
		
		// Initialize list of AccountJson objects 
		List<AccountJson> accountList = new ArrayList<AccountJson>();
		
		// Add AccountJson objects for which account settings are true
		for (Account rpgAccount : rpgAccounts) {
			// Get account properties
			AccountJson account = getAccountSettings(rpgAccount, apiVersion);
			
			// Add the account if it should be allowed 
			if (account != null) { 
				accountList.add(account);
			}
		}
		
		// Generate AccountsJson object
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		// The list may be empty when every account is filtered out. An empty response still
		// carries a rotated session ID.
		AccountsJson accounts = new AccountsJson(newSessionId, accountList);
		
		// Return the object
		return accounts;
	}
	
	/**
	 * <p>Reads the user's list of transactions for a specific account from the
	 * Report Program Generator (RPG) layer and returns an TransactionJson object 
	 * for each transaction as properties for an TransactionsJson object. This method 
	 * uses no.brivovel.rpg.TransactionsRpgWrapper TransactionsRpgWrapper.
	 * 
	 * @param deviceId The client's device ID
	 * @param accountNumber The user's account number
	 * @param apiVersion The requested API version
	 * @return A TransactionsJson object with transaction properties from a given
	 * bank account
	 * @see no.brivovel.rpg.TransactionsRpgWrapper#getTransactions(BigDecimal,BigDecimal,String)
	 *      TransactionsRpgWrapper.getTransactions(BigDecimal,BigDecimal,String) method
	 * @see no.brivovel.mobilbank.json.TransactionsJson
	 *      no.brivovel.mobilbank.json.TransactionsJson
	 */
	private static TransactionsJson getTransactions(String deviceId, BigDecimal accountNumber, String apiVersion) {
		// getFnr fra sessionID
		BigDecimal fnr = ServerSession.getFnr(deviceId);
		
		// Get list of transactions from the RPG wrapper
		List<Transaction> rpgTransactions = TransactionsRpgWrapper.getTransactions(fnr, accountNumber, Config.getAS400UserId());
		
		// Hent info om aktuell konto
		List<Account> rpgAccounts = AccountsRpgWrapper.getAccounts(fnr, Config.getAS400UserId());		
		if (rpgAccounts == null) {
			logger.log(Level.SEVERE, "Kontoliste fra RPG er null. Noe gikk galt i AccountsRpgWrapper.getAccounts()", deviceId);
			return null;
		}
		Account rpgAccount = null;
		for (Account aktuellRpgKonto: rpgAccounts) {
			BigDecimal tempNummer = aktuellRpgKonto.getAccountNumber();
			// compareTo ignores scale, so 1234 and 1234.00 match, where BigDecimal.equals would
			// treat them as different.
			if(tempNummer.compareTo(accountNumber) == 0) {
				rpgAccount = aktuellRpgKonto;
				break;
			}
		}

		// Return null if rpgTransactions is null
		if (rpgTransactions == null) {			
			logger.log(Level.SEVERE, "rpgTransactions er null. Noe gikk galt i TransactionsRpgWrapper.getTransactions()", deviceId);
			return null;
		}
		
		// Return null if the account is not in the user's list of accounts
		if (rpgAccount == null) {
			logger.log(Level.SEVERE, "Kontoen " + accountNumber + " finnes ikke i kontolista fra AccountsRpgWrapper.getAccounts()", deviceId);
			return null;
		}
		
		// Initialize list
		List<TransactionJson> transactionList = new ArrayList<TransactionJson>();
		AccountJson account = null;
		
		// The account settings use the same version rules as the account list.
		account = getAccountSettings(rpgAccount, apiVersion);

		// Add transactions as TransactionJson objects to the list
		for (Transaction rpgTransaction : rpgTransactions) {
			// Transactions keep the order in which the RPG wrapper returned them.
			TransactionJson transaction = new TransactionJson(rpgTransaction.getDate(), rpgTransaction.getDescription(), rpgTransaction.getAmount());
			transactionList.add(transaction);
		}
		
		// Generate TransactionJson object
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		TransactionsJson accountTransactions = new TransactionsJson(newSessionId, account, transactionList);
		
		// Return the TransactionsJson object
		return accountTransactions;
	}
	
	/**
	 * Determines bank account properties and applies business logic to 
	 * bank account properties to create account properties for the account 
	 * response.
	 *  
	 * @param rpgAccount The RPG account object
	 * @param apiVersion The requested API version
	 * @return An AccountJson object with the properties of the returned account
	 * @see no.brivovel.mobilbank.json.AccountJson
	 *      no.brivovel.mobilbank.json.AccountJson
	 */
    private static AccountJson getAccountSettings(Account rpgAccount, String apiVersion) {
    	// Get account settings from the RPG response
    	AccountStatus accountStatus = rpgAccount.getStatus();
    	BigDecimal balance = rpgAccount.getBalance();
		BigDecimal disposableAmount = rpgAccount.getDisposableAmount();
		// Only the exact value "J" counts as allowed. Any other value gives false.
		boolean allowTransferFrom = rpgAccount.getAllowTransferFrom().equals(YES);
		boolean allowTransferTo = rpgAccount.getAllowTransferTo().equals(YES);
		boolean allowPaymentWith = rpgAccount.getAllowPaymentWith().equals(YES);
		
		//Initialize other values
		boolean showBalance = true;
		boolean showDisposableAmount = false;
		boolean violated = false;
		boolean terminated = false ;
		
		// Apply business logic to test if user is allowed to see the account 
		switch (accountStatus) {
		case TERMINATED: // Konto terminert
			terminated = true;
			showDisposableAmount = true;
			allowTransferFrom = false;
			allowTransferTo = false;
			allowPaymentWith = false;
			break;
		// Terminated accounts always disable transfers from, transfers to and payments, whichever
		// amounts are masked.
		case TERMINATED_MASK_BALANCE: // Nullstill saldo
			terminated = true;
			balance = BigDecimal.ZERO;
			showBalance = false;
			showDisposableAmount = true;
			allowTransferFrom = false;
			allowTransferTo = false;
			allowPaymentWith = false;
			break;
		case TERMINATED_MASK_DISPOSABLE_AMOUNT: // Nullstill disposisjonsbeløp
			terminated = true;
			disposableAmount = BigDecimal.ZERO;
			allowTransferFrom = false;
			allowTransferTo = false;
			allowPaymentWith = false;
			break;
		case TERMINATED_MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT: // Nullstill saldo og disposisjonsbeløp
			terminated = true;
			balance = BigDecimal.ZERO;
			disposableAmount = BigDecimal.ZERO;
			showBalance = false;
			allowTransferFrom = false;
			allowTransferTo = false;
			allowPaymentWith = false;
			break;
		case MASK_BALANCE: // Nullstill saldo
			// Masked amounts are set to zero as well as flagged, so the real value never reaches
			// the client even if it ignores the show flags.
			balance = BigDecimal.ZERO;
			showBalance = false;
			showDisposableAmount = true;
			break;
		case MASK_DISPOSABLE_AMOUNT: // Nullstill disposisjonsbeløp
			disposableAmount = BigDecimal.ZERO;
			break;
		case MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT: // Nullstill saldo og disposisjonsbeløp
			balance = BigDecimal.ZERO;
			disposableAmount = BigDecimal.ZERO;
			showBalance = false;
			break;
		// A violated account keeps its balance visible, but its disposable amount is zeroed and
		// all transfer and payment flags are cleared.
		case VIOLATED : // Konto sperret
			violated = true;
			disposableAmount = BigDecimal.ZERO;
			allowTransferFrom = false;
			allowTransferTo = false;
			allowPaymentWith = false;
			break;
		default: 
			// Only the default branch and the TERMINATED, TERMINATED_MASK_BALANCE and MASK_BALANCE
			// branches show the disposable amount.
			showDisposableAmount = true;
		}
		
    	// Skriv logg av føling
    	StringBuilder sb = new StringBuilder()
    		.append(rpgAccount.getAccountNumber().toPlainString())
    		.append(": Ble funnet i NBKGRP "); 
    	// This builds one FINEST log line listing every flag computed for the account.
    	sb.append(" - showBalance: ")
    		.append(showBalance)
    		.append("; ")
    		.append(" - showDisposableAmount: ")
    		.append(showDisposableAmount)
    		.append("; ")
    		.append(" - allowTransferFrom: ")
    		.append(allowTransferFrom)
    		.append("; ")
    		.append(" - allowTransferTo: ")
    		.append(allowTransferTo)
    		.append("; ")
    		.append(" - allowPaymentWith: ")
    		.append(allowPaymentWith)
    		.append("; ") 
    		.append(" - violated: ")
    		.append(violated)
    		.append("; ") 
    		.append(" - terminated: ")
    		.append(terminated)
    		.append("; ") 
    		.append(" - status: ")
    		.append(accountStatus);
		// This is logged at FINEST before the version check, so accounts later dropped for version
		// 1 clients are still logged.
		logger.log(Level.FINEST, sb.toString());
		
		// A null version yields null. getAccounts then drops the account, and getTransactions
		// sends a null account.
		if (apiVersion == null) {
			return null;
		}
		
		// Generate account settings for version 1 client responses if
		// statements are true 
		if (apiVersion.trim().equalsIgnoreCase(API_VERSION_1)) {			
			// Version 1 clients have no showBalance flag, so accounts with both amounts hidden are
			// left out. This applies to MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT and
			// TERMINATED_MASK_BOTH_BALANCE_AND_DISPOSABLE_AMOUNT.
			if (showDisposableAmount == true || showBalance == true) {
				return new AccountJson(rpgAccount.getAccountName(), rpgAccount.getBankAccountNumber(),
	    			rpgAccount.getAccountNumber(), balance, disposableAmount, 
	    			showDisposableAmount, allowTransferFrom, allowTransferTo, allowPaymentWith);
			} else {
				return null;
			}
		} else if (apiVersion.trim().equalsIgnoreCase(API_VERSION_2)) {
			// Generate account settings for version 2 client responses if
			// statements are true 
			return new AccountJson(rpgAccount.getAccountName(), rpgAccount.getBankAccountNumber(),
	    			rpgAccount.getAccountNumber(), balance, disposableAmount, 
	    			showDisposableAmount, showBalance, allowTransferFrom, allowTransferTo, allowPaymentWith);
		}
		// Generate account settings for version 3 client responses if method 
		// is called with an unknown apiVersion parameter
		else {
			// Any version string other than "v1" or "v2" gets the fullest form, including account
			// type, terminated and violated.
			return new AccountJson(rpgAccount.getAccountName(), rpgAccount.getAccountType(), rpgAccount.getBankAccountNumber(),
					rpgAccount.getAccountNumber(), balance, disposableAmount, showDisposableAmount,
					showBalance, allowTransferFrom, allowTransferTo, allowPaymentWith, terminated, violated);
		}
    }
    
    /**
     * <p>Transfers a fixed amount from one bank account to another bank account
     * belonging to the same user. This method uses no.brivovel.rpg.TransferRpgWrapper 
     * TransferRpgWrapper.</p>
     * 
     * <p>Transfer is performed in two steps: a check step and, if the check
     * succeeds, the actual transfer step.</p>
     * 
     * @param deviceId The client's device ID
     * @param transferRequestJson A JSON object containing the transfer request
     * @return TransferResponsJson An object with the transfer response
     * @see no.brivovel.mobilbank.json.TransferRequestJson
     * 		no.brivovel.mobilbank.json.TransferRequestJson
     * @see no.brivovel.mobilbank.json.TransferResponseJson
     * 		no.brivovel.mobilbank.json.TransferResponseJson
     * @see no.brivovel.rpg.TransferResult TransferResult
     * @see no.brivovel.rpg.TransferRpgWrapper#transfer(String,BigDecimal,BigDecimal,BigDecimal,BigDecimal,String,String,String,BigDecimal)
     * 		TransferRpgWrapper.transfer(String,BigDecimal,BigDecimal,BigDecimal,BigDecimal,String,String,String,BigDecimal) method
     */
    private static TransferResponseJson transfer(String deviceId, TransferRequestJson transferRequestJson) {
		// Get transfer details from the transferRequestJson object
		BigDecimal transferFnr = ServerSession.getFnr(deviceId);
		BigDecimal fromAccountNumber = transferRequestJson.getAccountNumberFrom();
		BigDecimal toAccountNumber = transferRequestJson.getAccountNumberTo();
		BigDecimal unsavedAccountingReference=BigDecimal.ZERO;
		BigDecimal transferAmount = transferRequestJson.getAmount();	
		String message="";
		// The encoding is read from Config on the first transfer and reused for every later call
		// in this process.
		if (encoding == null) {
			encoding=Config.getEncoding();
		}
		// A missing description leaves the message empty. A value of "-" means the description is
		// used exactly as sent. Any other value is taken as a charset name for URL-decoding.
		if (transferRequestJson.getDescription() == null) {
			message = "";
		} else if (encoding.equals("-")){
			
			message = transferRequestJson.getDescription();
		}else{
			try {
				// If the charset is unsupported, the message stays the empty string and the
				// transfer still goes ahead without a description.
				message = URLDecoder.decode(transferRequestJson.getDescription(), encoding);
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.SEVERE, "Noe gikk galt ved dekoding av bilagstekst  i encoding "+encoding, deviceId);
				logger.log(Level.SEVERE, "UnsupportedEncodingException i overfoer()", e);
			}
		}
		// Truncation happens after decoding, so the limit counts decoded characters. With a limit
		// of 40, a 55-character message keeps its first 40 characters.
		int lengde =  Config.getMaxMessageLength();
		if(message.length() > lengde) {
			message = message.substring(0, lengde);
		}
		
		// Check if transfer amount is negative and return an error
		if (transferAmount.compareTo(BigDecimal.ZERO) < 0)	{
			String newSessionId = ServerSession.getNewSessionId(deviceId);
			TransferResponseJson response = new TransferResponseJson(newSessionId, TransferStatus.OTHER_ERROR);
			
			return response;
		}
		
		// Use the RPG wrapper to transfer the first step
		Object[] firstTransferStepResult = TransferRpgWrapper.transfer(CHECK_TRANSFER, transferFnr, fromAccountNumber, toAccountNumber,
	    		transferAmount, YES, Config.getAS400UserId(), message, unsavedAccountingReference);
	
		TransferResult firstTransferRpgResponse = (TransferResult) firstTransferStepResult[0];
		// The reference is read from the array before the result is checked for null.
		BigDecimal accountingReference = (BigDecimal) firstTransferStepResult[1];
				
		if (firstTransferRpgResponse == null) {
			logger.log(Level.SEVERE, "TransferResult er null. Noe gikk galt i TransferRpgWrapper.transfer()", deviceId);
			return null;
		}
        
		// The reference from the check step is logged so the two steps can be matched in the log.
		logger.log(Level.FINEST, "linjenummer: " + accountingReference.toString(), deviceId);
		
		// If the check status is not OK, the second step is never called and the check status
		// becomes the final status.
		TransferResult transferResult = firstTransferRpgResponse;
		
		// If transfer is allowed continue to the second step
		if (firstTransferRpgResponse.getStatus() == TransferStatus.OK) {  
			// Step "2" must receive the reference returned by the check step, so the two calls
			// must stay in this order. Only index 0 of the second result is used.
			transferResult = (TransferResult) TransferRpgWrapper.transfer(
					TRANSFER, transferFnr, fromAccountNumber, toAccountNumber,
		    		transferAmount, YES, Config.getAS400UserId(),
		    		message, accountingReference)[0];
			
			if (transferResult == null) {
				logger.log(Level.SEVERE, "TransferResult er null. Noe gikk galt i andre kall til TransferRpgWrapper.transfer()", deviceId);
				return null;
			}
			
		}
		
		// Get transfer status from the last RPG wrapper transfer step
		TransferStatus transferStatus = transferResult.getStatus(); 
		
		// A status other than OK is only logged. It is still returned to the client with a rotated
		// session ID rather than as null.
		if(transferStatus != TransferStatus.OK) {
			logger.log(Level.SEVERE, "Transfer status is not OK. Transfer status is " + transferStatus, deviceId);
		}

		// Generate transfer response object
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		TransferResponseJson response = new TransferResponseJson(newSessionId, transferStatus);
		// Return the object
		return response;
    }
    
    /**
     * Parse failures return null before any RPG call or session rotation.
     */
    public static String getInsuranceInfoJson(String deviceId, String insuranceInfoJsonString) {
    	InsuranceCheckJson insuranceCheckJson = null;
    	try { // remap jsonString to jsonObject and populate
			insuranceCheckJson = (InsuranceCheckJson) BaseJson.stringToJsonObject(insuranceInfoJsonString, InsuranceCheckJson.class);	
		} catch (JsonParseException jpe) {
			logger.log(Level.SEVERE, jpe.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getInsuranceInfoJson()", jpe);
			return null;
		} catch (JsonMappingException jme) {
			logger.log(Level.SEVERE, jme.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getInsuranceInfoJson()", jme);
			return null;
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, ioe.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getInsuranceInfoJson()", ioe);
			return null;
		} 
		
    	// Get insurance check details from the insuranceCheckJson object
		BigDecimal fromAccountNumber = insuranceCheckJson.getAccountNumber();
		BigDecimal transferAmount = insuranceCheckJson.getAmount();

		InsuranceInfo insuranceInfo = InsuranceInfoRpgWrapper.checkInsurance(ServerSession.getFnr(deviceId), fromAccountNumber, transferAmount);
		if (insuranceInfo == null) {
			logger.log(Level.SEVERE, "insuranceInfo er null. Noe gikk galt i InsuranceInfoRpgWrapper.checkInsurance()", deviceId);
			return null;
		}

		// Generate insurance info response object
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		// The new session ID is stored on the RPG result and read back when the JSON object is
		// built.
		insuranceInfo.setSessionId(newSessionId);
		 
		InsuranceInfoJson responseJson = new InsuranceInfoJson(insuranceInfo.getSessionId(), insuranceInfo.getAccountNumber(), insuranceInfo.getAmount(), insuranceInfo.getSum(), insuranceInfo.getDate(), insuranceInfo.getStatus());

		// Return the object
		return responseJson.jsonToString();
}
}
