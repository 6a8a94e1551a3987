package no.brivovel.mobilbank.server;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * A device talking to the running server as the app does: log in, activate with the code that the
 * stand-in host recorded for the SMS, then session routes with the session id each answer hands on.
 */
public class Bank {
	public static final String KARI = "12057512345", KARI_PASSWORD = "Sommer2026", KARI_MOBILE = "91234567";
	public static final String OLA = "1028054321", OLA_PASSWORD = "Vinter2026", OLA_MOBILE = "98765432";
	private static final ObjectMapper JSON = new ObjectMapper();

	public String deviceId;
	public String sessionId;

	public JsonNode login(String fnr, String password) throws Exception {
		String body = "{\"fnr\":" + fnr + ",\"deviceId\":" + (deviceId == null ? "null" : "\"" + deviceId + "\"")
				+ ",\"password\":\"" + password + "\",\"checkPassword\":false}";
		JsonNode reply = json(Https.call("POST", "/v3/companyId/1/login", body));
		if (reply.hasNonNull("deviceId")) {
			deviceId = reply.get("deviceId").asText();
		}
		sessionId = reply.get("sessionId").asText();
		return reply;
	}

	public JsonNode token(String code) throws Exception {
		JsonNode reply = json(Https.call("POST", "/v3/deviceId/" + deviceId + "/token", "{\"token\":\"" + code + "\"}"));
		sessionId = reply.get("sessionId").asText();
		return reply;
	}

	/** A new device of the customer, logged in and activated. */
	public static Bank activated(String fnr, String password, String mobile) throws Exception {
		Bank bank = new Bank();
		assertEquals("TOKEN_REQUIRED", bank.login(fnr, password).get("status").asText());
		assertEquals("OK", bank.token(lastCode(mobile)).get("status").asText());
		return bank;
	}

	/** Calls a session route; a JSON answer hands on the next session id. */
	public HttpResponse<String> call(String method, String route, String body) throws Exception {
		HttpResponse<String> response = Https.call(method, "/v3/deviceId/" + deviceId + "/sessionId/" + sessionId + "/" + route, body);
		if (response.statusCode() == 200 && response.body().startsWith("{")) {
			JsonNode reply = JSON.readTree(response.body());
			if (reply.hasNonNull("sessionId")) {
				sessionId = reply.get("sessionId").asText();
			}
		}
		return response;
	}

	public JsonNode get(String route) throws Exception {
		return json(call("GET", route, null));
	}

	public JsonNode post(String route, String body) throws Exception {
		return json(call("POST", route, body));
	}

	public static JsonNode json(HttpResponse<String> response) throws Exception {
		assertEquals(response.body(), 200, response.statusCode());
		return JSON.readTree(response.body());
	}

	/** The one-time code in the newest SMS that the stand-in host recorded for the number. */
	public static String lastCode(String mobile) throws Exception {
		return query("SELECT TEKST FROM SMS WHERE TELEFON=? ORDER BY ID DESC LIMIT 1", mobile).split(" ")[0];
	}

	/** The first column of the first row, or null. */
	public static String query(String sql, Object... values) throws Exception {
		try (PreparedStatement statement = db().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet rows = statement.executeQuery();
			return rows.next() ? rows.getString(1) : null;
		}
	}

	public static void update(String sql, Object... values) throws Exception {
		try (PreparedStatement statement = db().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	private static Connection db;

	private static Connection db() throws Exception {
		if (db == null) {
			db = new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/mobilbank").getConnection("MOBILBANK", "mobil2026");
		}
		return db;
	}
}
