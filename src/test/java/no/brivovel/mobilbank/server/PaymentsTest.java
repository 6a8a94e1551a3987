/*
 * Tests payee lists, bill validation and payment, and payments due against the running server,
 * each on a freshly activated device. A bill goes through validate first, and the pay call must
 * carry the lineNumber that validate returned. Amounts carry random cents so that rows from
 * earlier runs are not matched. One test changes the message-length setting in the database and
 * restores it afterwards.
 */
package no.brivovel.mobilbank.server;

import static no.brivovel.mobilbank.server.Bank.*;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Payees, bill payments with re-authentication, payments due and their details. */
public class PaymentsTest {

	/**
	 * Gives the date fromToday days away as dd.MM.yyyy, the form used in the bill body and in the
	 * payment details; negative values give past dates.
	 */
	private static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/** An amount whose cents keep each run's payment new. */
	private static String unique(int kroner) {
		// The cents run from 10 to 98, so the result always has two decimals: unique(437) gives
		// something like 437.53.
		return kroner + "." + ThreadLocalRandom.current().nextInt(10, 99);
	}

	/** A bill from Kari's 10001 to Fjordnett Bredbånd AS. */
	private static String bill(String amount, String date, String kid, String message, String lineNumber) {
		// Payee and payer names are percent-encoded in the body; the details answer gives the
		// payee name back decoded.
		return "{\"payerAccount\":10001,\"payeeAccount\":15062246879,\"payeeName\":\"Fjordnett%20Bredb%C3%A5nd%20AS\",\"amount\":"
				+ amount + ",\"date\":\"" + date + "\",\"customerId\":\"" + kid
				+ "\",\"paymentMessage\":\"" + message + "\",\"receipt\":false,\"lineNumber\":\"" + lineNumber
				+ "\",\"name\":\"Kari%20Nordmann\"}";
	}

	private static JsonNode row(JsonNode payments, String type, String amount) {
		for (JsonNode row : payments.get("paymentList")) {
			// compareTo ignores scale, so 1249.50 matches 1249.5 in whichever form the reply gives
			// it.
			if (row.get("type").asText().equals(type) && row.get("amount").decimalValue().compareTo(new BigDecimal(amount)) == 0) {
				return row;
			}
		}
		throw new AssertionError("no " + type + " row of " + amount + " in " + payments);
	}

	@Test
	public void payeesOfTheCustomer() throws Exception {
		JsonNode payees = activated(KARI, KARI_PASSWORD, KARI_MOBILE).get("payees").get("payees");
		assertEquals("Borettslaget Solsiden", payees.get(0).get("name").asText());
		// Read as a long because the 11-digit account number exceeds the int range.
		assertEquals(12540511223L, payees.get(0).get("accountNumber").asLong());
	}

