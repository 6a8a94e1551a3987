/*
 * Calls the servlet over HTTPS without a session. Version 3 answers the hello route, another
 * version prefix gets 500, and a session route with an unknown device and session id gets 403.
 */
package no.brivovel.mobilbank.server;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

/** The servlet in Jetty over HTTPS: the version check and the session check. */
public class ServletTest {

	@Test
	public void helloAnswersOnVersion3() throws Exception {
		HttpResponse<String> response = Https.call("GET", "/v3/hello", null);
		assertEquals(200, response.statusCode());
		assertEquals("Hello", response.body());
	}

	@Test
	public void otherVersionsAreRefused() throws Exception {
		assertEquals(500, Https.call("GET", "/v2/hello", null).statusCode());
	}

	@Test
	public void sessionRouteWithoutSessionIsForbidden() throws Exception {
		assertEquals(403, Https.call("GET", "/v3/deviceId/x/sessionId/y/accounts", null).statusCode());
	}
}
