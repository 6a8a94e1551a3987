/*
 * Static handlers turn mobile-bank requests from a device into calls to the RPG backend wrappers
 * and turn the results into JSON strings. Each public method either fetches data or parses the
 * request JSON, then hands it to a private helper. The helper looks up the user's fnr in
 * ServerSession by device id, calls a wrapper, and builds the response with a new session id from
 * ServerSession.getNewSessionId. Failures are logged and come back to the caller as null. Payments
 * run in two steps, VERIFY then CONFIRM, which share the reauthentication state kept by
 * UserOperations.
 */
package no.brivovel.mobilbank.server;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.enums.PaymentDueStatus;
import no.brivovel.mobilbank.enums.PaymentStatus;
import no.brivovel.mobilbank.enums.RecurringPaymentStatus;
import no.brivovel.mobilbank.enums.TransactionStatus;
import no.brivovel.mobilbank.json.BaseJson;
import no.brivovel.mobilbank.json.PayeeJson;
import no.brivovel.mobilbank.json.PayeesJson;
import no.brivovel.mobilbank.json.PaymentDueJson;
import no.brivovel.mobilbank.json.PaymentDueRequestJson;
import no.brivovel.mobilbank.json.PaymentDueResponseJson;
import no.brivovel.mobilbank.json.PaymentJson;
import no.brivovel.mobilbank.json.PaymentsDueJson;
import no.brivovel.mobilbank.json.RecurringPaymentRequestJson;
import no.brivovel.mobilbank.json.RecurringPaymentResponseJson;
import no.brivovel.mobilbank.json.TransactionRequestJson;
import no.brivovel.mobilbank.json.TransactionResponseJson;
import no.brivovel.rpg.Payee;
import no.brivovel.rpg.PayeesRpgWrapper;
import no.brivovel.rpg.Payment;
import no.brivovel.rpg.PaymentDue;
import no.brivovel.rpg.PaymentDueResult;
import no.brivovel.rpg.PaymentRpgWrapper;
import no.brivovel.rpg.PaymentsDueRpgWrapper;
import no.brivovel.rpg.RecurringPaymentResult;
import no.brivovel.rpg.TransactionResult;

public class PaymentOperations {

	/**
	 * Loaded from Config on the first processPayment call and then reused by every later call. The
	 * value "-" turns off URL decoding of the payment texts.
	 */
	private static String encoding;
	/**
	 * Function codes passed to the RPG wrappers: GET is used for fetching one due payment, and
	 * VERIFY and CONFIRM are the only codes the payment flow accepts.
	 */
	private static final String GET = "0";
	private static final String VERIFY = "1";
	private static final String CONFIRM = "2";
	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	/**
	 * Returns the payee list as JSON text, or null if the backend lookup failed.
	 */
	public static String getPayeesJsonString(String deviceId) {
		PayeesJson payeesJson = PaymentOperations.getPayees(deviceId);
		if (payeesJson == null) {
			logger.log(Level.SEVERE,
					"payeesJson er null. " + "Noe gikk galt i Payments.getPayeesJsonString()", deviceId);
			return null;
		}
		return payeesJson.jsonToString();
	}

