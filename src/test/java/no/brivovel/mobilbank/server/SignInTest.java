/*
 * Drives the login flow through a Bank client. A new device gets TOKEN_REQUIRED and an SMS code,
 * token() accepts that code once, and only then do session routes answer 200. The two tests that
 * can leave MOBSPERR rows for a member delete them in a finally block, so that member can still
 * log in elsewhere.
 */
package no.brivovel.mobilbank.server;

import static no.brivovel.mobilbank.server.Bank.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in, activate the device with the SMS code, lock and log out, through the servlet and the stand-in host. */
public class SignInTest {

	@Test
	public void newDeviceGetsCodeBySmsAndTheCodeOpensSessionRoutes() throws Exception {
		Bank bank = new Bank();
		String status = bank.login(KARI, KARI_PASSWORD).get("status").asText();
		assertEquals("TOKEN_REQUIRED", status);
		// The login gave the client a device id of 36 characters, the length of a UUID in text
		// form.
		assertEquals(36, bank.deviceId.length());
		// The latest SMS to Kari's mobile carries the one-time code text.
		assertTrue(query("SELECT TEKST FROM SMS WHERE TELEFON=? ORDER BY ID DESC LIMIT 1", KARI_MOBILE).endsWith("er din engangskode for mobilbanken."));

		// lastCode reads the newest code sent to this mobile. Once it is accepted, the accounts
		// route opens.
		assertEquals("OK", bank.token(lastCode(KARI_MOBILE)).get("status").asText());
		assertEquals(200, bank.call("GET", "accounts", null).statusCode());
	}

	@Test
	public void tenDigitFnrLogsInAndActivatedDeviceNeedsNoCode() throws Exception {
		Bank bank = activated(OLA, OLA_PASSWORD, OLA_MOBILE);
		assertEquals("OK", bank.login(OLA, OLA_PASSWORD).get("status").asText());
		assertEquals(200, bank.call("GET", "accounts", null).statusCode());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		Bank bank = new Bank();
		bank.login(KARI, KARI_PASSWORD);
		String code = lastCode(KARI_MOBILE);
		try {
			// Picks a code that cannot be the real one: 999999, or 999998 when the real code is
			// 999999.
			assertEquals("INCORRECT_TOKEN", bank.token(code.equals("999999") ? "999998" : "999999").get("status").asText());
			assertEquals("OK", bank.token(code).get("status").asText());
			assertEquals("INCORRECT_TOKEN", bank.token(code).get("status").asText()); // a code is used once
		} finally {
			update("DELETE FROM MOBSPERR WHERE DMOSPFNR=?", KARI);
		}
	}

	@Test
	public void unknownUserIsUnregistered() throws Exception {
		assertEquals("UNREGISTERED_USER", new Bank().login("22222222222", "x").get("status").asText());
	}

	@Test
	public void wrongPasswordsInARowDisableTheUser() throws Exception {
		try {
			Bank bank = new Bank();
			assertEquals("INCORRECT_PASSWORD", bank.login(OLA, "feil").get("status").asText());
			assertEquals("INCORRECT_PASSWORD", bank.login(OLA, "feil").get("status").asText());
			// The third wrong password in a row already answers USER_DISABLED, and the next line
			// shows that even the right password is then refused.
			assertEquals("USER_DISABLED", bank.login(OLA, "feil").get("status").asText());
			assertEquals("USER_DISABLED", bank.login(OLA, OLA_PASSWORD).get("status").asText());
		} finally {
			update("DELETE FROM MOBSPERR WHERE DMOSPFNR=?", OLA);
		}
	}

	@Test
	public void lockRefusesTheOldSessionAndLoginOpensAgain() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		String old = bank.sessionId;
		assertEquals(200, bank.call("POST", "lock", "").statusCode());
		// Puts the old id back in case the client changed it on lock, so the next call tests the
		// server's answer to that id.
		bank.sessionId = old;
		assertEquals(403, bank.call("GET", "accounts", null).statusCode());
		assertEquals("OK", bank.login(KARI, KARI_PASSWORD).get("status").asText());
		// The new login opens a new session rather than reviving the locked one.
		assertNotEquals(old, bank.sessionId);
		assertEquals(200, bank.call("GET", "accounts", null).statusCode());
	}

	@Test
	public void logoutForgetsTheDevice() throws Exception {
		Bank bank = activated(KARI, KARI_PASSWORD, KARI_MOBILE);
		String old = bank.sessionId;
		assertEquals(200, bank.call("POST", "logout", "").statusCode());
		bank.sessionId = old;
		assertEquals(403, bank.call("GET", "accounts", null).statusCode());
		// Logout deleted every MOBSESJON row of this device.
		assertTrue(query("SELECT COUNT(*) FROM MOBSESJON WHERE DMOSDID=?", bank.deviceId).equals("0"));
		// With the device id cleared, the client logs in without a known device, so the answer
		// shows that a code is needed again.
		bank.deviceId = null;
		assertEquals("TOKEN_REQUIRED", bank.login(KARI, KARI_PASSWORD).get("status").asText());
	}
}
