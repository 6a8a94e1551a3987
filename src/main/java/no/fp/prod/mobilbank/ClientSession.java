/*
 * Keeps the signed-in state in static fields (session id, device id and a bypass flag) and runs
 * the server calls that change that state. Each setter updates its field and persists it at once,
 * first through Utility.saveToKeyStore and, only if that reports failure, through
 * SharedPreferences. init reads the values back in the same order at start-up. A login answered
 * with TOKEN_REQUIRED stores only the device id, and sendToken then posts the token under that id
 * to obtain a session id. logout and lock clear local state immediately and notify the server on a
 * background thread.
 */
package no.fp.prod.mobilbank;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigDecimal;

import no.fp.prod.mobilbank.activities.OrderProductActivity;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.enums.FactorTwoTokenStatus;
import no.brivovel.mobilbank.enums.LoginStatus;
import no.brivovel.mobilbank.json.FactorTwoTokenRequestJson;
import no.brivovel.mobilbank.json.FactorTwoTokenResponseJson;
import no.brivovel.mobilbank.json.LoginRequestJson;
import no.brivovel.mobilbank.json.LoginResponseJson;

public class ClientSession {

	/**
	 * The same keys are used in the keystore helper and in SharedPreferences, so one value can
	 * come from either store.
	 */
	private static final String SESSION_ID = "sessionId";
	private static final String DEVICE_ID = "deviceId";
	private static final String LOGIN_KEY = "bypass";
	private static final String LOCK = "lock";
	private static final String LOGOUT = "logout";

	/**
	 * In-memory mirrors of the persisted values. The getters read them directly, so they are
	 * current only after init has run.
	 */
	private static String deviceId;
	private static boolean bypass;
	private static String sessionId;
	private static String lastLogin = null;
	public static String reauthenticationMessage = "";
	/**
	 * Set by init and used as fallback storage by the save and read helpers, so init must run
	 * before any setter whose keystore save fails.
	 */
	public static SharedPreferences sharedPreferences;

	private ClientSession() {
	}

	public static FactorTwoTokenStatus sendToken(String tokenValue)
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {
		FactorTwoTokenResponseJson responseJson = processToken(tokenValue);
		FactorTwoTokenStatus status = responseJson.getStatus();
		// Both OK and UPDATE_INFO count as success and yield a session id; any other status leaves
		// every field untouched. The device id and bypass values are written back unchanged, which
		// persists them again through the keystore-then-preferences path.
		if (status == FactorTwoTokenStatus.OK
				|| status == FactorTwoTokenStatus.UPDATE_INFO) {
			setSessionId(responseJson.getSessionId());
			setDeviceId(deviceId);
			setBypass(bypass);
		}
		return status;
	}

	private static FactorTwoTokenResponseJson processToken(String tokenValue)
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {

		// Uses the device id stored by the TOKEN_REQUIRED branch of login, so login must come
		// first. For device id d1 the path is deviceId/d1/token.
		String urlObjects = "deviceId/" + getDeviceId() + "/token";
		String jsonParameters = new FactorTwoTokenRequestJson(tokenValue)
				.jsonToString();

		return (FactorTwoTokenResponseJson) ServerUtility
				.getJsonFromServer("POST", urlObjects, jsonParameters,
						FactorTwoTokenResponseJson.class);
	}

	private static String getSharedPreferencesDeviceId() {
		try {
			// Also assigns the static field as a side effect. A ClassCastException means the key
			// holds a non-string value, and it is treated as absent.
			deviceId = sharedPreferences.getString(DEVICE_ID, null);
		} catch (ClassCastException ex) {
			deviceId = null;
		}
		return deviceId;
	}

	private static String getSharedPreferencesSessionId() {
		try {
			sessionId = sharedPreferences.getString(SESSION_ID, null);
		} catch (ClassCastException ex) {
			sessionId = null;
		}
		return sessionId;
	}

	private static boolean getSharedPreferencesBypass() {
		try {
			bypass = sharedPreferences.getBoolean(LOGIN_KEY, false);
		} catch (ClassCastException ex) {
			bypass = false;
		}
		return bypass;
	}

	public static LoginStatus login(String fnrText, String password,
			boolean noBypass) throws AppErrorException,
			InvalidSessionException, ServerFaultException,
			NetworkErrorException {
		BigDecimal fnr = null;
		// A null or empty fnrText sends a null fnr. Digits are parsed as a number, so "0123"
		// becomes 123 and the leading zero is lost. Non-numeric text raises AppErrorException
		// before any request is made.
		if (fnrText != null && !fnrText.equals("")) {
			try {
				fnr = new BigDecimal(fnrText);
			} catch (NumberFormatException nfe) {
				throw new AppErrorException(
						"NumberFormatException ved konvertering av fnr fra String til BigDecimal");
			}
		}
		LoginResponseJson responseJson = requestLogin(fnr, password, noBypass);
		LoginStatus status = responseJson.getStatus();
		// OK stores a session id, and TOKEN_REQUIRED stores only the device id that sendToken
		// needs. In both cases bypass is saved as the inverse of noBypass, so noBypass=false saves
		// true. Other statuses change nothing.
		if (status == LoginStatus.OK) {
			setBypass(!noBypass);
			setSessionId(responseJson.getSessionId());
		} else if (status == LoginStatus.TOKEN_REQUIRED) {
			setDeviceId(responseJson.getDeviceId());
			setBypass(!noBypass);
		}
		return status;
	}

	private static LoginResponseJson requestLogin(BigDecimal fnr,
			String password, boolean noBypass) throws AppErrorException,
			InvalidSessionException, ServerFaultException,
			NetworkErrorException {
		String urlObjects = "companyId/" + AppConfig.getCompanyId() + "/login";
		String jsonParameters = new LoginRequestJson(fnr, getDeviceId(),
				password, noBypass).jsonToString();

		return (LoginResponseJson) ServerUtility
				.getJsonFromServer("POST", urlObjects, jsonParameters,
						LoginResponseJson.class);
	}