	/**
	 * Caps the backend list at Config.getNumberOfPayees(). For example, with a cap of 20 and 35
	 * payees from RPG, subList keeps the first 20 in backend order; with 12 payees all are kept.
	 * The counter check in the loop stops at the same cap. Only name and account number are copied
	 * into each PayeeJson.
	 */
	private static PayeesJson getPayees(String deviceId) {
		BigDecimal userId = ServerSession.getFnr(deviceId);
		List<Payee> rpgPayees = PayeesRpgWrapper.getPayees(userId, Config.getAS400UserId());
		if (rpgPayees == null) {
			logger.log(Level.SEVERE, "rpgPayees er null. " + "Noe gikk galt i Payments.getPayees()", deviceId);
			return null;
		}
		int maxPayees = Config.getNumberOfPayees();
		logger.log(Level.FINEST, "Max antall betalingsmottakere: " + maxPayees);
		logger.log(Level.FINEST, "rpgPayees.size(): " + rpgPayees.size());
		int counter = 0;
		List<Payee> tmpPayees = null;
		if (rpgPayees.size() > maxPayees) {
			// subList gives a view of the backend list rather than a new list, so the loop reads
			// the RPG list directly.
			tmpPayees = rpgPayees.subList(0, maxPayees);
		} else {
			tmpPayees = rpgPayees;
		}
		List<PayeeJson> payees = new ArrayList<PayeeJson>();
		PayeeJson payee;
		for (Payee p : tmpPayees) {
			if (counter >= maxPayees)
				break;
			payee = new PayeeJson(p.getName(), p.getAccountNumber());
			payees.add(payee);
			counter++;
		}
		// The session id is fetched only after the backend call succeeded, so a failed lookup
		// returns null without asking ServerSession for a new id.
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		PayeesJson payeesJson = new PayeesJson(newSessionId, payees);
		return payeesJson;
	}

