/*
 * Sends one request to the running server and returns the response with its body as a string; one
 * shared HttpClient serves every call.
 */
package no.brivovel.mobilbank.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Calls the running server over HTTPS (the build's truststore is the JVM's). */
public class Https {
	private static final String BASE = "https://localhost:8443/mobilbank";
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	public static HttpResponse<String> call(String method, String path, String body) throws Exception {
		// A null body becomes an empty one, as the GET routes use; method accepts any verb with
		// either kind of body.
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(body);
		HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + path)).method(method, publisher).build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
	}
}