	@SuppressLint("CommitPrefEdits")
	private static void saveSessionId() {
		// The preferences fallback runs only when the keystore save returns false; commit writes
		// synchronously on the calling thread.
		boolean success = Utility.saveToKeyStore(SESSION_ID, sessionId);

		if (!success) {
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			prefsEditor.putString(SESSION_ID, sessionId);
			prefsEditor.commit();
		}
	}

	@SuppressLint("CommitPrefEdits")
	private static void saveDeviceId() {
		boolean success = Utility.saveToKeyStore(DEVICE_ID, deviceId);

		if (!success) {
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			prefsEditor.putString(DEVICE_ID, deviceId);
			prefsEditor.commit();
		}
	}

	@SuppressLint("CommitPrefEdits")
	private static void saveBypass() {
		// Stored as the text "true" or "false" in the keystore, which is why init parses it with
		// Boolean.valueOf. In the preferences fallback it is stored as a real boolean.
		boolean success = Utility.saveToKeyStore(LOGIN_KEY,
				String.valueOf(bypass));

		if (!success) {
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			prefsEditor.putBoolean(LOGIN_KEY, bypass);
			prefsEditor.commit();
		}
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		ClientSession.sessionId = sessionId;
		saveSessionId();
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getLastLogin() {
		return lastLogin;
	}

	public static boolean isBypass() {
		return bypass;
	}

	public static void setBypass(boolean bypass) {
		ClientSession.bypass = bypass;
		saveBypass();
	}

	private static void setDeviceId(String deviceId) {
		ClientSession.deviceId = deviceId;
		saveDeviceId();
	}

	public static void init(SharedPreferences prefs) {
		ClientSession.sharedPreferences = prefs;

		// Keystore values win. Preferences are consulted only for a key the keystore returns null
		// for, so each key may come from a different store.
		sessionId = Utility.readFromKeyStore(SESSION_ID);
		deviceId = Utility.readFromKeyStore(DEVICE_ID);

		if (sessionId == null) {
			sessionId = getSharedPreferencesSessionId();
		}

		if (deviceId == null) {
			deviceId = getSharedPreferencesDeviceId();
		}

		String bypassAsString = Utility.readFromKeyStore(LOGIN_KEY);

		if (bypassAsString != null) {
			// Boolean.valueOf gives true only for "true", ignoring case; any other stored text
			// becomes false.
			bypass = Boolean.valueOf(bypassAsString);
		} else {
			bypass = getSharedPreferencesBypass();
		}
	}

	public static void logout() {
		// Buffered account, profile, payment and product data are dropped before the ids are
		// cleared.
		AccountOperations.deleteBufferedAccountsAndTransactions();
		ProfileOperations.deleteBufferedProfileData();
		PaymentOperations.deleteBufferedPaymentData();
		OrderProductActivity.deleteProductAccountLists();

		// Captured before the setters below null them, because the server call needs the old ids
		// to name the session being ended.
		final String savedDeviceId = getDeviceId();
		final String savedSessionId = getSessionId();

		setSessionId(null);
		setDeviceId(null);
		setBypass(false);

		// The request runs off the calling thread, so logout returns at once and local state is
		// already cleared even if the server never answers.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				logoutServerCall(savedDeviceId, savedSessionId, LOGOUT);
			}
		});

		t.start();
	}

	public static void lock() {
		// Unlike logout, lock keeps the device id and the buffered data; only the session id and
		// bypass flag are cleared.
		final String savedDeviceId = getDeviceId();
		final String savedSessionId = getSessionId();

		setSessionId(null);
		setBypass(false);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				logoutServerCall(savedDeviceId, savedSessionId, LOCK);
			}
		});

		t.start();

	}

	private static void logoutServerCall(final String savedDeviceId,
			final String savedSessionId, String lockOrLogout) {
		String endpoint = "/";
		if (lockOrLogout == null || lockOrLogout.trim().length() == 0) {
			lockOrLogout = LOGOUT;
		}
		// For device d1, session s1 and LOCK this builds deviceId/d1/sessionId/s1/lock.
		endpoint = "deviceId" + endpoint + savedDeviceId + "/sessionId"
				+ endpoint + savedSessionId + endpoint + lockOrLogout;
		try {
			// Failures are only logged, because there is no caller on this background thread to
			// report them to.
			ServerUtility.getJsonFromServer("POST", endpoint, "", null);
		} catch (Exception e) {
			Log.e("Mobilbank", "Kall til server ifm utlogging feilet", e);
		}
	}

	public static LoginStatus reauthenticate(String password)
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {
		LoginResponseJson responseJson = requestReauthentication(password);
		LoginStatus status = responseJson.getStatus();
		// Only OK replaces the session id; any other status leaves the session id as it was.
		if (status == LoginStatus.OK) {
			setSessionId(responseJson.getSessionId());
		}
		return status;
	}

	private static LoginResponseJson requestReauthentication(String password)
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {
		String urlObjects = "deviceId/" + getDeviceId() + "/sessionId/"
				+ getSessionId() + "/authenticate";
		// Sends zero in place of an fnr and noBypass false; the device and session ids travel in
		// the path instead.
		String jsonParameters = new LoginRequestJson(BigDecimal.ZERO,
				getDeviceId(), password, false).jsonToString();

		return (LoginResponseJson) ServerUtility
				.getJsonFromServer("POST", urlObjects, jsonParameters,
						LoginResponseJson.class);
	}

	public static void setReauthenticationMessage(String msg) {
		ClientSession.reauthenticationMessage = msg;
	}

}
