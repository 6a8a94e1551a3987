/*
 * Runs end-to-end tests against the running server, each on a device freshly activated through
 * Bank. They compare the answers with fixed fixture values or with rows read straight from the
 * database. Each JSON answer hands on a new session id that the Bank object keeps, so calls within
 * a test must go through the same object, one after another.
 */
package no.brivovel.mobilbank.server;

import static no.brivovel.mobilbank.server.Bank.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Accounts, transactions, transfers, churn and the insurance check, on a session from a real login. */
public class AccountsTest {

	/**
	 * Fetches the account list anew on each call, so balances read after a transfer reflect it;
	 * throws AssertionError when no account has the number.
	 */
	private static JsonNode account(Bank bank, int number) throws Exception {
		for (JsonNode account : bank.get("accounts").get("accounts")) {
			if (account.get("accountNumber").asInt() == number) {
				return account;
			}
		}
		throw new AssertionError("no account " + number);
	}

	/**
	 * Sends an empty date and a percent-encoded description, and returns only the status text, so
	 * refused transfers can be compared by their status name.
	 */
	private static String transfer(Bank bank, int from, int to, String amount) throws Exception {
		return bank.post("transfer", "{\"accountNumberFrom\":" + from + ",\"accountNumberTo\":" + to + ",\"amount\":" + amount
				+ ",\"date\":\"\",\"description\":\"Til%20sparing\"}").get("status").asText();
	}

	@Test
	public void accountsShowAmountsAndFlagsAsTheHostHoldsThem() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		JsonNode accounts = bank.get("accounts").get("accounts");
		assertEquals(4, accounts.size());
		JsonNode savings = account(bank, 10002);
		assertEquals("Sparekonto", savings.get("accountName").asText());
		// Compared as text, so the reply must keep two decimals: 80000 or 80000.0 would fail.
		assertEquals("80000.00", savings.get("balance").asText());
		assertFalse(savings.get("allowTransferFrom").asBoolean());
		JsonNode card = account(bank, 10004);
		assertFalse(card.get("showBalance").asBoolean());
		// A card whose balance is hidden still reports 0.00 rather than leaving the field out.
		assertEquals("0.00", card.get("balance").asText());
		assertTrue(card.get("showDisposableAmount").asBoolean());
	}

	@Test
	public void transactionsOfOneAccountWithTheReservationDateFromItsText() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		JsonNode reply = bank.get("accounts/10001/transactions");
		assertEquals(10001, reply.get("account").get("accountNumber").asInt());
		JsonNode reservation = reply.get("transactions").get(0);
		String text = reservation.get("description").asText();
		assertTrue(text, text.startsWith("Reservasjon"));
		// The reservation text holds its date in parentheses as dd.MM.yyyy; splitting on the dots
		// and keeping the last two digits of the year gives the ddMMyy form of the date field.
		String[] date = text.substring(text.indexOf('(') + 1, text.indexOf(')')).split("\\.");
		assertEquals(date[0] + date[1] + date[2].substring(2), reservation.get("date").asText());
	}

	@Test
	public void transferMovesMoneyBetweenOwnAccounts() throws Exception {
		Bank bank = activated(OLA, OLA_PASSWORD, OLA_MOBILE);
		BigDecimal from = new BigDecimal(account(bank, 20001).get("balance").asText());
		BigDecimal to = new BigDecimal(account(bank, 20002).get("balance").asText());

		assertEquals("OK", transfer(bank, 20001, 20002, "250.50"));

		// BigDecimal equals checks scale: the balances and 250.50 all have two decimals, so the
		// result keeps scale 2 and matches only if the server answers with two decimals.
		assertEquals(from.subtract(new BigDecimal("250.50")), new BigDecimal(account(bank, 20001).get("balance").asText()));
		assertEquals(to.add(new BigDecimal("250.50")), new BigDecimal(account(bank, 20002).get("balance").asText()));
		// The first listed transaction is taken to be the transfer just made; the description sent
		// as Til%20sparing comes back decoded and padded, hence trim.
		JsonNode out = bank.get("accounts/20001/transactions").get("transactions").get(0);
		assertEquals("Til sparing", out.get("description").asText().trim());
		assertEquals(-250.50, out.get("amount").asDouble(), 0.001);
		JsonNode in = bank.get("accounts/20002/transactions").get("transactions").get(0);
		assertEquals(250.50, in.get("amount").asDouble(), 0.001);
	}

	@Test
	public void hostRefusesTransfersItDoesNotAllow() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		assertEquals("INSUFFICIENT_FUNDS", transfer(bank, 10001, 10002, "999999"));
		assertEquals("NOT_ALLOWED_TO_SAME_ACCOUNT", transfer(bank, 10001, 10001, "10"));
		assertEquals("NOT_ALLOWED_FROM_THIS_ACCOUNT", transfer(bank, 10002, 10001, "10"));
		assertEquals("OTHER_ERROR", transfer(bank, 10001, 10002, "-5"));
	}

	@Test
	public void churnRequestReachesTheHost() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		int before = Integer.parseInt(query("SELECT COUNT(*) FROM CHURN WHERE KONTONR=10003"));
		// The churn route answers a plain OK, not JSON, so this uses call, because get would parse
		// the body as JSON.
		assertEquals("OK", bank.call("GET", "churn/10003", null).body());
		assertEquals(before + 1, Integer.parseInt(query("SELECT COUNT(*) FROM CHURN WHERE KONTONR=10003")));
	}

	@Test
	public void insuranceCheckGivesTheHostsAmountAndDueDate() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		JsonNode info = bank.post("check_insurance", "{\"accountNumber\":10001,\"amount\":500}");
		assertEquals("OK", info.get("status").asText());
		assertEquals(189.0, info.get("sum").asDouble(), 0.001);
		// The reply date must equal the due date from the table, formatted as yyyyMMdd.
		assertEquals(query("SELECT DATE_FORMAT(FORFALL, '%Y%m%d') FROM FORSIKRINGSTREKK WHERE KONTONR=10001"), info.get("date").asText());
	}
}
