/*
 * Runs the profile, update, applicant and application routes as a logged-in member, each test
 * starting from a Bank that activated returns. The two tests that rewrite member data put it back
 * in a finally block, so later tests still find Ola's original mobile number and Kari's member
 * row.
 */
package no.brivovel.mobilbank.server;

import static no.brivovel.mobilbank.server.Bank.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The member's profile, the applicant info and the product orders. */
public class ProfileTest {

	/**
	 * The profile is deep-copied before the three puts because put changes the node in place. The
	 * caller's profile therefore keeps the values it first read, which the restore in the finally
	 * block depends on. Returns only the status text of the answer.
	 */
	private static String update(Bank bank, JsonNode profile, String address, String mobile, String email) throws Exception {
		ObjectNode changed = ((ObjectNode) profile.deepCopy()).put("firstAddressLine", address).put("mobilePhoneNumber", mobile).put("email", email);
		return bank.post("update", changed.toString()).get("status").asText();
	}

	@Test
	public void profileIsReadUpdatedAndReadBack() throws Exception {
		Bank bank = activated(OLA, OLA_PASSWORD, OLA_MOBILE);
		JsonNode profile = bank.get("profile");
		assertEquals("OK", profile.get("status").asText());
		assertEquals("Ola Nordmann", profile.get("name").asText());
		assertEquals(OLA_MOBILE, profile.get("mobilePhoneNumber").asText());
		assertTrue(profile.get("kid").asText().length() > 0);
		try {
			assertEquals("OK", update(bank, profile, "Storgata 2", "97531864", "ola.nordmann@example.no"));
			JsonNode again = bank.get("profile");
			assertEquals("Storgata 2", again.get("firstAddressLine").asText());
			assertEquals("97531864", again.get("mobilePhoneNumber").asText());
			assertEquals("ola.nordmann@example.no", again.get("email").asText());
		} finally {
			// Puts back the address and email from the first read, and the mobile from OLA_MOBILE.
			// This runs even when an assertion above fails.
			update(bank, profile, profile.get("firstAddressLine").asText(), OLA_MOBILE, profile.get("email").asText());
		}
		// Confirms the restore took effect, since other tests activate Ola with OLA_MOBILE.
		assertEquals(OLA_MOBILE, bank.get("profile").get("mobilePhoneNumber").asText());
	}

	@Test
	public void profileOfAnFnrWithoutMemberIsNotOk() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		try {
			// Moves Kari's member row to FNR 1, so the session's fnr no longer matches any MEDLEM
			// row. The finally block moves it back.
			Bank.update("UPDATE MEDLEM SET FNR=1 WHERE FNR=?", KARI);
			assertEquals("FNR_ERROR", bank.get("profile").get("status").asText());
		} finally {
			Bank.update("UPDATE MEDLEM SET FNR=? WHERE FNR=1", KARI);
		}
	}

	@Test
	public void invalidMobileNumberIsRefused() throws Exception {
		Bank bank = activated(OLA, OLA_PASSWORD, OLA_MOBILE);
		JsonNode profile = bank.get("profile");
		// Each call makes exactly one field invalid and keeps the other valid, so each status
		// names the single field that was refused.
		assertEquals("INVALID_PHONE_NUMBER", update(bank, profile, "Storgata 2", "1234", "ola@example.no"));
		assertEquals("INVALID_EMAIL", update(bank, profile, "Storgata 2", OLA_MOBILE, "ola.example.no"));
	}

	@Test
	public void applicantInfoForTheOrderForms() throws Exception {
		JsonNode info = activated(KARI, KARI_PASSWORD, KARI_MOBILE).get("applicant");
		assertEquals("OK", info.get("status").asText());
		// The name is compared after trim, so padding around it does not fail the test.
		assertEquals("Kari Nordmann", info.get("name").asText().trim());
		// The mobile is compared as a number, because the field is read with asLong.
		assertEquals(Long.parseLong(KARI_MOBILE), info.get("mobile").asLong());
		assertTrue(info.get("hasLoan").asBoolean());
		assertTrue(info.get("creditCardUrl").asText().contains("kredittkort"));
	}

	@Test
	public void eachApplicationReachesTheHost() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		assertEquals("OK", bank.get("extension/10004").get("status").asText());
		assertEquals("OK", bank.get("deferral/10003").get("status").asText());
		assertEquals("OK", bank.get("installment/10003/12").get("status").asText());
		assertEquals("OK", bank.get("insurance/10001").get("status").asText());
		// The four calls above are expected to add four SOKNAD rows, one per call, with types 1 to
		// 4 in call order. The inner query takes Kari's last four rows by ID, and the outer one
		// joins their types in ascending ID order. For example, types 1, 2, 3 and 4 give "1234".
		assertEquals("1234", query("SELECT GROUP_CONCAT(SOKNADSTYPE ORDER BY ID SEPARATOR '') FROM "
				+ "(SELECT ID, SOKNADSTYPE FROM SOKNAD WHERE FNR=? ORDER BY ID DESC LIMIT 4) LAST", KARI));
	}
}