	@Test
	public void billWithoutMessageIsValidated() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		// Removes the paymentMessage key entirely, to check that the server accepts a bill with no
		// message field.
		String bill = bill(unique(212), day(10), "", "", "0").replace(",\"paymentMessage\":\"\"", "");
		assertEquals("OK", bank.post("validate", bill).get("status").asText());
	}

	@Test
	public void messageIsCutToTheSetLengthOfOneLine() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		try {
			// Sets the allowed length to 40, so the decoded 53-character message (Faktura, a space
			// and 45 x) exceeds it; the expected OK shows the server cuts the message rather than
			// refusing it.
			update("UPDATE MOBCONFIG SET CFGVALUE='40' WHERE CFGKEY='MELDINGSLENGDE'");
			String message = "Faktura%20" + "x".repeat(45);
			assertEquals("OK", bank.post("validate", bill(unique(213), day(10), "", message, "0")).get("status").asText());
		} finally {
			// Restores 120 even when the assertion fails, so later tests see the usual length.
			update("UPDATE MOBCONFIG SET CFGVALUE='120' WHERE CFGKEY='MELDINGSLENGDE'");
		}
	}

	@Test
	public void validatedAndPaidBillShowsAmongPaymentsDueWithItsDetails() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		String amount = unique(437);
		JsonNode checked = bank.post("validate", bill(amount, day(10), "", "Faktura%20mars", "0"));
		assertEquals("OK", checked.get("status").asText());
		// Pay repeats the validated bill with the lineNumber from the validate answer in place of
		// 0.
		String paid = bill(amount, day(10), "", "Faktura%20mars", checked.get("lineNumber").asText());
		assertEquals("OK", bank.post("pay", paid).get("status").asText());

		JsonNode row = row(bank.get("payments"), "B", amount);
		// batch, batchNumber and lineNumber from the list row identify the payment for the details
		// request.
		JsonNode detail = bank.post("payments/payment", "{\"batch\":\"" + row.get("batch").asText() + "\",\"batchNumber\":\""
				+ row.get("batchNumber").asText() + "\",\"lineNumber\":\"" + row.get("lineNumber").asText() + "\"}");
		assertEquals("OK", detail.get("status").asText());
		assertEquals("Fjordnett Bredbånd AS", detail.get("receiverName").asText().trim());
		assertEquals(15062246879L, detail.get("receiverAccount").asLong());
		assertEquals(0, new BigDecimal(amount).compareTo(detail.get("amount").decimalValue()));
		// The details date comes back padded, in the same dd.MM.yyyy form that day gives.
		assertEquals(day(10), detail.get("date").asText().trim());
		assertEquals("Faktura mars", detail.get("paymentMessage").asText().trim());
	}

	@Test
	public void billAtTheLimitIsPaidOnlyAfterTheCustomerGivesThePasswordAgain() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		String amount = unique(10000);
		JsonNode checked = bank.post("validate", bill(amount, day(3), "", "Husleie", "0"));
		assertEquals("REAUTHENTICATION_REQUIRED", checked.get("status").asText());
		String paid = bill(amount, day(3), "", "Husleie", checked.get("lineNumber").asText());
		// The first pay is refused with status 500; call is used because post would fail its 200
		// check.
		assertEquals(500, bank.call("POST", "pay", paid).statusCode());

		// Re-authenticates with fnr 0 and the device id, after which the same pay body succeeds.
		JsonNode login = bank.post("authenticate", "{\"fnr\":0,\"deviceId\":\"" + bank.deviceId + "\",\"password\":\""
				+ KARI_PASSWORD + "\",\"checkPassword\":false}");
		assertEquals("OK", login.get("status").asText());
		assertEquals("OK", bank.post("pay", paid).get("status").asText());
		// row throws if the paid bill is missing, so this checks that it is listed.
		row(bank.get("payments"), "B", amount);
	}

	@Test
	public void paymentsDueOfAllThreeKindsAndTheirDetails() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		JsonNode payments = bank.get("payments");
		row(payments, "B", "1249.50");
		JsonNode order = row(payments, "E", "6450.00");
		JsonNode transfer = row(payments, "I", "2000.00");

		// The E row's senderAccount and transferNumber become the account and paymentNumber of the
		// recurring request.
		JsonNode recurring = bank.post("payments/recurring", "{\"account\":" + order.get("senderAccount").asText()
				+ ",\"paymentNumber\":\"" + order.get("transferNumber").asText() + "\"}");
		assertEquals("OK", recurring.get("status").asText());
		assertEquals("Borettslaget Solsiden", recurring.get("receiverName").asText().trim());
		assertEquals("M", recurring.get("frequency").asText());

		JsonNode internal = bank.post("payments/transaction", "{\"account\":" + transfer.get("senderAccount").asText()
				+ ",\"transactionNumber\":\"" + transfer.get("transferNumber").asText() + "\"}");
		assertEquals("OK", internal.get("status").asText());
		assertEquals(10002, internal.get("receiverAccount").asInt());
		assertEquals("Sparekonto", internal.get("receiverAccountName").asText().trim());
	}

	@Test
	public void serverRefusesKidWithMessageAndDueDatesOutsideItsWindow() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		assertEquals("CUSTOMER_ID_AND_TEXT_NOT_ALLOWED", bank.post("validate", bill(unique(50), day(5), "1234567", "Tekst", "0")).get("status").asText());
		// Two days back is refused as lying in the past, and 400 days ahead lies beyond any
		// 13-month span.
		assertEquals("DUE_DATE_BACK_IN_TIME", bank.post("validate", bill(unique(50), day(-2), "", "Tekst", "0")).get("status").asText());
		assertEquals("DUE_DATE_PAST_13_MTH", bank.post("validate", bill(unique(50), day(400), "", "Tekst", "0")).get("status").asText());
	}
}