	/**
	 * The function code is checked before parsing: null or anything other than "1" or "2" returns
	 * null. Any JSON parse, mapping or IO error is logged with the device id and also returns
	 * null, so callers see a single failure value.
	 */
	public static String getProcessedPaymentJsonString(String deviceId, String jsonString, String function) {
		if (function == null || (!function.equals(VERIFY) && !function.equals(CONFIRM))) {
			logger.log(Level.SEVERE, "Feil funksjonskode oppgitt i getProcessedPaymentJsonString(): " + function
					+ ". Må være enten " + VERIFY + " eller " + CONFIRM, deviceId);
			return null;
		}
		PaymentJson paymentJsonData;
		try {
			paymentJsonData = (PaymentJson) PaymentJson.stringToJsonObject(jsonString, PaymentJson.class);
		} catch (JsonParseException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getProcessedPaymentJsonString()", e);
			return null;
		} catch (JsonMappingException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getProcessedPaymentJsonString()", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getProcessedPaymentJsonString()", e);
			return null;
		}
		PaymentJson paymentJson = processPayment(deviceId,paymentJsonData, function);
		if (paymentJson == null) {
			logger.log(Level.SEVERE, "paymentJson er null. " + "Noe gikk galt i Payments.processPayment()", deviceId);
			return null;
		}
		return paymentJson.jsonToString();
	}

	/**
	 * Runs one payment step against RPG. It checks reauthentication on CONFIRM, decodes the text
	 * fields, calls the backend, checks the due date locally and, on VERIFY, may downgrade an OK
	 * result to REAUTHENTICATION_REQUIRED. A null return means reauthentication failed or the
	 * backend returned nothing.
	 */
	private static PaymentJson processPayment(String deviceId, PaymentJson data, String function) {
		Payment payment;
		// A missing amount counts as zero, so under a positive reauthentication limit it never
		// triggers reauthentication.
		BigDecimal amount = data.getAmount();
		if (amount == null)
			amount = BigDecimal.ZERO;
		String payeeName = "";
		String paymentMessage = "";
		String date = data.getDate();
		String name = "";
		// Reautentiser hvis påkrevd
		if (function.equals(CONFIRM) && Config.getReauthentication()
				&& (amount.compareTo(new BigDecimal(Config.getReauthenticationLimit())) >= 0)) {
			// This runs only for CONFIRM, when reauthentication is enabled and amount >= limit;
			// with a limit of 5000, an amount of exactly 5000 gives compareTo 0 and is checked.
			// The stored value must be exactly "true". It is deleted once used, so a second
			// CONFIRM needs a fresh reauthentication.
			String authenticated = UserOperations.getReauthenticationValue(deviceId);
			if (authenticated == null || !authenticated.equals("true")) {
				logger.log(Level.SEVERE, "Feil ved reautentisering. Bekreftelse av betaling ble ikke fullført. authenticated: " + authenticated, deviceId);
				return null;
			}
			UserOperations.deleteReauthenticationValue(deviceId);
		}
		// Lazy load: the Config value read on the first call stays in use for the life of the
		// class.
		if (encoding == null)
			encoding = Config.getEncoding();
		// URLDecoder turns "+" into a space and each %XX into a byte in the configured charset, so
		// "Husleie+mai" becomes "Husleie mai".
		if (!encoding.equals("-")) {
			try {
				// If a text is missing or a decode fails, the field keeps its initial value and the
				// payment still goes on to the RPG call.
				if (data.getPaymentMessage() != null)
					paymentMessage = URLDecoder.decode(data.getPaymentMessage(), encoding);
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.SEVERE, "Noe gikk galt ved dekoding av bilagstekst  i encoding " + encoding, deviceId);
				logger.log(Level.SEVERE, "UnsupportedEncodingException i overfoer()", e);
			}
			try {
				if (data.getPayeeName() != null)
					payeeName = URLDecoder.decode(data.getPayeeName(), encoding);
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.SEVERE, "Noe gikk galt ved dekoding av bilagstekst  i encoding " + encoding, deviceId);
				logger.log(Level.SEVERE, "UnsupportedEncodingException i overfoer()", e);
			}
			try {
				if (data.getName() != null)
					name = URLDecoder.decode(data.getName(), encoding);
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.SEVERE, "Noe gikk galt ved dekoding av bilagstekst  i encoding " + encoding, deviceId);
				logger.log(Level.SEVERE, "UnsupportedEncodingException i overfoer()", e);
			}
		} else {
			// Without decoding, the raw request values are passed on, so a field missing from the
			// request reaches RPG as null instead of the empty string the decode branch leaves.
			paymentMessage = data.getPaymentMessage();
			payeeName = data.getPayeeName();
			name = data.getName();
		}
		// The undecoded date string goes to the backend as is; the same string is parsed again
		// below for the local range checks.
		payment = PaymentRpgWrapper.processPayment(Config.getAS400UserId(), function, ServerSession.getFnr(deviceId),
				data.getPayerAccount(), data.getPayeeAccount(), payeeName, amount, date, data.getCustomerId(),
				paymentMessage, data.getReceipt(), "N", data.getLineNumber(), name);
		if (payment == null) {
			logger.log(Level.SEVERE, "RpgPayment er null. " + "Noe gikk galt i Payments.validatePayment()", deviceId);
			return null;
		}
		// The local date checks are skipped when RPG has already reported INCORRECT_DUE_DATE.
		// Otherwise they can override the backend's status.
		if (payment.getStatus() != PaymentStatus.INCORRECT_DUE_DATE) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Calendar today = Calendar.getInstance();
			Calendar dueDate = Calendar.getInstance();
			Calendar max = Calendar.getInstance();
			try {
				// The pattern is dd.MM.yyyy and SimpleDateFormat is lenient by default, so an
				// out-of-range day rolls into the next month instead of failing. A null or
				// unparsable date falls into the catch and leaves dueDate at the current time.
				dueDate.setTime(sdf.parse(date));
			} catch (Exception e) {
				payment.setStatus(PaymentStatus.INCORRECT_DUE_DATE);
				e.printStackTrace();
			}
			// Copying today's time of day onto the due date makes the comparison work by calendar
			// day: a due date of today equals now and passes, while yesterday counts as before.
			// After a failed parse, dueDate equals today, so INCORRECT_DUE_DATE is not
			// overwritten.
			dueDate.set(Calendar.HOUR, today.get(Calendar.HOUR));
			dueDate.set(Calendar.MINUTE, today.get(Calendar.MINUTE));
			dueDate.set(Calendar.SECOND, today.get(Calendar.SECOND));
			dueDate.set(Calendar.MILLISECOND, today.get(Calendar.MILLISECOND));
			dueDate.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY));
			dueDate.set(Calendar.AM_PM, today.get(Calendar.AM_PM));
			// The upper bound is now plus 13 months; a later due date gets DUE_DATE_PAST_13_MTH.
			max.add(Calendar.MONTH, 13);
			logger.log(Level.FINEST, "date: " + dueDate, deviceId);
			logger.log(Level.FINEST, "today: " + today, deviceId);
			logger.log(Level.FINEST, "max: " + max, deviceId);
			if (dueDate.before(today)) {
				payment.setStatus(PaymentStatus.DUE_DATE_BACK_IN_TIME);
			} else if (dueDate.after(max)) {
				payment.setStatus(PaymentStatus.DUE_DATE_PAST_13_MTH);
			}
		}
		// Sett påkrevd reautentiseringsstatus ved verifisering hvis påkrevd
		if (function.equals(VERIFY)
				&& (Config.getReauthentication() && payment.getStatus() == PaymentStatus.OK
						&& (amount.compareTo(new BigDecimal(Config.getReauthenticationLimit())) >= 0))) {
			// Only a payment still OK after the date checks is changed, so a date error wins over
			// the reauthentication request. UserOperations records for this device that
			// reauthentication is needed before CONFIRM.
			payment.setStatus(PaymentStatus.REAUTHENTICATION_REQUIRED);
			UserOperations.setReauthenticationRequired(deviceId);
		}
		// The response fields come from the backend's Payment, not from the request, and the
		// status may have been overridden above.
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		PaymentJson paymentJson = new PaymentJson(payment.getStatus(), payment.getReceipt(),
				payment.getPayeeAccount(), payment.getPayerAccount(), payment.getAmount(), newSessionId,
				payment.getPaymentMessage(), payment.getCustomerId(), payment.getPayeeName(), payment.getDate(),
				payment.getName(), payment.getAccountName(), payment.getLineNumber());
		return paymentJson;
	}

	/**
	 * Returns the due payments as JSON text, or null if the backend lookup failed.
	 */
	public static String getPaymentsDueJsonString(String deviceId) {
		PaymentsDueJson paymentsDueJson = PaymentOperations.getPaymentsDue(deviceId);
		if (paymentsDueJson == null) {
			logger.log(Level.SEVERE,
					"paymentsDueJson er null. Noe gikk galt i PaymentsDue.getPaymentsDueJsonString()", deviceId);
			return null;
		}
		return paymentsDueJson.jsonToString();
	}

	/**
	 * Same capping as getPayees but with Config.getMaxPaymentCount(). Each PaymentDueJson carries
	 * the batch, batch number and line number that a later getPaymentJsonString request sends back
	 * to identify the payment.
	 */
	private static PaymentsDueJson getPaymentsDue(String deviceId) {
		BigDecimal userId = ServerSession.getFnr(deviceId);
		List<PaymentDue> rpgPayments = PaymentsDueRpgWrapper.getPaymentsDue(userId, Config.getAS400UserId());
		if (rpgPayments == null) {
			logger.log(Level.SEVERE, "payments er null. Noe gikk galt i PaymentsDueRpgWrapper.getPaymentsDue()", deviceId);
			return null;
		}
		int maxPayments = Config.getMaxPaymentCount();
		logger.log(Level.FINEST, "Max antall betalinger: " + maxPayments);
		logger.log(Level.FINEST, "rpgPayments.size(): " + rpgPayments.size());
		int counter = 0;
		List<PaymentDue> tmpPayments = null;
		if (rpgPayments.size() > maxPayments) {
			// subList gives a view of the first maxPayments entries of the backend list.
			tmpPayments = rpgPayments.subList(0, maxPayments);
		} else {
			tmpPayments = rpgPayments;
		}
		List<PaymentDueJson> payments = new ArrayList<PaymentDueJson>();
		PaymentDueJson payment;
		for (PaymentDue p : tmpPayments) {
			if (counter >= maxPayments)
				break;
			payment = new PaymentDueJson(p.getSenderAccount(), p.getAccountName(), p.getType(), p.getDate(), p.getName(),
					p.getStatus(), p.getAmount(), p.getBatch(), p.getBatchNumber(), p.getLineNumber(),
					p.getTransferNumber(), p.getFrequency());
			payments.add(payment);
			counter++;
		}
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		PaymentsDueJson paymentsDueJson = new PaymentsDueJson(newSessionId, payments);
		return paymentsDueJson;
	}

	/**
	 * Parses a PaymentDueRequestJson. A parse, mapping or IO error is logged and returns null
	 * before the backend is called.
	 */
	public static String getPaymentJsonString(String deviceId, String jsonString) {
		PaymentDueRequestJson inputJson;
		try {
			inputJson = (PaymentDueRequestJson) PaymentDueRequestJson.stringToJsonObject(jsonString, PaymentDueRequestJson.class);
		} catch (JsonParseException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getPaymentJsonString()", e);
			return null;
		} catch (JsonMappingException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getPaymentJsonString()", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getPaymentJsonString()", e);
			return null;
		}
		PaymentDueResponseJson responseJson = getPaymentDue(deviceId, inputJson);
		if (responseJson == null) {
			logger.log(Level.SEVERE, "ResponseJson er null. Noe gikk galt i PaymentsOperations.getPaymentJsonString()",deviceId);
			return null;
		}
		return responseJson.jsonToString();
	}

	/**
	 * Fetches one due payment with the GET function code. The payment is identified by account,
	 * batch, batch number and line number.
	 */
	private static PaymentDueResponseJson getPaymentDue(String deviceId, PaymentDueRequestJson inputJson) {
		PaymentDueResult result;
		BigDecimal user = ServerSession.getFnr(deviceId);
		BigDecimal account = inputJson.getAccount();
		String batch = inputJson.getBatch();
		String batchNo = inputJson.getBatchNumber();
		String lineNo = inputJson.getLineNumber();
		// A missing account is sent to the backend as zero.
		result = PaymentsDueRpgWrapper.getPayment(GET, user, (account == null ? new BigDecimal(0) : account), batch, batchNo, lineNo);
		if (result == null) {
			logger.log(Level.SEVERE, "result er null. Noe gikk galt i PaymentsOperations.getPaymentDue()",deviceId);
			return null;
		}
		logger.log(Level.FINEST, "linjenummer: " + lineNo.toString(), deviceId);
		PaymentDueStatus status = result.getStatus();
		// A payment the backend can't find is logged but still answered with a normal response
		// carrying the MISSING_PAYMENT status, not with null.
		if (status == PaymentDueStatus.MISSING_PAYMENT) {
			logger.log(Level.SEVERE, "Fant ikke betalingen " + batch.trim() + '/' + batchNo + '/' + lineNo,deviceId);
		}
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		PaymentDueResponseJson responseJson = new PaymentDueResponseJson(newSessionId, status, result.getName(),
				result.getAccount(), result.getAccountName(), result.getDate(), result.getAmount(),
				result.getReceiverName(), result.getReceiverAccountNumber(),result.getCustomerId(), result.getPaymentMessage());
		return responseJson;
	}

	/**
	 * Parses a RecurringPaymentRequestJson and returns the recurring payment as JSON text. Any
	 * parse or lookup failure gives null.
	 */
	public static String getRecurringPaymentJsonString(String deviceId, String jsonString) {
		RecurringPaymentRequestJson inputJson;
		try {
			inputJson = (RecurringPaymentRequestJson) RecurringPaymentRequestJson.stringToJsonObject(jsonString, RecurringPaymentRequestJson.class);
		} catch (JsonParseException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getRecurringPaymentJsonString()", e);
			return null;
		} catch (JsonMappingException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getRecurringPaymentJsonString()", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getRecurringPaymentJsonString()", e);
			return null;
		}
		RecurringPaymentResponseJson responseJson = getRecurringPayment(deviceId, inputJson);
		if (responseJson == null) {
			logger.log(Level.SEVERE, "ResponseJson er null. Noe gikk galt i PaymentsOperations.getRecurringPaymentJsonString()",deviceId);
			return null;
		}
		return responseJson.jsonToString();
	}

	/**
	 * Looks up a recurring payment by account and payment number. Unlike getPaymentDue, the
	 * account is passed on as given, with no zero default.
	 */
	private static RecurringPaymentResponseJson getRecurringPayment(String deviceId, RecurringPaymentRequestJson inputJson) {
		RecurringPaymentResult result;
		BigDecimal user = ServerSession.getFnr(deviceId);
		BigDecimal account = inputJson.getAccount();
		String fopdRsnr = inputJson.getPaymentNumber();
		result = PaymentsDueRpgWrapper.getFopd(user, account, fopdRsnr);
		if (result == null) {
			logger.log(Level.SEVERE, "result er null. Noe gikk galt i PaymentsOperations.getRecurringPayment()",deviceId);
			return null;
		}
		logger.log(Level.FINEST, "oppdragsnummer: " + fopdRsnr, deviceId);
		RecurringPaymentStatus status = result.getStatus();
		// MISSING_FOPD is logged but still returned to the client as a normal response with that
		// status.
		if (status == RecurringPaymentStatus.MISSING_FOPD) {
			logger.log(Level.SEVERE, "Fant ikke oppdraget " + fopdRsnr.trim(),deviceId);
		}
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		RecurringPaymentResponseJson responseJson = new RecurringPaymentResponseJson(newSessionId, status, result.getName(),
				result.getSenderAccount(), result.getSenderAccountName(), result.getAmount(),
				result.getReceiverName(), result.getReceiverAccountNumber(), result.getCustomerId(),
				result.getPaymentMessage(), result.getFrequency());
		return responseJson;
	}

	/**
	 * Parses a TransactionRequestJson and returns the transfer as JSON text, or null if parsing or
	 * the lookup failed.
	 */
	public static String getTransferJsonString(String deviceId, String jsonString) {
		TransactionRequestJson inputJson;
		try {
			inputJson = (TransactionRequestJson) TransactionRequestJson.stringToJsonObject(jsonString, TransactionRequestJson.class);
		} catch (JsonParseException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getTransferJsonString()", e);
			return null;
		} catch (JsonMappingException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getTransferJsonString()", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getTransferJsonString()", e);
			return null;
		}
		TransactionResponseJson responseJson = getTransfer(deviceId, inputJson);
		if (responseJson == null) {
			logger.log(Level.SEVERE, "ResponseJson er null. Noe gikk galt i PaymentsOperations.getTransferJsonString()",deviceId);
			return null;
		}
		return responseJson.jsonToString();
	}

	/**
	 * Looks up one transfer by account and transaction number through PaymentsDueRpgWrapper. The
	 * response follows the same pattern as the other lookups: a new session id, the status, and
	 * the backend's fields.
	 */
	private static TransactionResponseJson getTransfer(String deviceId,
			TransactionRequestJson inputJson) {
		TransactionResult result;
		BigDecimal user = ServerSession.getFnr(deviceId);
		BigDecimal account = inputJson.getAccount();
		String transactionNumber = inputJson.getTransactionNumber();
		result = PaymentsDueRpgWrapper.getTransfer(user, account, transactionNumber);
		if (result == null) {
			logger.log(Level.SEVERE, "Rpg-resultat er null. Noe gikk galt i PaymentsOperations.getTransfer()",deviceId);
			return null;
		}
		logger.log(Level.FINEST, "oppdragsnummer: " + transactionNumber, deviceId);
		TransactionStatus status = result.getStatus();
		// A missing transfer is logged but still answered with the MISSING_TRANSACTION status
		// rather than null.
		if (status == TransactionStatus.MISSING_TRANSACTION) {
			logger.log(Level.SEVERE, "Fant ikke overføringen " + transactionNumber.trim(),deviceId);
		}
		String newSessionId = ServerSession.getNewSessionId(deviceId);
		TransactionResponseJson responseJson = new TransactionResponseJson(newSessionId, status, result.getName(),
				result.getSenderAccount(), result.getReceiverAccountName(), result.getDate(), result.getAmount(),
				result.getReceiverCustomerNumber(), result.getReceiverName(),
				result.getReceiverAccount(), result.getSenderAccountName());
		return responseJson;
	}
	
}
