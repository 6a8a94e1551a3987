/*
 * Serves as a static gateway to the bank server for accounts, transactions, payments, transfers,
 * churn notices and insurance checks. Each request builds a path of the form
 * deviceId/<id>/sessionId/<id>/<function> from ClientSession and sends it through ServerUtility.
 * Most responses carry a new session id, which is written back to ClientSession before the next
 * call uses it. Accounts, payments and the last transactions result are cached in static fields
 * that every caller shares. getAccounts and getPayments return the cache, or fetch when it is null
 * or empty. The name-list getters rebuild parallel name and number arrays, and the matching number
 * getters only return what the last name call built.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import no.fp.prod.mobilbank.activities.AccountsActivity;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.enums.TransferStatus;
import no.brivovel.mobilbank.json.AccountJson;
import no.brivovel.mobilbank.json.AccountsJson;
import no.brivovel.mobilbank.json.InsuranceInfoJson;
import no.brivovel.mobilbank.json.PaymentDueJson;
import no.brivovel.mobilbank.json.PaymentDueResponseJson;
import no.brivovel.mobilbank.json.PaymentsDueJson;
import no.brivovel.mobilbank.json.RecurringPaymentResponseJson;
import no.brivovel.mobilbank.json.TransactionJson;
import no.brivovel.mobilbank.json.TransactionResponseJson;
import no.brivovel.mobilbank.json.TransactionsJson;
import no.brivovel.mobilbank.json.TransferRequestJson;
import no.brivovel.mobilbank.json.TransferResponseJson;

public class AccountOperations {

    private static final String CHURN_FUNCTION = "churn";
    private static final String INSURANCE_FUNCTION = "check_insurance";
    /**
     * Names of all accounts in server order; set only by getRefreshedAccounts.
     */
    private static String[] accountNamesArray;
    /**
     * This array and accountNumbersFrom are parallel: index i in one matches index i in the other,
     * because both are filled in the same loop. The same holds for the To and ForPayment pairs.
     */
    private static String[] accountNamesFrom;
    private static String[] accountNamesTo;
    private static String[] accountNumbersFrom;
    private static String[] accountNumbersTo;
    private static String[] accountNamesForPayment;
    private static String[] accountNumbersForPayment;
    private static List<Account> accounts;
    private static List<Transaction> transactions;
    private static List<PaymentDue> payments;
    /**
     * Set before the fetch in getTransactions, so a failed fetch still leaves the new account
     * number here.
     */
    private static int visibleAccountNumber; // which account transactions belong to
    private static TransactionsResult transactionsResult;
    private static Account account;

    public static String[] getAccountNamesArray() throws AppErrorException {
        // Throws AppErrorException instead of returning null, so callers must fetch accounts
        // first.
        if (accountNamesArray == null) {
            throw new AppErrorException("accountNamesArray ble lest uinitialisert!");
        }
        return accountNamesArray;
    }

    public static String[] getAccountNamesFrom() {

        // Returns null rather than an empty array when accounts have never been loaded or have
        // been cleared.
        if (accounts == null) {
            return null;
        }

        List<String> nameList = new ArrayList<>();
        List<String> numberList = new ArrayList<>();

        // Only accounts allowed as a transfer source are kept. Numbers are stored as display
        // strings, so callers map a chosen name back to its number by the shared index.
        for (Account account : accounts) {
            if (account.isAllowTransferFrom()) {
                nameList.add(account.getAccountName());
                numberList.add(account.getBankAccountNumberAsString());
            }
        }

        // The number array is replaced together with the name array, keeping the two the same
        // length.
        accountNamesFrom = nameList.toArray(new String[nameList.size()]);
        accountNumbersFrom = numberList.toArray(new String[numberList.size()]);

        return accountNamesFrom;
    }

    public static String[] getAccountNamesTo() {

        if (accounts == null) {
            return null;
        }

        List<String> nameList = new ArrayList<>();
        List<String> numberList = new ArrayList<>();

        // Selects accounts allowed as a transfer target, otherwise the same as
        // getAccountNamesFrom.
        for (Account account : accounts) {
            if (account.isAllowTransferTo()) {
                nameList.add(account.getAccountName());
                numberList.add(account.getBankAccountNumberAsString());
            }
        }

        accountNamesTo = nameList.toArray(new String[nameList.size()]);
        accountNumbersTo = numberList.toArray(new String[numberList.size()]);

        return accountNamesTo;
    }

    public static String[] getAccountNumbersFrom() {
        // Returns null, or the array from an earlier accounts list, until getAccountNamesFrom has
        // been called.
        return accountNumbersFrom;
    }

    public static String[] getAccountNumbersTo() {
        return accountNumbersTo;
    }

    public static String[] getAccountNumbersForPayment() {
        return accountNumbersForPayment;
    }

    public static String[] getAccountNamesForPayment() {

        if (accounts == null) {
            return null;
        }

        List<String> nameList = new ArrayList<>();
        List<String> numberList = new ArrayList<>();

        // Selects accounts allowed for payments. The number array is read afterwards through
        // getAccountNumbersForPayment.
        for (Account account : accounts) {
            if (account.isAllowPaymentWith()) {
                nameList.add(account.getAccountName());
                numberList.add(account.getBankAccountNumberAsString());
            }
        }

        accountNamesForPayment = nameList.toArray(new String[nameList.size()]);
        accountNumbersForPayment = numberList.toArray(new String[numberList.size()]);

        return accountNamesForPayment;

    }

    public static TransactionsResult getTransactions(int accountNumber, boolean hasClearedBuffer)
            throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException {

        // The cached result is reused only when transactions exist, belong to the same account and
        // the caller has not cleared its buffer; any other case fetches again.
        if (transactions == null || transactions.size() == 0 || visibleAccountNumber != accountNumber || hasClearedBuffer) {
            AccountOperations.visibleAccountNumber = accountNumber;
            return AccountOperations.getRefreshedTransactions(accountNumber);
        } else {
            return transactionsResult;
        }
    }

    public static List<Account> getAccounts() throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException {

        // An empty list counts as not loaded, so an account holder with no accounts triggers a
        // server request on every call.
        if (accounts == null || accounts.size() == 0) {
            return AccountOperations.getRefreshedAccounts();
        } else {
            return accounts;
        }
    }

    public static List<Account> getRefreshedAccounts() throws AppErrorException, InvalidSessionException, ServerFaultException,
            NetworkErrorException {
        List<Account> accounts = new ArrayList<>();

        AccountsJson accountsJson = requestAccounts();

        // The session id from the response replaces the current one before any later request.
        ClientSession.setSessionId(accountsJson.getSessionId());

        List<String> accountNames = new ArrayList<>();

        for (AccountJson accountJson : accountsJson.getAccounts()) {
            Account account = createAccountFromJson(accountJson);
            accounts.add(account);
            accountNames.add(account.getAccountName());
        }
        // accountNamesArray keeps the same order as the accounts list. The static cache is
        // replaced only after every entry has been converted, so an exception leaves the earlier
        // cache in place.
        accountNamesArray = accountNames.toArray(new String[accountNames.size()]);
        AccountOperations.accounts = accounts;
        return accounts;
    }

    private static Account createAccountFromJson(AccountJson accountJson) {

        Account account = new Account();

        account.setViolated(accountJson.isViolated());
        account.setTerminated(accountJson.isTerminated());

        account.setAccountType(accountJson.getAccountType());
        account.setShowBalance(accountJson.getShowBalance());
        account.setAccountName(accountJson.getAccountName());
        account.setAccountNumber(accountJson.getAccountNumber());
        account.setAllowTransferTo(accountJson.isAllowTransferTo());
        account.setAllowPaymentWith(accountJson.isAllowPaymentWith());
        account.setAllowTransferFrom(accountJson.isAllowTransferFrom());
        account.setBankAccountNumber(accountJson.getBankAccountNumber());
        account.setShowDisposableAmount(accountJson.isShowDisposableAmount());

        BigDecimal balance;
        // If the BigDecimal constructor throws NumberFormatException, the balance falls back to
        // zero instead of failing the whole account list.
        try {
            balance = new BigDecimal(accountJson.getBalance());
        } catch (NumberFormatException e) {
            balance = BigDecimal.ZERO;
        }
        account.setBalance(balance);
        BigDecimal disposableAmount;
        try {
            // The disposable amount uses the same zero fallback as the balance.
            disposableAmount = new BigDecimal(accountJson.getDisposableAmount());
        } catch (NumberFormatException e) {
            disposableAmount = BigDecimal.ZERO;
        }
        account.setDisposableAmount(disposableAmount);

        return account;
    }

    public static Account getAccount() {
        return account;
    }

    /**
     * Endre {@link AccountsActivity#ACCOUNTS_RETRIEVED} og tøm account og transaction lister.
     */
    public static void deleteBufferedAccountsAndTransactions() {
        // Payments and the shared TransactionsResult are not cleared here.
        AccountsActivity.ACCOUNTS_RETRIEVED = false;
        accounts = null;
        transactions = null;
    }

    /**
     * Henter kontoene fra serveren.
     *
     * @return kontoene som json
     * @throws AppErrorException
     * @throws InvalidSessionException
     * @throws ServerFaultException
     * @throws NetworkErrorException
     */
    private static AccountsJson requestAccounts() throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException {
        String function = "accounts";
        // Both ids are read from ClientSession when the path is built, so this uses the session id
        // stored by the previous response.
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        return (AccountsJson) ServerUtility.getJsonFromServer("GET", path, "", AccountsJson.class);
    }

    public static TransferStatus transfer(Transfer transfer) throws AppErrorException,
            InvalidSessionException, ServerFaultException, NetworkErrorException {

        TransferResponseJson transferResponseJson = requestTransfer(transfer);
        // A transfer response also rotates the session id; only the status is handed back to the
        // caller.
        ClientSession.setSessionId(transferResponseJson.getSessionId());
        return transferResponseJson.getStatus();
    }

    private static TransferResponseJson requestTransfer(Transfer transfer) throws AppErrorException,
            InvalidSessionException, ServerFaultException, NetworkErrorException {

        String function = "transfer";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;


        String message;
		// The message is URL-encoded only when AppConfig reports a non-empty encoding; otherwise
		// it is sent as typed.
		if (AppConfig.getEncoding().length() > 0) {
            message = Utility.urlEncodeString(transfer.getMessage());
        } else {
            message = transfer.getMessage();
        }

        TransferRequestJson transferRequestJson = new TransferRequestJson(transfer.getAccountFrom(),
                transfer.getAccountTo(), transfer.getAmount(), "", message);

        String json = transferRequestJson.jsonToString();

        return (TransferResponseJson) ServerUtility.getJsonFromServer("POST", path, json, TransferResponseJson.class);
    }

    public static TransactionsResult getRefreshedTransactions(int accountNumber) throws AppErrorException, InvalidSessionException,
            ServerFaultException, NetworkErrorException {
        List<Transaction> transactions = new ArrayList<>();

        TransactionsJson transactionsJson = requestTransactions(accountNumber);

        ClientSession.setSessionId(transactionsJson.getSessionId());
        Transaction transaction;
        for (TransactionJson transactionJson : transactionsJson.getTransactions()) {
            transaction = new Transaction();

            // A null description throws NullPointerException here.
            transaction.setDescription(transactionJson.getDescription().trim());
            transaction.setDate(transactionJson.getDate());
            // A five-digit date gets a leading zero before formatting, e.g. "10524" becomes
            // "010524", so the formatter always sees six digits.
            if (transaction.getDate().length() == 5) {
                transaction.setDate("0" + transaction.getDate());
            }
            transaction.setDate(Utility.formatDateDDMMYY(transaction.getDate(), "."));
            // An amount the conversion rejects with NumberFormatException is stored as 0.
            try {
                transaction.setAmount(transactionJson.getAmount().doubleValue());
            } catch (NumberFormatException e) {
                transaction.setAmount(0);
            }

            transactions.add(transaction);
        }

        // The response also carries the account, which goes through the same conversion as in the
        // accounts list, so balance fallbacks apply here too.
        Account account = createAccountFromJson(transactionsJson.getAccount());
        // A single TransactionsResult is created once and then updated in place, so any earlier
        // reference to it sees the newest account and transactions.
        if (transactionsResult == null)
            transactionsResult = new TransactionsResult(transactions, account);
        else {
            transactionsResult.setAccount(account);
            transactionsResult.setTransactions(transactions);

        }
        return transactionsResult;
    }

    private static TransactionsJson requestTransactions(int accountNumber) throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException {
        // The int account number goes straight into the path, e.g. 1234 gives
        // accounts/1234/transactions.
        String function = "accounts/" + accountNumber + "/transactions";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        return (TransactionsJson) ServerUtility.getJsonFromServer("GET", path, "", TransactionsJson.class);
    }

    public static List<PaymentDue> getPayments() throws InvalidSessionException, NetworkErrorException,
            ServerFaultException, AppErrorException {
        // As with accounts, an empty cached list is treated as missing and fetched again.
        if (payments == null || payments.size() == 0) {
            return getRefreshedPayments();
        } else {
            return payments;
        }
    }

    public static List<PaymentDue> getRefreshedPayments() throws AppErrorException, InvalidSessionException,
            NetworkErrorException, ServerFaultException {

        List<PaymentDue> payments = new ArrayList<>();

        PaymentsDueJson paymentsDueJson = requestPayments();

        ClientSession.setSessionId(paymentsDueJson.getSessionId());

        // Each server entry maps field by field to a PaymentDue. The static cache is assigned only
        // after the loop finishes.
        for (PaymentDueJson paymentDueJson : paymentsDueJson.getPaymentList()) {

            PaymentDue payment = new PaymentDue();

            payment.setAccount(paymentDueJson.getSenderAccount());
            payment.setReceiverName(paymentDueJson.getName());
            payment.setAccountName(paymentDueJson.getAccountName());
            payment.setBatch(paymentDueJson.getBatch());
            payment.setBatchNumber(paymentDueJson.getBatchNumber());
            payment.setAmount(paymentDueJson.getAmount());
            payment.setDueDate(paymentDueJson.getDate());
            payment.setFrequency(paymentDueJson.getFrequency());
            payment.setLineNumber(paymentDueJson.getLineNumber());
            payment.setTransferNumber(paymentDueJson.getTransferNumber());
            payment.setType(paymentDueJson.getType());
            payment.setStatus(paymentDueJson.getStatus());

            payments.add(payment);
        }
        AccountOperations.payments = payments;
        return payments;

    }

    private static PaymentsDueJson requestPayments() throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException {
        String function = "payments";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        return (PaymentsDueJson) ServerUtility.getJsonFromServer("GET", path, "", PaymentsDueJson.class);
    }

    private static RecurringPaymentResponseJson requestRecurringPayment(PaymentDue payment) throws AppErrorException,
            InvalidSessionException, ServerFaultException, NetworkErrorException {
        String function = "payments/recurring";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        // The JSON is built by hand: the account is an unquoted number formatted by Utility, and
        // the transfer number is trimmed and placed between quotes as is.
        String json = "{" + "\"account\":" + Utility.displayUnformattedAccountNumber(payment.getAccount().doubleValue()).trim() + ",";
        json += "\"paymentNumber\":" + "\"" + payment.getTransferNumber().trim() + "\"" + "}";

        return (RecurringPaymentResponseJson) ServerUtility.getJsonFromServer("POST", path, json, RecurringPaymentResponseJson.class);
    }

    public static RecurringPayment getRecurringPayment(PaymentDue payment) throws InvalidSessionException,
            ServerFaultException, NetworkErrorException, AppErrorException {


        RecurringPayment recurringPayment = new RecurringPayment();
        RecurringPaymentResponseJson recurringPaymentResponseJson = requestRecurringPayment(payment);
        // The session id is stored before the fields are copied, so it is kept even if a later
        // step throws.
        ClientSession.setSessionId(recurringPaymentResponseJson.getSessionId());

        recurringPayment.setFrequency(recurringPaymentResponseJson.getFrequency());
        recurringPayment.setAmount(recurringPaymentResponseJson.getAmount());
        recurringPayment.setCustomerId(recurringPaymentResponseJson.getCustomerId());
        recurringPayment.setDate(recurringPaymentResponseJson.getDate());
        recurringPayment.setName(recurringPaymentResponseJson.getName());
        recurringPayment.setPaymentMessage(recurringPaymentResponseJson.getPaymentMessage());
        recurringPayment.setReceiverAccountNumber(recurringPaymentResponseJson.getReceiverAccountNumber());
        recurringPayment.setSenderAccount(recurringPaymentResponseJson.getSenderAccount());
        recurringPayment.setSenderAccountName(recurringPaymentResponseJson.getSenderAccountName());
        recurringPayment.setReceiverName(recurringPaymentResponseJson.getReceiverName());
        recurringPayment.setStatus(recurringPaymentResponseJson.getStatus());
        return recurringPayment;
    }

    private static TransactionResponseJson requestInternalTransaction(PaymentDue payment) throws AppErrorException,
            InvalidSessionException, ServerFaultException, NetworkErrorException {
        String function = "payments/transaction";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" +
                ClientSession.getSessionId() + "/" + function;
        // Same body as the recurring request, but the transfer number is sent under the key
        // transactionNumber.
        String json = "{" + "\"account\":" + Utility.displayUnformattedAccountNumber(payment.getAccount().doubleValue()).trim() + ",";
        json += "\"transactionNumber\":" + "\"" + payment.getTransferNumber().trim() + "\"" + "}";

        return (TransactionResponseJson) ServerUtility.getJsonFromServer("POST", path, json, TransactionResponseJson.class);
    }

    public static InternalTransaction getInternalTransaction(PaymentDue payment) throws InvalidSessionException,
            ServerFaultException, NetworkErrorException, AppErrorException {


        InternalTransaction transaction = new InternalTransaction();
        TransactionResponseJson transactionResponseJson = requestInternalTransaction(payment);
        ClientSession.setSessionId(transactionResponseJson.getSessionId());

        transaction.setAmount(transactionResponseJson.getAmount());
        transaction.setStatus(transactionResponseJson.getStatus());
        transaction.setDate(transactionResponseJson.getDate());
        transaction.setName(transactionResponseJson.getName());
        transaction.setSenderAccountName(transactionResponseJson.getSenderAccountName());
        transaction.setReceiverAccountName(transactionResponseJson.getReceiverAccountName());
        transaction.setReceiverName(transactionResponseJson.getReceiverName());
        transaction.setSenderAccount(transactionResponseJson.getSenderAccount());
        transaction.setReceiverAccount(transactionResponseJson.getReceiverAccount());
        transaction.setReceiverCustomerNumber(transactionResponseJson.getReceiverCustomerNumber());


        return transaction;
    }

    private static PaymentDueResponseJson requestPaymentDue(PaymentDue payment) throws AppErrorException,
            InvalidSessionException, ServerFaultException, NetworkErrorException {
        String function = "payments/payment";
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        // All three identifiers are trimmed and sent as quoted strings. A null value throws
        // NullPointerException before any request is made.
        String json = "{" + "\"batch\":\"" + payment.getBatch().trim() + "\",";
        json += "\"batchNumber\":" + "\"" + payment.getBatchNumber().trim() + "\"" + ",";
        json += "\"lineNumber\":\"" + payment.getLineNumber().trim() + "\"}";

        return (PaymentDueResponseJson) ServerUtility.getJsonFromServer("POST", path, json, PaymentDueResponseJson.class);

    }

    public static PaymentDetails getPaymentDue(PaymentDue payment) throws InvalidSessionException,
            ServerFaultException, NetworkErrorException, AppErrorException {


        PaymentDetails paymentDetails = new PaymentDetails();
        PaymentDueResponseJson paymentDueResponseJson = requestPaymentDue(payment);
        // The new session id is stored before the details are mapped.
        ClientSession.setSessionId(paymentDueResponseJson.getSessionId());

        paymentDetails.setAmount(paymentDueResponseJson.getAmount());

        paymentDetails.setStatus(paymentDueResponseJson.getStatus());
        paymentDetails.setSenderAccount(paymentDueResponseJson.getSenderAccount());
        paymentDetails.setReceiverAccount(paymentDueResponseJson.getReceiverAccount());
        paymentDetails.setDate(paymentDueResponseJson.getDate());
        paymentDetails.setName(paymentDueResponseJson.getName());
        paymentDetails.setPaymentMessage(paymentDueResponseJson.getPaymentMessage());

        paymentDetails.setCustomerId(paymentDueResponseJson.getCustomerId());
        paymentDetails.setAccountName(paymentDueResponseJson.getAccountName());
        paymentDetails.setReceiverName(paymentDueResponseJson.getReceiverName());

        return paymentDetails;
    }

    public static void sendChurnEmail(BigDecimal accountNumber) throws ServerFaultException, InvalidSessionException,
            NetworkErrorException, AppErrorException {
        // The account number is appended with toString, not toPlainString. A BigDecimal with a negative
        // scale therefore appears in scientific form, e.g. new BigDecimal("1E+3") gives "1E+3" in
        // the path. No response body is read.
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + CHURN_FUNCTION + "/" + accountNumber.toString();
        ServerUtility.callServerWithoutJsonResponse("GET", path, "");
    }

    public static boolean isTerminated(BigDecimal accountNumber) {
        return false;
    }

    public static InsuranceInfo checkInsurance(BigDecimal accountNumber, BigDecimal amount)
            throws ServerFaultException, InvalidSessionException, NetworkErrorException, AppErrorException {
        String function = INSURANCE_FUNCTION;
        String path = "deviceId/" + ClientSession.getDeviceId() + "/sessionId/" + ClientSession.getSessionId() + "/" + function;
        // The account number is written with toPlainString, so it never appears in exponent form.
        // The amount goes through double, so a BigDecimal 100 is sent as 100.0.
        String json = "{" + "\"accountNumber\":" + accountNumber.toPlainString() + ",";
        json += "\"amount\":" + amount.doubleValue() + "}";
        InsuranceInfoJson insuranceInfoJson = (InsuranceInfoJson) ServerUtility.getJsonFromServer("POST", path, json, InsuranceInfoJson.class);

        // A null response gives null. The session id from this response is passed into
        // InsuranceInfo and is not written to ClientSession.
        return insuranceInfoJson != null
                ? new InsuranceInfo(
                insuranceInfoJson.getSessionId(),
                insuranceInfoJson.getAccountNumber(),
                insuranceInfoJson.getAmount(),
                insuranceInfoJson.getSum(),
                insuranceInfoJson.getDate(),
                insuranceInfoJson.getStatus())
                : null;
    }
}
