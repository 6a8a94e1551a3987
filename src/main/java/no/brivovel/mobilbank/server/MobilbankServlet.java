/*
 * Serves a versioned mobile banking HTTP API. Every GET, POST, PUT and DELETE goes through one
 * dispatcher, which reads the body, logs the request, splits the path info on "/" and picks a
 * handler by the position of each segment. Only the v3 prefix is accepted. /v3/hello needs no
 * session, and neither do /v3/companyId/{id}/login and /v3/deviceId/{id}/token; the other commands
 * need a device id and session id that ServerSession accepts. Each handler re-splits the path,
 * checks the segment count, the HTTP method and, where needed, a non-empty body, then returns JSON
 * text from UserOperations, AccountOperations or PaymentOperations with status 200. Failures are
 * logged and sent with sendError: 500 for most, 403 for an invalid session and 503 for a failed
 * health check.
 */
package no.brivovel.mobilbank.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import no.brivovel.mobilbank.server.logging.DbLogHandler;
import no.brivovel.mobilbank.server.logging.PasswordFilter;

/**
 * Keeps no per-request state. Apart from constants, its only field is the logger set in init, so
 * concurrent requests handled by the one servlet instance share only that logger.
 */
public class MobilbankServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Literal path segments compared with equals, so command and marker matching is
	 * case-sensitive, unlike the version check in isValidApiVersion.
	 */
	private static final String DEVICE_ID = "deviceId";
	private static final String SESSION_ID = "sessionId";
	private static final String COMPANY_ID = "companyId";
	private static final String TOKEN = "token";
	private static final String UPDATE = "update";
	private static final String HELLO = "hello";
	private static final String TRANSFER = "transfer";
	private static final String PAY = "pay";
	private static final String CHURN = "churn";
	private static final String AUTHENTICATE = "authenticate";
	private static final String ACCOUNTS = "accounts";
	private static final String TRANSACTIONS = "transactions";
	private static final String PROFILE = "profile";
	private static final String PAYEES = "payees";
	private static final String VALIDATE = "validate";
	private static final String CREDIT_EXTENSION = "extension";
	private static final String DEFERRAL = "deferral";
	private static final String INSTALLMENT = "installment";
	private static final String INSURANCE = "insurance";
	private static final String APPLICANT = "applicant";
	private static final String PAYMENTS = "payments";
	private static final String PAYMENT_DUE = "payment";
	private static final String RECURRING_PAYMENT = "recurring";
	private static final String CHECK_INSURANCE = "check_insurance";
	private static final String TRANSACTION = "transaction";
	private static final String LOGIN = "login";
	private static final String LOCK = "lock";
	private static final String LOGOUT = "logout";
	/**
	 * Version prefixes expected at index 1 of the split path; isValidApiVersion accepts only
	 * API_VERSION_3, and the other two appear only in isDeprecatedApiVersion.
	 */
	private static final String API_VERSION_1 = "v1";
	private static final String API_VERSION_2 = "v2";
	private static final String API_VERSION_3 = "v3";
	/**
	 * Element counts after String.split("/") on the path info. The leading slash adds an empty
	 * first element, and split drops trailing empties, so /v3/deviceId/d/sessionId/s/accounts
	 * gives ["", "v3", "deviceId", "d", "sessionId", "s", "accounts"], which is 7.
	 */
	private static final int MINIMUM_URL_PARAMETERS = 5;
	private static final int URL_PARAMETERS_SIMPLE_COMMAND = 7;
	/**
	 * Nine elements fit /v3/deviceId/d/sessionId/s/accounts/123/transactions; processApplication
	 * also accepts nine, for a path with one extra segment after the account.
	 */
	private static final int URL_PARAMETERS_TRANSACTIONS = 9;
	private static final int URL_PARAMETERS_LOGIN = 5;
	private static final int URL_PARAMETERS_TOKEN = 5;
	/**
	 * Eight elements mean one segment after the command. That segment is the payments sub-command
	 * (payment, recurring, transaction), or the account number for churn and the application
	 * commands.
	 */
	private static final int URL_PARAMETERS_PAYMENTS = 8;
	/**
	 * Bounds that logRequest uses to cut the device id out of the path. START_OFFSET equals the
	 * length of "/deviceId/", which is 10, so the slice begins right after that marker and spans
	 * END_OFFSET - START_OFFSET = 36 characters.
	 */
	private static final int START_OFFSET = 10;
	private static final int END_OFFSET = 46;
	/**
	 * Compared with Config.getLogLevel() in init; any other value, including null, makes the
	 * logger record every level.
	 */
	private static final String LOG_LEVEL_PROD = "prod";
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	/**
	 * Public, so other classes can ask Logger.getLogger for the same name; the JVM keeps one
	 * logger per name, so the handlers, filter and level set in init apply to every user of it.
	 */
	public static final String LOG_NAME = "no.brivovel.mobilbank.server.logging";
	/**
	 * Assigned in init, which the container runs before any request is dispatched; every handler
	 * and helper below logs through it.
	 */
	private Logger logger;

	@Override
	protected void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// All four HTTP methods go to the same dispatcher, and each handler checks the method
		// itself. processLock, processLogout and processHello have no such check, so a PUT or
		// DELETE to .../logout is handled the same as a GET.
		processHttpRequest(request, response);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processHttpRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processHttpRequest(request, response);
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processHttpRequest(request, response);
	}


	@Override
	public void init() throws ServletException {
		// The base initialisation runs first; everything after it only configures the shared named
		// logger.
		super.init();

		logger = Logger.getLogger(LOG_NAME);
		try {
			// Existing handlers are removed before the DbLogHandler is added, so running init
			// again in the same JVM does not attach a second database handler, and each record is
			// still written once.
			DbLogHandler handler = new DbLogHandler();
			handler.setFormatter(new SimpleFormatter());
			Handler[] handlers = logger.getHandlers();
			for (Handler h : handlers) {
				logger.removeHandler(h);
			}
			// Without this, records would also go to the parent logger's handlers, typically the
			// console; with it, DbLogHandler is the only output.
			logger.setUseParentHandlers(false);
			logger.addHandler(handler);
			// The filter is set on the logger, not on the handler, so every record passes through
			// PasswordFilter before any handler sees it, and a record the filter rejects is
			// dropped entirely.
			logger.setFilter(new PasswordFilter());
			String strLevel = Config.getLogLevel();
			// The null check comes first so that a missing setting does not throw. "prod" gives
			// INFO, which suppresses the FINEST hello trace and other fine-grained records; any
			// other value keeps everything.
			if (strLevel != null && strLevel.equals(LOG_LEVEL_PROD)) {
				logger.setLevel(Level.INFO);
			} else {
				logger.setLevel(Level.ALL);
			}

			logger.log(Level.INFO, "Init. Nå startet mobilbankserveren.");
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void processHttpRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The body is read exactly once here and passed down, because the request input stream can
		// be consumed only once; no handler reads the stream itself.
		String requestBody = getRequestBody(request);
		// Logging happens before any validation, so malformed, wrong-version and invalid-session
		// requests all appear in the log with their bodies.
		logRequest(request, requestBody);
		String pathInfo = request.getPathInfo();

		// requestPath; /v3/etc...
		// pathArray; ["", "v3", "etc..."]
		String pathArray[] = (pathInfo == null) ? new String[1] : pathInfo
				.split("/");
		// A null path info becomes a one-element array, and "/" splits to an empty array. In both
		// cases versionString is null, so the first branch rejects the request with 500 before any
		// index above 1 is touched.
		String versionString = (pathArray.length > 1) ? pathArray[1] : null;
		if (versionString == null) {
			String errorString = "API-versjon er null. " + "path='" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "apiVersion=" + versionString);
			return;
		} else if (!isValidApiVersion(versionString)) {
			String errorString = "API-versjon støttes ikke. " + "path='"
					+ pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "apiVersion=" + versionString);
			return;
		} else if (pathArray.length == 3 && pathArray[2].equals(HELLO)) {
			logger.log(Level.FINEST, "\t\tHello..? Is anyone home...? \t\t");
			processHello(response);
			return;
		} else if (pathArray.length < MINIMUM_URL_PARAMETERS) {
			String errorString = "URL inn ikke riktig formattert: For få parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// The device branch runs when segment 2 is "deviceId" or the path has exactly seven
		// elements, so a seven-element path with another word at index 2 is still treated as a
		// session command. Every other path goes to processLogin, which enforces the companyId
		// form.
		if (pathArray[2].equals(DEVICE_ID)
				|| pathArray.length == URL_PARAMETERS_SIMPLE_COMMAND) {
			// Index 4 separates session commands from the token request. In
			// /v3/deviceId/{id}/token, index 4 is "token", so the request goes to processToken,
			// which then requires exactly that five-element shape.
			if (pathArray[4].equals(SESSION_ID)) {
				// The device id at index 3 is the key for the session check and is also the
				// identifier passed to the operation classes and attached to log records.
				String strClientId = pathArray[3];
				// The session is checked before the command is inspected, so an unknown command
				// under an invalid session gets 403 rather than the invalid-function error.
				boolean validSession = ServerSession.isValidSession(
						strClientId, pathArray[5]);
				if (validSession) {
					// Index 6 is the command name; the chain below compares it case-sensitively,
					// and the first match wins.
					String strCommand = pathArray[6];
					// URL:
					// /v3/deviceId/{deviceId}/sessionId/{sessionId}/accounts
					if (strCommand.equals(ACCOUNTS)) {
						// Nine elements mean an account sub-resource, and only
						// .../accounts/{account}/transactions is served; any other ninth segment
						// is an invalid function. Every other length goes to processAccounts,
						// which accepts only seven, so an eight-element accounts path fails there.
						if (pathArray.length == URL_PARAMETERS_TRANSACTIONS) {
							// /v3/deviceId/{deviceId}/sessionId/{sessionId}/accounts/{accountNumber}/transactions
							if (pathArray[8].equals(TRANSACTIONS)) {
								processTransactions(request, response,
										versionString);
							} else {
								sendInvalidFunction(pathInfo, response, strClientId);
							}
						} else {
							processAccounts(request, response, versionString);
						}
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/transfer
					else if (strCommand.equals(TRANSFER)) {
						processTransfer(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/payments
					else if (strCommand.equals(PAYMENTS)
							&& (isValidApiVersion(versionString))) {
						// With eight elements, index 7 picks the payments sub-command. Any other
						// length falls to processPayments, which serves the plain list only for
						// exactly seven elements.
						if (pathArray.length == URL_PARAMETERS_PAYMENTS) {
							if (pathArray[7].equals(PAYMENT_DUE)) {
								processPaymentDue(request, requestBody,
										response);
							} else if (pathArray[7].equals(RECURRING_PAYMENT)) {
								processRecurringPaymentDue(request, requestBody,
										response);
							} else if (pathArray[7].equals(TRANSACTION)) {
								processInternalTransaction(request, requestBody,
										response);
							} else {
								sendInvalidFunction(pathInfo, response, strClientId);
							}
						} else {
							processPayments(request, response);
						}
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/payees
					else if (strCommand.equals(PAYEES)) {
						processPayees(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/validate
					else if (strCommand.equals(VALIDATE)) {
						processPaymentValidation(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/pay
					else if (strCommand.equals(PAY)) {
						processPayment(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/authenticate
					else if (strCommand.equals(AUTHENTICATE)) {
						processAuthentication(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/profile
					else if (strCommand.equals(PROFILE)) {
						processProfileRequest(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/update
					else if (strCommand.equals(UPDATE)) {
						processProfileUpdate(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/extension/{accountNumber}
					else if (strCommand.equals(CREDIT_EXTENSION)) {
						// The four application commands share processApplication and differ only
						// in the section number passed on: "1" for extension, "2" for deferral,
						// "3" for installment and "4" for insurance.
						processApplication(request, requestBody, response, "1");
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/deferral/{accountNumber}
					else if (strCommand.equals(DEFERRAL)) {
						processApplication(request, requestBody, response, "2");
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/installment/{accountNumber}
					else if (strCommand.equals(INSTALLMENT)) {
						processApplication(request, requestBody, response, "3");
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/insurance/{accountNumber}
					else if (strCommand.equals(INSURANCE)) {
						processApplication(request, requestBody, response, "4");
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/applicant
					else if (strCommand.equals(APPLICANT)) {
						processApplicantInfo(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/churn/{accountNumber}
					else if (strCommand.equals(CHURN)) {
						processChurnRequest(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/check_insurance
					else if (strCommand.equals(CHECK_INSURANCE)) {
						processInsuranceCheck(request, requestBody, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/logout
					else if (strCommand.equals(LOGOUT)) {
						// Logout and lock receive only the device id; the session id at index 5
						// has already been validated and is not used again.
						processLogout(strClientId, response);
					} // URL:
						// /v3/deviceId/{deviceId}/sessionId/{sessionId}/lock
					else if (strCommand.equals(LOCK)) {
						processLock(strClientId, response);
					} else {
						// Unknown command under a valid session: a 500 reply naming the path,
						// followed by a second record holding the element count, both tagged with
						// the device id.
						sendInvalidFunction(pathInfo, response, strClientId);
						logger.log(Level.SEVERE, "pathArray.length="
								+ pathArray.length, strClientId);
					}
				} else {
					// This is the only branch that sends 403. The device id goes with the warning
					// as the log record's parameter.
					String errorString = "Ugyldig sesjon! " + "path='" + pathInfo
							+ "'.";
					logger.log(Level.WARNING, errorString, strClientId);
					response.sendError(HttpServletResponse.SC_FORBIDDEN,
							errorString);
				}
			} else {
				processToken(request, requestBody, response);
			}
		} else {
			// URL: /v3/companyId/{companyId}/login
			processLogin(request, requestBody, response);
		}
	}

	@SuppressWarnings("unused")
	private boolean isDeprecatedApiVersion(String version) {
		// Case-insensitive match on v2 after trimming, or on v1 as given without trimming.
		return (version.trim().equalsIgnoreCase(API_VERSION_2) || version
				.equalsIgnoreCase(API_VERSION_1));
	}

	private boolean isValidApiVersion(String version) {
		// Only v3 passes, ignoring case and surrounding whitespace, so "V3" is accepted; version
		// is never null here because the dispatcher checks for null before calling this.
		return version.trim().equalsIgnoreCase(API_VERSION_3);
	}

	private void processLock(String strDeviceId, HttpServletResponse response)
			throws IOException {
		// Locking is keyed by the device id alone. A false result becomes 500 with a fixed
		// message, and true becomes 200 with the body "ok".
		if (!UserOperations.lockUserSession(strDeviceId)) {
			logger.log(
					Level.SEVERE,
					"Noe gikk galt for kommando lockUserSession: fal"
							+ "se ble returnert fra UserOperati"
							+ "ons.lockUserSession.", strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Noe gikk galt for kommando lockUserSession: "
							+ "false ble returnert fra UserOperati"
							+ "ons.lockUserSession.");
			return;
		}
		sendOkResponse("ok", response, strDeviceId);
	}

	private void processLogout(String strDeviceId, HttpServletResponse response)
			throws IOException {
		// Same pattern as processLock: false from UserOperations.logout gives 500; success returns
		// "ok" with the device id on the log record.
		if (!UserOperations.logout(strDeviceId)) {
			logger.log(
					Level.SEVERE,
					"Noe gikk galt for kommando logout: fal"
							+ "se ble returnert fra UserOperations.logout.",
					strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Noe gikk galt for kommando logout: fal"
							+ "se ble returnert fra UserOperations.logout.");
			return;
		}
		sendOkResponse("ok", response, strDeviceId);
	}

	// Kommandoer:
	// /v3/companyId/{companyId}/login
	private void processLogin(HttpServletRequest request, String requestBody,
			HttpServletResponse response) throws IOException {
		// The path is read again rather than passed in. It cannot be null here, because the
		// dispatcher rejected a null path before routing.
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Requires exactly /v3/companyId/{companyId}/login. The company id at index 3 is never
		// read here; only the body is sent to UserOperations.
		if (pathArray.length != URL_PARAMETERS_LOGIN) {
			String errorString = "URL inn ikke riktig formattert for login: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
		if (!pathArray[2].equals(COMPANY_ID)) {
			String errorString = "URL inn ikke riktig formattert for login. "
					+ "firmaId ikke angitt korrekt. " + "path=" + "'"
					+ pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray[2]=" + pathArray[2]);
			return;
		}
		if (!pathArray[4].equals(LOGIN)) {
			String errorString = "URL inn ikke riktig formattert for login. "
					+ "Feil funksjon. " + "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray[4]=" + pathArray[4]);
			return;
		}
		// The checks run in the order count, companyId marker, login marker, POST, body, and the
		// first one that fails decides the error message the client receives.
		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "Login må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		// A body of only whitespace counts as empty. getRequestBody returns "" when reading fails,
		// so a failed read also ends here.
		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for innlogging: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// The login result is built from the body alone. A null or blank result becomes 500, and
		// the body is logged in a second record.
		String strLogin = UserOperations.getLoginJsonString(requestBody);
		if (strLogin == null || strLogin.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando login: "
					+ "null/' ' ble returnert fra UserOperation"
					+ "s.getLoginJsonString. " + "path="
					+ "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// The log record carries the label "(Innlogging)" instead of a device id, because the
		// login path has none.
		sendOkResponse(strLogin, response, "(Innlogging)");
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/token
	private void processToken(HttpServletRequest request, String requestBody,
			HttpServletResponse response) throws IOException {
		// Reached for device paths whose index 4 is not "sessionId"; it re-checks the exact shape
		// /v3/deviceId/{deviceId}/token before doing anything else.
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_TOKEN) {
			String errorString = "URL inn ikke riktig formattert for engangskode: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
		if (!pathArray[2].equals(DEVICE_ID)) {
			String errorString = "URL inn ikke riktig formattert for engangskode. "
					+ "deviceId ikke angitt korrekt. " + "path=" + "'"
					+ pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray[2]=" + pathArray[2]);
			return;
		}
		if (!pathArray[4].equals(TOKEN)) {
			String errorString = "URL inn ikke riktig formattert for engangskode. "
					+ "Feil funksjon. " + "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray[4]=" + pathArray[4]);
			return;
		}

		// Here, unlike processLogin's failure records, the method check precedes the body check,
		// so an empty-body GET reports the wrong method.
		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "Engangskode-kall må være en POST. "
					+ "method='" + request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for engangskode: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		String strDeviceId = pathArray[3];
		// The device id from index 3 goes with the body to UserOperations; no session is needed
		// for this call, since the dispatcher skipped the session check on this path.
		String strToken = UserOperations.getTokenJsonString(strDeviceId,
				requestBody);
		if (strToken == null || strToken.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando token: "
					+ "null/' ' ble returnert fra UserOperati"
					+ "ons.getTokenJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		sendOkResponse(strToken, response, strDeviceId);
	}

	private void sendInvalidFunction(String pathInfo, HttpServletResponse response,
			String strClientId) throws IOException {
		// Shared 500 reply for a command or payments sub-command that the dispatcher does not
		// recognise; the client id is attached to the log record, not shown to the caller.
		String errorString = "URL inn ikke riktig formattert: Ugyldig funksjon. "
				+ "path=" + "'" + pathInfo + "'.";
		logger.log(Level.SEVERE, errorString, strClientId);
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				errorString);
	}

	private void sendOkResponse(String strText, HttpServletResponse response,
			String strDeviceId) throws IOException {
		// Every successful reply passes through here. The full outgoing text is logged at INFO
		// with the device id or label as the record parameter, then written with status 200.
		logger.log(Level.INFO, "Sender HTTP Response tilbake: " + strText,
				strDeviceId);
		response.setContentType("application/json");
		response.setStatus(HttpServletResponse.SC_OK);
		// The character encoding is set before getWriter is called, which the servlet API requires
		// for the encoding to apply to the returned writer.
		response.setCharacterEncoding("UTF-8");
		PrintWriter pw = response.getWriter();
		pw.print(strText);
		// Closing the writer commits the response, so nothing can be added after this method
		// returns.
		pw.close();
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/transfer
	private void processTransfer(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Exactly seven elements: /v3/deviceId/{d}/sessionId/{s}/transfer. Anything extra, such as
		// /transfer/x, is rejected with 500.
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for overføring: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for overføring: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// Here the body check runs before the method check, so a GET with no body reports an empty
		// body rather than a wrong method.
		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "overfoer må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// The device id and the raw JSON body go to AccountOperations; the session id is not
		// passed on after the dispatcher has validated it.
		String strTransferResult = AccountOperations.getTransferJsonString(
				strDeviceId, requestBody);
		if (strTransferResult == null || strTransferResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando transfer: "
					+ "null/' ' ble returnert fra AccountOperatio"
					+ "ns.getTransferJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strTransferResult, response, strDeviceId);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/accounts
	private void processAccounts(HttpServletRequest request,
			HttpServletResponse response, String apiVersion) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for kontoliste: Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// Only GET is served; the account list takes no body.
		if (!request.getMethod().equals(METHOD_GET)) {
			String errorString = "kontoliste må være en GET. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// apiVersion is the dispatcher's version segment passed through unchanged; after
		// isValidApiVersion it is some form of v3, such as "v3" or "V3".
		String strAccountList = AccountOperations.getAccountsJsonString(
				strDeviceId, apiVersion);
		if (strAccountList == null || strAccountList.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando 'accounts': "
					+ "null/' ' ble returnert fra AccountOperatio"
					+ "ns.getAccountsJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		sendOkResponse(strAccountList, response, strDeviceId);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/accounts/{accountNumber}/transactions
	private void processTransactions(HttpServletRequest request,
			HttpServletResponse response, String apiVersion) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_TRANSACTIONS) {
			String errorString = "URL inn ikke riktig formattert for transaksjonsliste: Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (!request.getMethod().equals(METHOD_GET)) {
			String errorString = "transaksjonsliste må være en GET. "
					+ "method='" + request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		String strAccountNumber = pathArray[7];
		// new BigDecimal throws NumberFormatException for a segment such as "abc"; nothing here
		// catches it, so it propagates to the container. A numeric value like "12345678903" parses
		// to that exact number.
		BigDecimal accountNumber = new BigDecimal(strAccountNumber);
		String strTransactionList = AccountOperations.getTransactionsJsonString(
				strDeviceId, accountNumber, apiVersion);
		if (strTransactionList == null || strTransactionList.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando 'transactions': "
					+ "null/' ' ble returnert fra AccountOperatio"
					+ "ns.getTransactionsJsonString. " + "path=" + "'"
					+ pathInfo + "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		sendOkResponse(strTransactionList, response, strDeviceId);
	}

	private String getRequestBody(HttpServletRequest request) {
		StringBuffer jb = new StringBuffer();
		BufferedReader reader = null;
		try {
			ServletInputStream inputstream = request.getInputStream();
			if (inputstream != null) {
				// The body is decoded as UTF-8 no matter what encoding the request declares, in
				// chunks of Config.getRequestBodyBufferLength() characters.
				reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
				char[] readbuffer = new char[Config.getRequestBodyBufferLength()];
				int readLength = -1;

				// read returns -1 at the end of the stream. With a zero-length buffer it returns 0
				// immediately, which also ends the loop and yields an empty body.
				while ((readLength = reader.read(readbuffer)) > 0) {
					jb.append(readbuffer, 0, readLength);
				}
			} else {
				// When the container supplies no stream, the result stays empty, and handlers that
				// need a body reject it.
				jb.append("");
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "IOException i getRequestBody()", e);
			// Any read failure returns "", which every handler treats the same as a missing body.
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage());
					logger.log(Level.SEVERE, "IOException i getRequestBody()",
							e);
					// This return inside finally replaces the normal result, so a failure on close
					// yields "" even after a complete read.
					return "";
				}
			}
		}
		return jb.toString();
	}

	private void logRequest(HttpServletRequest request, String requestBody) {
		String pathInfo = request.getPathInfo();
		// Example: if the path is /v3/deviceId/ followed by a 36-character id, indexOf gives 3, so
		// the slice is substring(13, 49), which needs the path to be at least 49 characters long.
		int stringIndex = (pathInfo == null) ? -1 : pathInfo
				.indexOf("/deviceId/");

		String deviceId = "";
		// A path without the marker, or one that is too short, leaves deviceId empty. A longer id
		// is cut to its first 36 characters, and anything after them is not included.
		if (stringIndex != -1 && pathInfo.length() >= stringIndex + END_OFFSET) {
			deviceId = pathInfo.substring(stringIndex + START_OFFSET,
					stringIndex + END_OFFSET);
		}
		// A single INFO record carries the request metadata and the full body, with deviceId as
		// its parameter. The PasswordFilter set in init sees this record like any other.
		logger.log(Level.INFO,
				"Logger HTTP request: " + "Date: "
						+ request.getHeader("Date") + " " + "RemoteAddr: "
						+ request.getRemoteAddr() + " " + "RemotePort: "
						+ request.getRemotePort() + " " + "Method: "
						+ request.getMethod() + " " + "CharacterEncoding: "
						+ request.getCharacterEncoding() + " "
						+ "ContentLength: " + request.getContentLength() + " "
						+ "ContentType: " + request.getContentType() + " "
						+ "PathInfo: " + pathInfo + " " + "QueryString: "
						+ request.getQueryString() + " " + "RequestURL: "
						+ request.getRequestURL() + " " + "Request body: "
						+ requestBody, deviceId);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/payments
	private void processPayments(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Exactly seven elements: the due-payments list. Eight-element payments paths never reach
		// this method, because the dispatcher sends them to the sub-command handlers.
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for forfallsregister: Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// GET only; the list is keyed by the device id alone, and no body is read.
		if (!request.getMethod().equals(METHOD_GET)) {
			String errorString = "forfallsregister må være en GET. "
					+ "method='" + request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		String strPaymentsDue = PaymentOperations
				.getPaymentsDueJsonString(strDeviceId);
		if (strPaymentsDue == null || strPaymentsDue.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando 'payments': "
					+ "null/' ' ble returnert fra PaymentsDue.g"
					+ "etPaymentsDueJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		sendOkResponse(strPaymentsDue, response, strDeviceId);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/payments/payment
	private void processPaymentDue(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Requires .../payments/payment (eight elements). The dispatcher has already matched index
		// 7, so only the count is checked again here.
		if (pathArray.length != URL_PARAMETERS_PAYMENTS) {
			String errorString = "URL inn ikke riktig formattert for betaling (forfallsregister): Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for betaling (forfallsregister): "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "overfoer må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// The device id and body go to PaymentOperations.getPaymentJsonString. A null or blank
		// result becomes 500, and the request body is logged in a second record.
		String strPaymentResult = PaymentOperations.getPaymentJsonString(
				strDeviceId, requestBody);
		if (strPaymentResult == null || strPaymentResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando payment: "
					+ "null/' ' ble returnert fra PaymentsDue.g"
					+ "etPaymentJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strPaymentResult, response, strDeviceId);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/payments/recurring
	private void processRecurringPaymentDue(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Same shape as processPaymentDue, but for .../payments/recurring: eight elements, a
		// non-empty body, then POST.
		if (pathArray.length != URL_PARAMETERS_PAYMENTS) {
			String errorString = "URL inn ikke riktig formattert for fast oppdrag (forfallsregister): Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for fast oppdrag (forfallsregister): "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "fopd må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// The recurring-payment result comes from PaymentOperations.getRecurringPaymentJsonString,
		// using the device id and the raw body.
		String strFopdResult = PaymentOperations.getRecurringPaymentJsonString(
				strDeviceId, requestBody);
		if (strFopdResult == null || strFopdResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando fopd: "
					+ "null/' ' ble returnert fra PaymentsDue.g"
					+ "etFopdJsonString. " + "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strFopdResult, response, strDeviceId);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/payments/transaction
	private void processInternalTransaction(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Handles .../payments/transaction, with the same eight-element, body and POST checks as
		// the other payments sub-commands.
		if (pathArray.length != URL_PARAMETERS_PAYMENTS) {
			String errorString = "URL inn ikke riktig formattert for intern overføring (forfallsregister): Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for intern overføring (forfallsregister): "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "overfoering må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// This path uses PaymentOperations.getTransferJsonString, which is separate from the
		// AccountOperations transfer behind the /transfer command.
		String strTransferResult = PaymentOperations.getTransferJsonString(
				strDeviceId, requestBody);
		if (strTransferResult == null || strTransferResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando fopd: "
					+ "null/' ' ble returnert fra PaymentsDue.g"
					+ "etTransferJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strTransferResult, response, strDeviceId);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/payees
	private void processPayees(HttpServletRequest request, String requestBody,
			HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for intern overføring (forfallsregister): Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// GET only. requestBody is not used to build the list; it appears only in the failure log.
		if (!request.getMethod().equals(METHOD_GET)) {
			String errorString = "henting av mottakerlista må være en GET. "
					+ "method='" + request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// The payee list is keyed by the device id alone.
		String strPayeesList = PaymentOperations
				.getPayeesJsonString(strDeviceId);
		if (strPayeesList == null || strPayeesList.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando payees: "
					+ "null/' ' ble returnert fra Payments.getP"
					+ "ayeesJsonString. " + "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strPayeesList, response, strDeviceId);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/validate
	private void processPaymentValidation(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Exactly seven elements; the checks run in the order count, body, then POST.
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for betaling: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for betaling: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "validate må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// The third argument "1" is what separates this call from processPayment, which passes "2"
		// with the same device id and body.
		String strPaymentValidationResult = PaymentOperations
				.getProcessedPaymentJsonString(strDeviceId, requestBody, "1");
		if (strPaymentValidationResult == null
				|| strPaymentValidationResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando 'validate': "
					+ "null/' ' ble returnert fra Payments.getVa"
					+ "lidatedPaymentJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strPaymentValidationResult, response, strDeviceId);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/pay
	private void processPayment(HttpServletRequest request, String requestBody,
			HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for betaling: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for betaling: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "pay må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		String strDeviceId = pathArray[3];
		// Same call as processPaymentValidation, but with "2"; the two commands differ only in
		// this argument and in their error texts.
		String strPaymentResult = PaymentOperations
				.getProcessedPaymentJsonString(strDeviceId, requestBody, "2");
		if (strPaymentResult == null || strPaymentResult.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando 'pay': "
					+ "null/' ' ble returnert fra Payments.getPr"
					+ "ocessedPaymentJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString, strDeviceId);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody, strDeviceId);
			return;
		}

		sendOkResponse(strPaymentResult, response, strDeviceId);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/authenticate
	private void processAuthentication(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for authenticate: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// Unlike most body-taking handlers here, the method is checked before the body, so a GET
		// without a body reports the wrong method.
		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "Authenticate må være en POST. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for autentisering: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// Only the body goes to UserOperations; neither the device id nor the session id is passed
		// on.
		String strAuthentication = UserOperations
				.getAuthenticationJsonString(requestBody);
		if (strAuthentication == null || strAuthentication.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando authenticate: "
					+ "null/' ' ble returnert fra UserOperati"
					+ "ons.getAuthenticationJsonString. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// The log record carries the fixed label "(Reautentisering)" instead of the device id.
		sendOkResponse(strAuthentication, response, "(Reautentisering)");

	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/profile
	private void processProfileRequest(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for authenticate: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// GET only; the profile takes no body, and requestBody is used only in the failure log.
		if (!request.getMethod().equals(METHOD_GET)) {
			String errorString = "Profile må være en GET. " + "method='"
					+ request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		// The device id at index 3 is the lookup key, and below it is also the log parameter for
		// the success reply.
		String strProfile = UserOperations.getProfileJsonString(pathArray[3]);
		if (strProfile == null || strProfile.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando profile: "
					+ "null/' ' ble returnert fra Profile.getPr"
					+ "ofileJsonString. " + "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		sendOkResponse(strProfile, response, pathArray[3]);
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/update
	private void processProfileUpdate(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		if (pathArray.length != URL_PARAMETERS_SIMPLE_COMMAND) {
			String errorString = "URL inn ikke riktig formattert for update: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}

		// POST with a non-empty body; the checks run in the order count, method, body.
		if (!request.getMethod().equals(METHOD_POST)) {
			String errorString = "Update (profile) må være en POST. "
					+ "method='" + request.getMethod() + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			return;
		}

		if (requestBody == null || requestBody.trim().equals("")) {
			String errorString = "HTTP-kall ikke riktig formattert for profiloppdatering: "
					+ "Request body er tom. "
					+ "path="
					+ "'"
					+ pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		// The device id and the raw body go to UserOperations; the updated profile JSON it returns
		// is sent back as is.
		String strProfileUpdate = UserOperations
				.getUpdatedProfileJsonString(pathArray[3], requestBody);
		if (strProfileUpdate == null || strProfileUpdate.trim().equals("")) {
			String errorString = "Noe gikk galt for kommando update: "
					+ "null/' ' ble returnert fra Profile.getUp"
					+ "datedProfileJsonString. " + "path=" + "'" + pathInfo
					+ "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "requestBody=" + requestBody);
			return;
		}

		sendOkResponse(strProfileUpdate, response, pathArray[3]);
	}

	// Kommandoer:
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/extension/{accountNumber}
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/deferral/{accountNumber}
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/installment/{accountNumber}
	// /v3/deviceId/{deviceId}/sessionId/{sessionId}/insurance/{accountNumber}
	private void processApplication(HttpServletRequest request,
			String requestBody, HttpServletResponse response,
			String sectionNumber) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// The app adds /{period} after the account for instalments; the host takes no period.
		if (pathArray.length == URL_PARAMETERS_PAYMENTS || pathArray.length == URL_PARAMETERS_TRANSACTIONS) {
			if (request.getMethod().equals(METHOD_GET)) {
				// Index 7 holds the account. A ninth segment, if present, is not read. A
				// non-numeric account makes new BigDecimal throw NumberFormatException, which is
				// not caught here.
				BigDecimal accountNumber = new BigDecimal(pathArray[7]);
				// The section number is forwarded exactly as the dispatcher gave it, e.g. "3" for
				// /installment/{account}.
				String strApplicationResult = AccountOperations
						.getApplicationJsonString(pathArray[3], accountNumber,
								sectionNumber);
				if (strApplicationResult == null
						|| strApplicationResult.trim().equals("")) {
					String errorString = "Noe gikk galt ved søknadsforespørsel ("
							+ sectionNumber
							+ "): "
							+ "null/' ' ble returnert fra AccountO"
							+ "perations.getApplicationJsonString. "
							+ "path="
							+ "'" + pathInfo + "'.";
					logger.log(Level.SEVERE, errorString);
					response.sendError(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							errorString);
					logger.log(Level.SEVERE, "requestBody=" + requestBody);
					return;
				}

				sendOkResponse(strApplicationResult, response, pathArray[3]);
			} else {
				// Any method other than GET ends here with 500 and no call to AccountOperations.
				String errorString = "søknad må være en GET. " + "method='"
						+ request.getMethod() + "'.";
				logger.log(Level.SEVERE, errorString);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						errorString);
				return;
			}
		} else {
			// Paths with seven elements, i.e. no account segment, or more than nine are rejected
			// here.
			String errorString = "URL inn ikke riktig formattert for søknad ("
					+ sectionNumber + "): Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
	}

	private void processApplicantInfo(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Exactly seven elements (/applicant has no account segment), and only GET is accepted.
		if (pathArray.length == URL_PARAMETERS_SIMPLE_COMMAND) {
			if (request.getMethod().equals(METHOD_GET)) {
				// Applicant information is looked up by the device id alone.
				String strApplicantResult = AccountOperations
						.getApplicantJsonString(pathArray[3]);
				if (strApplicantResult == null
						|| strApplicantResult.trim().equals("")) {
					String errorString = "Noe gikk galt ved søkerinfo-forespørsel: "
							+ "null/' ' ble returnert fra AccountO"
							+ "perations.getApplicantJsonString. "
							+ "path="
							+ "'" + pathInfo + "'.";
					logger.log(Level.SEVERE, errorString);
					response.sendError(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							errorString);
					logger.log(Level.SEVERE, "requestBody=" + requestBody);
					return;
				}

				sendOkResponse(strApplicantResult, response, pathArray[3]);
			} else {
				String errorString = "søkerinfo må være en GET. " + "method='"
						+ request.getMethod() + "'.";
				logger.log(Level.SEVERE, errorString);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						errorString);
				return;
			}
		} else {
			String errorString = "URL inn ikke riktig formattert for søker: Feil antall parametere. "
					+ "path=" + "'" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
	}

	// Kommandoer: /v3/deviceId/{deviceId}/sessionId/{sessionId}/churn/{accountNumber}
	private void processChurnRequest(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Requires .../churn/{account}, eight elements; a ninth segment is not allowed here,
		// unlike in processApplication.
		if (pathArray.length == URL_PARAMETERS_PAYMENTS) {
			if (request.getMethod().equals(METHOD_GET)) {
				// The account at index 7 is parsed with new BigDecimal, so a non-numeric segment
				// throws NumberFormatException before AccountOperations is called.
				BigDecimal accountNumber = new BigDecimal(pathArray[7]);
				String strAccountChurnResponse = AccountOperations
						.getChurnResponse(pathArray[3], accountNumber);
				if (strAccountChurnResponse == null
						|| strAccountChurnResponse.trim().equals("")) {
					String errorString = "Noe gikk galt ved churn-forespørsel: "
							+ "null/' ' ble returnert fra AccountO"
							+ "perations.getChurnResponse. "
							+ "path="
							+ "'" + pathInfo + "'.";
					logger.log(Level.SEVERE, errorString);
					response.sendError(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							errorString);
					logger.log(Level.SEVERE, "requestBody=" + requestBody);
					return;
				}

				sendOkResponse(strAccountChurnResponse, response, pathArray[3]);
			} else {
				String errorString = "churn må være en GET. " + "method='"
						+ request.getMethod() + "'.";
				logger.log(Level.SEVERE, errorString);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						errorString);
				return;
			}
		} else {
			String errorString = "URL inn ikke riktig formattert for churn: Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
	}

	private void processHello(HttpServletResponse response) throws IOException {
		// Answers "Hello" with 200 when HelloWorld.alive() is true, otherwise 503. No device id is
		// known, so the log parameter is an empty string.
		if(HelloWorld.alive()){
			sendOkResponse("Hello", response, "");
		} else {
			logger.log(Level.SEVERE, "Hello: tjenesten svarer ikke.");
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
					"Hello: tjenesten svarer ikke.");
		}
	}

	private void processInsuranceCheck(HttpServletRequest request,
			String requestBody, HttpServletResponse response) throws IOException {
		String pathInfo = request.getPathInfo();
		String pathArray[] = pathInfo.split("/");
		// Exactly seven elements, POST and a non-empty body are all required before
		// AccountOperations is called.
		if (pathArray.length == URL_PARAMETERS_SIMPLE_COMMAND) {
			if (request.getMethod().equals(METHOD_POST)) {
				if (requestBody == null || requestBody.trim().equals("")) {
					String errorString = "HTTP-kall ikke riktig formattert for forsikringstrekk: "
							+ "Request body er tom. "
							+ "path="
							+ "'"
							+ pathInfo
							+ "'.";
					logger.log(Level.SEVERE, errorString);
					response.sendError(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							errorString);
					logger.log(Level.SEVERE, "requestBody=" + requestBody);
					return;
				}

				// The device id and the raw body go to AccountOperations.getInsuranceInfoJson, and
				// its JSON is returned unchanged.
				String strInsuranceInfo = AccountOperations
						.getInsuranceInfoJson(pathArray[3], requestBody);
				if (strInsuranceInfo == null
						|| strInsuranceInfo.trim().equals("")) {
					String errorString = "Noe gikk galt ved forsikringssjekk-forespørsel: "
							+ "null/' ' ble returnert fra AccountO"
							+ "perations.getInsuranceInfoJson. "
							+ "path="
							+ "'"
							+ pathInfo
							+ "'.";
					logger.log(Level.SEVERE, errorString);
					response.sendError(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							errorString);
					logger.log(Level.SEVERE, "requestBody=" + requestBody);
					return;
				}

				sendOkResponse(strInsuranceInfo, response, pathArray[3]);
			} else {
				// Any method other than POST ends here with 500.
				String errorString = "churn må være en GET. " + "method='"
						+ request.getMethod() + "'.";
				logger.log(Level.SEVERE, errorString);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						errorString);
				return;
			}
		} else {
			// Any element count other than seven ends here, with the count logged in a second
			// record.
			String errorString = "URL inn ikke riktig formattert for churn: Feil antall parametere. "
					+ "path='" + pathInfo + "'.";
			logger.log(Level.SEVERE, errorString);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					errorString);
			logger.log(Level.SEVERE, "pathArray.length=" + pathArray.length);
			return;
		}
	}
}
