/*
 * Handles the mobile bank's login, second-factor token, re-authentication and profile requests.
 * The JSON entry points take a request string or device id and return a JSON string, or null when
 * parsing or a back-end step fails. Login finds the customer number either in the request or in
 * the device's server session. It then checks registration, lock status and password, creates a
 * session, and decides whether a token is still needed, which getTokenJsonString then confirms.
 * Per-device values are kept as MOBVAR rows through getSessionVariableValue and
 * setSessionVariableValue; these rows hold the re-authentication flag and the profile fields the
 * client may not edit.
 */
package no.brivovel.mobilbank.server;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.enums.FactorTwoTokenStatus;
import no.brivovel.mobilbank.enums.LoginStatus;
import no.brivovel.mobilbank.enums.ProfileStatus;
import no.brivovel.mobilbank.json.BaseJson;
import no.brivovel.mobilbank.json.FactorTwoTokenRequestJson;
import no.brivovel.mobilbank.json.FactorTwoTokenResponseJson;
import no.brivovel.mobilbank.json.LoginRequestJson;
import no.brivovel.mobilbank.json.LoginResponseJson;
import no.brivovel.mobilbank.json.ProfileJson;
import no.brivovel.mobilbank.json.ProfileResponseJson;
import no.brivovel.rpg.Profile;
import no.brivovel.rpg.ProfileRpgWrapper;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;

/**
 * Static entry points that turn a JSON request string into a JSON response string. All fields are
 * static, so the query runner and cached user name are shared by every caller; the call flag is
 * held per thread.
 */
public class UserOperations {
	/**
	 * These two strings are the only values setReauthenticationValue will store under
	 * AUTHENTICATED; any other value is ignored and nothing is written.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * MOBVAR variable id for the re-authentication flag; setSessionVariableValue refuses to write
	 * it unless privateMethodCall was set on the same thread just before.
	 */
	public static final String AUTHENTICATED = "authenticated";

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");
	/**
	 * Created on first use from Config's data source by whichever database method runs first. Each
	 * query still passes Config.getConnection() explicitly, so that connection is the one used.
	 */
	private static QueryRunner staticQueryRunner;

	/**
	 * Database user name, read once by isUserDisabled and used only in its error log.
	 */
	private static String username;

	/**
	 * MOBVAR variable ids for profile values that getProfile saves and updateProfile reads back in
	 * place of client input.
	 */
	private static final String WEBSITE = "website";
	private static final String PRIVATE_PHONE_NUMBER = "privatePhoneNumber";
	private static final String WORK_PHONE_NUMBER = "workPhoneNumber";
	
	/**
	 * Gate for writing AUTHENTICATED. It is set to true just before setSessionVariableValue is
	 * called, and that method clears it on every call that gets past the null deviceId check, so
	 * one set covers only the next write on the same thread.
	 */
	private static final ThreadLocal<Boolean> privateMethodCall = ThreadLocal.withInitial(() -> false);

	/**
	 * Parses the request, runs login and serialises the result. Null means either the JSON could
	 * not be parsed or login could not read the lock status; every other outcome is a JSON
	 * response with a status.
	 */
	public static String getLoginJsonString(String jsonString) {
		LoginRequestJson loginRequestJson;

		try {
			loginRequestJson = (LoginRequestJson) BaseJson.stringToJsonObject(jsonString, LoginRequestJson.class);
		}  catch (JsonParseException JPE) {
			logger.log(Level.SEVERE, JPE.getMessage());
			logger.log(Level.SEVERE, "JsonParseException i getLoginJsonString()", JPE);
			return null;
		} catch (JsonMappingException JME) {
			logger.log(Level.SEVERE, JME.getMessage());
			logger.log(Level.SEVERE, "JsonMappingException i getLoginJsonString()", JME);
			JME.printStackTrace();	
			return null;
		} catch (IOException IOE) {
			logger.log(Level.SEVERE, IOE.getMessage());
			logger.log(Level.SEVERE, "IOException i getLoginJsonString()", IOE);
			IOE.printStackTrace();	
			return null;
		}

		LoginResponseJson loginResponseJson = login(loginRequestJson);
		if (loginResponseJson == null) {
			logger.log(Level.SEVERE, "responseJson er null. Noe gikk galt i UserOperations.getLoginJsonString()");
			return null;
		}
		return loginResponseJson.jsonToString();
	}


	/**
	 * Checks run in a fixed order: fnr, registration, lock, password, session creation, then
	 * device verification. Each failing check returns at once with an empty device id and session
	 * id, so later checks never run. Null is returned only when the lock status could not be read.
	 */
	private static LoginResponseJson login(LoginRequestJson loginRequestJson) {
		BigDecimal fnr;

		// Sjekk om deviceId allerede eksisterer (kan være enhet som har vært logget på før, eller en enhet hvor user ikke er kunde i nettbanken)
		String deviceId = loginRequestJson.getDeviceId();
		
		// With no device id, fnr must come from the request body; otherwise it is looked up from
		// the device's server session, and a body fnr is ignored.
		if (deviceId == null || deviceId.equals("")) {
			fnr = loginRequestJson.getFnr();
			
			// The length comes from BigDecimal.toString, so a leading zero is lost. For example, 0
			// followed by ten digits parses to a ten-digit value, which is why ten is accepted as
			// well as eleven. Null or any other length gives UNREGISTERED_USER.
			if (fnr == null || (fnr.toString().length() != 11 && fnr.toString().length() != 10)) {
				logger.log(Level.WARNING, "fnr må være definert med 11 siffer (eller 10 hvis fødselsdato begynner med 0). fnr='" + fnr + "'.");
				return new LoginResponseJson("", LoginStatus.UNREGISTERED_USER, "", "(ikke relevant)");
			}
		} else {

			// get fnr from device id
			fnr = ServerSession.getFnr(deviceId);
			if (fnr == null) {
				// Skal ikke skje ... Feil i session eller forsøk på hacking
				String message = "Feil - mulig forsøk på hacking. deviceId finnes ikke i db. deviceId='" + deviceId +"'.";
				logger.log(Level.WARNING, message, deviceId);
				return new LoginResponseJson("", LoginStatus.UNREGISTERED_USER, "", "(ikke relevant)");
			}
		}

		///////////////////////////
		// Set var regCustomer   //
		// (fnr er i nettbanken) //
		///////////////////////////
		boolean regCustomer = registeredCustomer(fnr);
		if (!regCustomer) {
			return new LoginResponseJson("", LoginStatus.UNREGISTERED_USER, "", "(ikke relevant)");
		}
		
		// The device id is passed as it arrived, so it is empty or null on a login that came with
		// an fnr.
		MobilbankUser mobilbankUser = new MobilbankUser(fnr, deviceId);
		// Sjekk om bruker er sperret
		Boolean erSperret = mobilbankUser.isUserDisabled();
		if (erSperret == null) {
			// Sperring kunne ikke sjekkes
			// Kan f.eks. skje ved problemer med kobling mot db
			return null;
		}
		if (erSperret) {
			return new LoginResponseJson("", LoginStatus.USER_DISABLED, "", "(ikke relevant)");
		}

		///////////////////////////////////////
		// Sjekk at passord/kode stemmer	 //
		///////////////////////////////////////
		String pwd = loginRequestJson.getPassword();
		// An empty password is rejected here and never reaches isCorrectPassword.
		if (pwd.equals("")) {
			return new LoginResponseJson("", LoginStatus.INCORRECT_PASSWORD, "", "(ikke relevant)");
		} else {
			if (!mobilbankUser.isCorrectPassword(pwd)) {
				// Sjekk om login har gitt sperre for bruker
				erSperret = mobilbankUser.isUserDisabled();
				if (erSperret == true) {
					return new LoginResponseJson("", LoginStatus.USER_DISABLED, "", "(ikke relevant)");
				} else {
					return new LoginResponseJson("", LoginStatus.INCORRECT_PASSWORD, "", "(ikke relevant)");
				}
			}
		}

		// User is logged in. Create server session.
		ServerSession session = ServerSession.add(deviceId, fnr, loginRequestJson.isCheckPassword());
		if (session == null) {
			logger.log(Level.SEVERE, "Feilet å opprette en ny sesjon (sjekk om bruker er registrert). deviceId='" + deviceId +"'.", deviceId);
			
			return new LoginResponseJson("", LoginStatus.UNREGISTERED_USER, "", "(ikke relevant)");
		}

		LoginResponseJson loginResponseJson;
		// Action: Has device been verified by token? false = user needs to enter a token
		if (!ServerSession.isDeviceVerifiedByToken(deviceId)) {

			// Action: create and send token to the user
			ServerSession.generateAndSendToken(session.getDeviceId());
			loginResponseJson = new LoginResponseJson(session.getDeviceId(), LoginStatus.TOKEN_REQUIRED, "", "");

		} else {
			loginResponseJson = new LoginResponseJson(session.getDeviceId(), LoginStatus.OK, session.getSessionId(), session.getLastLogin());
		}

		return loginResponseJson;
	}

	/**
	 * Registration is decided by NettbankUser.isRegistered, not by the deprecated getNettbankUser
	 * below.
	 */
	private static boolean registeredCustomer(BigDecimal fnr) {
		NettbankUser nettbankUser = new NettbankUser(fnr);
		return nettbankUser.isRegistered();
	}
	
	/**
	 * Checks whether fnr has an entry in NBUSER.
	 */
	@Deprecated
	public static boolean getNettbankUser(BigDecimal fnr) {

		// Returns true only when a row comes back and its first column DNUIMD is non-null. Any
		// exception, including a failed connection, is logged and counted as not registered.
		ArrayHandler h = new ArrayHandler();
		Object[] dbResult = null;
		try {
			if (staticQueryRunner == null) {
				staticQueryRunner = new QueryRunner(Config.getDbDataSource());
			}
			dbResult = staticQueryRunner.query(Config.getConnection(), "SELECT DNUIMD FROM NBUSER WHERE DNUFNR=?", h, fnr);

		} catch (Exception ex) {
			// The logger field is not final, so it is checked for null before use.
			if (logger == null)
				logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");
			logger.log(Level.SEVERE, ex.getMessage());
			logger.log(Level.SEVERE, "Exception i Konfig.getNettbankUser(). Fant ikke oppføring i NBUSER for " + fnr, ex);
		}
		if (dbResult != null) {
			if (dbResult[0] != null)
				return true;
		}
		return false;
	}

	/**
	 * The device id comes from the caller rather than the JSON body. It is passed to the logger as
	 * a parameter on each error.
	 */
	public static String getTokenJsonString(String deviceId, String jsonString) {
		FactorTwoTokenRequestJson factorTwoTokenRequestJson;
		
		try {
			factorTwoTokenRequestJson = (FactorTwoTokenRequestJson) BaseJson.stringToJsonObject(jsonString, FactorTwoTokenRequestJson.class);
		} catch (JsonParseException JPE) {
			logger.log(Level.SEVERE, JPE.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i getTokenJsonString()", JPE);
			return null;
		} catch (JsonMappingException JME) {
			logger.log(Level.SEVERE, JME.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i getTokenJsonString()", JME);
			JME.printStackTrace();
			return null;
		} catch (IOException IOE) {
			logger.log(Level.SEVERE, IOE.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i getTokenJsonString()", IOE);
			IOE.printStackTrace();	
			return null;
		}

		FactorTwoTokenResponseJson factorTwoTokenResponseJson = processToken(deviceId, factorTwoTokenRequestJson);
		if (factorTwoTokenResponseJson == null) {
			logger.log(Level.SEVERE, "responseJson er null. Noe gikk galt i UserOperations.getTokenJsonString()", deviceId);
			return null;
		}
		return factorTwoTokenResponseJson.jsonToString();
	}
	
	/**
	 * Follows login's order for a device known to ServerSession: fnr from the session,
	 * registration, lock, then the token. An unknown device gives UNKNOWN_DEVICE, and an fnr that
	 * is not registered gives USER_DISABLED.
	 */
	private static FactorTwoTokenResponseJson processToken(String deviceId, FactorTwoTokenRequestJson tokenRequestJson) {
		BigDecimal fnr;
		
		// Kan ikke være null ... Test allikevel
		fnr = ServerSession.getFnr(deviceId);
		if (fnr == null) {
			// Skal ikke skje ... Feil i session eller forsøk på hacking
			String message = "Feil - mulig forsøk på hacking. deviceId finnes ikke i db. deviceId='" + deviceId +"'.";
			logger.log(Level.WARNING, message, deviceId);
			return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.UNKNOWN_DEVICE, "", "(ikke relevant)");
		}

		///////////////////////////
		// Set var regCustomer   //
		// (fnr er i nettbanken) //
		///////////////////////////
	    boolean regCustomer = registeredCustomer(fnr);
	    
		if (!regCustomer) {
			// Skal ikke skje ... Kunden skal være registrert i nettbanken. Om ikke kan det være forsøk på hacking
			String message = "Feil - mulig forsøk på hacking. fnr er ikke kunde i banken ved forsøk på godkjenning av engangskode. fnr='" + fnr +"'.";
			logger.log(Level.WARNING,  message, deviceId);
			return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.USER_DISABLED, "", "(ikke relevant)");
		}

		MobilbankUser mobilbankUser = new MobilbankUser(fnr, deviceId);
		// Sjekk om bruker er sperret
		Boolean erSperret = mobilbankUser.isUserDisabled();
		// Null means the lock lookup failed; as in login, null is returned instead of a status.
		if (erSperret == null) {
			// Returning null here makes getTokenJsonString return null as well, so the client gets
			// no token status.
			return null;
		}
		if (erSperret) {
			return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.USER_DISABLED, "", "(ikke relevant)");
		}

		String token = tokenRequestJson.getToken();
		// An empty token counts as wrong without calling isCorrectToken. Unlike an empty password,
		// it is still recorded through noteFailedLoginAttempt. The lock is then read again, so if
		// the user is disabled after that note, USER_DISABLED is returned instead of
		// INCORRECT_TOKEN.
		if (token.equals("") || (!ServerSession.isCorrectToken(deviceId, token))) {
			mobilbankUser.noteFailedLoginAttempt();
			// Sjekk om login har gitt sperre for bruker
			if (mobilbankUser.isUserDisabled()) {
				return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.USER_DISABLED, "", "(ikke relevant)");
			} else {
				return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.INCORRECT_TOKEN, "", "(ikke relevant)");
			}
		} else {
			// On success the session id is returned. When contact details must be updated,
			// UPDATE_INFO replaces OK and the last-login value is left out.
			mobilbankUser.noteSuccessfulLogin();

			// If contact details have to be updated, ask the user to update them.
			if (mobilbankUser.hasToUpdateContactDetails()) {
				return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.UPDATE_INFO, ServerSession.getSessionId(deviceId), "(ikke relevant)");
			} else {
				return new FactorTwoTokenResponseJson(FactorTwoTokenStatus.OK, ServerSession.getSessionId(deviceId), ServerSession.getLastLogin(deviceId));
				
			}
		}
	}

	public static boolean lockUserSession(String deviceId) {
		return ServerSession.lock(deviceId);
	}

	/**
	 * Has three results: the MOBSPERR flag when a row exists, false when there is no row, and null
	 * on any exception. Callers must test for null before unboxing.
	 */
	public static Boolean isUserDisabled(BigDecimal fnr, String deviceId) {

		ArrayHandler h = new ArrayHandler();
		Object[] dbResult = null;

		try {
			if (staticQueryRunner == null) {
				staticQueryRunner = new QueryRunner(Config.getDbDataSource());
			}
			if (username == null) {
				// The user name is read once and only makes the error log below more informative.
				// A failure while reading it also lands in the catch and returns null.
				username = Config.getConnection().getMetaData().getUserName();
			}
			dbResult = staticQueryRunner.query(Config.getConnection(), "SELECT DMOSPSPR FROM MOBSPERR WHERE DMOSPFNR=?", h, fnr);

			if (dbResult != null) {
				// The column is read through its string form. 0 means not locked and any other
				// integer, such as 1 or 2, means locked; a non-numeric value throws
				// NumberFormatException, which is caught below as null.
				Boolean erSperret = (Integer.valueOf(String.valueOf(dbResult[0])) == 0 ? false : true);
				logger.log(Level.FINEST, "Sperreinfo om fnr=" + fnr.toPlainString() + ": erSperret=" + erSperret, deviceId);
				return erSperret;
			} else {
				logger.log(Level.FINEST, "Sperreinfo om fnr=" + fnr.toPlainString() + ": Ingen oppføring", deviceId);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i UserOperations.isUserDisabled(); username: " + username, ex);
			return null;
		}

		return false; // not disabled
	}

	public static boolean logout(String deviceId) {
		return ServerSession.logout(deviceId);
	}

	/**
	 * Only SQLException is caught; it resets the shared connection and returns null. A found
	 * number is trimmed of surrounding spaces.
	 */
	public static String getMobileNumber(BigDecimal fnr) {

		ArrayHandler h = new ArrayHandler();
		Object[] dbResult = null;
		try {
			if (staticQueryRunner == null) {
				staticQueryRunner = new QueryRunner(Config.getDbDataSource());
			}
			// ArrayHandler keeps only the first row returned, so one number is returned even if
			// several rows match.
			dbResult = staticQueryRunner.query(Config.getConnection(), "SELECT DMCMOB FROM MCOM where dmcfnr=?", h, fnr);
		} catch (SQLException SQLE) {
			logger.log(Level.SEVERE, SQLE.getMessage());
			logger.log(Level.SEVERE, "Exception i getMobilnummer()", SQLE);
			Config.resetConnection();
			return null;
		}

		if (dbResult == null) {
			return null;
		}
		logger.log(Level.FINEST, "Hentet mobilnummer fra tabell MCOM. fnr=" + fnr);
		return ((String) dbResult[0]).trim();
	}

	/**
	 * Re-authenticates a known device. It runs the same checks as login and then records the
	 * outcome under AUTHENTICATED.
	 */
	public static String getAuthenticationJsonString(String jsonString) {
		LoginRequestJson loginRequestJson;
		try {
			loginRequestJson = (LoginRequestJson) BaseJson.stringToJsonObject(jsonString, LoginRequestJson.class);
		}  catch (JsonParseException JPE) {
			logger.log(Level.SEVERE, JPE.getMessage());
			logger.log(Level.SEVERE, "JsonParseException i getLoginJsonString()", JPE);
			return null;
		} catch (JsonMappingException JME) {
			logger.log(Level.SEVERE, JME.getMessage());
			logger.log(Level.SEVERE, "JsonMappingException i getLoginJsonString()", JME);
			JME.printStackTrace();	
			return null;
		} catch (IOException IOE) {
			logger.log(Level.SEVERE, IOE.getMessage());
			logger.log(Level.SEVERE, "IOException i getLoginJsonString()", IOE);
			IOE.printStackTrace();	
			return null;
		}

        String deviceId = loginRequestJson.getDeviceId();
        // Without a device id there is no MOBVAR key to store the flag under. The request is
        // answered with UNREGISTERED_USER as JSON rather than null.
        if (deviceId == null || deviceId.equals("")) {
        	// Re-autentisering krever en kjent deviceId
			LoginResponseJson responseJson = new LoginResponseJson("", LoginStatus.UNREGISTERED_USER, "", "(ikke relevant)");
			return responseJson.jsonToString();
        }
        
		LoginResponseJson loginResponseJson = login(loginRequestJson);
		if (loginResponseJson == null) {
			logger.log(Level.SEVERE, "responseJson er null. Noe gikk galt i UserOperations.getLoginJsonString()");
			return null;
		}
		// Any status other than OK, including TOKEN_REQUIRED, stores "false". When login returned
		// null, nothing is written and any earlier value stays.
		if (loginResponseJson.getStatus() == LoginStatus.OK)
			setReauthenticationPassed(deviceId);
		else
			setReauthenticationRequired(deviceId);
			
		return loginResponseJson.jsonToString();
	}

	/**
	 * Returns the trimmed DATA column for this variable and device. It returns null for a null
	 * device, no row, a row with fewer than three columns, a null DATA, or an SQLException.
	 */
	public static String getSessionVariableValue(String deviceId, String variable) {
		ArrayHandler h = new ArrayHandler();
		Object[] resultArray;
		try {
			if (staticQueryRunner == null) {
				staticQueryRunner = new QueryRunner(Config.getDbDataSource());
			}

			if (deviceId == null) { 
				logger.log(Level.SEVERE, "Fant ikke oppføring for '" + variable + "' i MOBVAR: deviceId = " + deviceId, deviceId);
				return null;
			} else {
				// ArrayHandler converts only the first matching row, so if several rows share a
				// device and variable, the first one the database returns is used.
				resultArray = staticQueryRunner.query(Config.getConnection(),
						"SELECT DEVICE, VARID, DATA FROM MOBVAR WHERE VARID=? AND DEVICE=?", h, variable, deviceId);
			}

			if (resultArray == null) { 
				logger.log(Level.SEVERE, "Fant ikke oppføring for '" + variable + "' i MOBVAR: resultArray = " + resultArray, deviceId);
				return null;
			}

			if (resultArray.length < 3) {
				logger.log(Level.SEVERE, "Fant ikke oppføring for '" + variable + "' i MOBVAR: resultArray = " + resultArray + ", resultArray.length = " + resultArray.length, deviceId);
				for (int i = 0; i < resultArray.length; i++) {
					logger.log(Level.SEVERE, "\t\tresultArray[" + i + "]= " + resultArray[i], deviceId);
				}
				return null;
			}

			if (resultArray[2] == null) { 
				logger.log(Level.SEVERE, "Fant ikke oppføring for '" + variable + "' i MOBVAR: resultArray = " + resultArray + ", resultArray[2] = " + resultArray[2], deviceId);
				return null;
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i SELECT FROM MOBVAR -> variable: " + variable, e);
			// The shared connection is reset after an SQL error before null is returned.
			Config.resetConnection();
			return null;
		}
			return resultArray[2].toString().trim();
		}

	/**
	 * A null value deletes the row. Otherwise the current value is read first to choose between an
	 * INSERT with VARSEQ 0 and an UPDATE. Returns true once the statement has run, and false for a
	 * null device, a blocked AUTHENTICATED write or an SQLException.
	 */
	public static boolean setSessionVariableValue(String deviceId, String variable, String value) {
		if (deviceId == null)
			return false;
		
		// The authenticated flag may only be changed from within this class
		if (AUTHENTICATED.equals(variable)) {
			if (!privateMethodCall.get()) {
				return false;
			}
		}
		// The flag is cleared before any database work, so it is spent even when the write that
		// follows fails with an SQLException.
		privateMethodCall.set(false);
		
		try {
			if (staticQueryRunner == null) {
				staticQueryRunner = new QueryRunner(Config.getDbDataSource());
			}
			if (value == null) {
				staticQueryRunner.update(Config.getConnection(), "DELETE FROM MOBVAR WHERE DEVICE=? AND VARID=?", deviceId, variable);
				return true;
			} else {
				// Example: the first write of website "x" finds no row and inserts; a second write
				// of "y" finds "x" and updates DATA in place.
				String prevValue = getSessionVariableValue(deviceId, variable);
				if (prevValue == null) {
					staticQueryRunner.update(Config.getConnection(), "INSERT INTO MOBVAR (DEVICE, VARID, VARSEQ, DATA) VALUES (?,?,?,?)", deviceId, variable, BigDecimal.ZERO, value);
				} else {
					staticQueryRunner.update(Config.getConnection(), "UPDATE MOBVAR SET DATA=? WHERE DEVICE=? AND VARID=?", value, deviceId, variable);
				}
				return true;
			}
		} catch (SQLException SQLE) {
			logger.log(Level.SEVERE, SQLE.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i INSERT/UPDTAE/DELETE MOBVAR -> variable: " + variable + ", value: " + value, SQLE);
			Config.resetConnection();
			return false;
		}
	}

	/**
	 * Normally returns "true" or "false" as written by setReauthenticationValue. It returns null
	 * when the variable is unset or deleted, the device is null, or the read fails.
	 */
	public static String getReauthenticationValue(String deviceId) {

		if (deviceId == null) { 
			logger.log(Level.SEVERE, "Fant ikke oppføring for '" + AUTHENTICATED + "' i MOBVAR: deviceId == null", deviceId);
			return null;
		}

		return getSessionVariableValue(deviceId, AUTHENTICATED);
	}

	/**
	 * privateMethodCall is set only for an accepted value, so a rejected value never leaves the
	 * flag set for a later write.
	 */
	private static void setReauthenticationValue(String value, String deviceId) {
		if (TRUE.equals(value) || FALSE.equals(value)) {
			privateMethodCall.set(true);
			setSessionVariableValue(deviceId, AUTHENTICATED, value);
		}
	}

	public static void setReauthenticationRequired(String deviceId) {
		setReauthenticationValue(FALSE, deviceId);
	}

	private static void setReauthenticationPassed(String deviceId) {
		setReauthenticationValue(TRUE, deviceId);
	}

	/**
	 * Passing null deletes the AUTHENTICATED row, so getReauthenticationValue returns null until
	 * the next re-authentication writes it again.
	 */
	public static void deleteReauthenticationValue(String deviceId) {
		privateMethodCall.set(true);
		setSessionVariableValue(deviceId, AUTHENTICATED, null);
	}
	
	public static String getProfileJsonString(String deviceId) {
		ProfileJson profileJson = getProfile(deviceId);
		if (profileJson == null) {
			logger.log(Level.SEVERE, "profileJson er null. Noe gikk galt i Profile.getProfileJsonString()", deviceId);
			return null;
		}
		return profileJson.jsonToString();
	}

	public static String getUpdatedProfileJsonString(String deviceId, String jsonString) {
		ProfileResponseJson profileResponseJson = updateProfile(deviceId, jsonString);
		if (profileResponseJson == null) {
			logger.log(Level.SEVERE, "profileJson er null. Noe gikk galt i Profile.updateProfileJsonString()", deviceId);
			return null;
		}
		return profileResponseJson.jsonToString();
	}
	
	/**
	 * Fetches the profile for the device's fnr through ProfileRpgWrapper and saves the values the
	 * client may not edit. The returned profile carries a new session id from
	 * ServerSession.getNewSessionId.
	 */
	private static ProfileJson getProfile(String deviceId) {
		Profile profile = ProfileRpgWrapper.getProfile(ServerSession.getFnr(deviceId), Config.getAS400UserId());
		
		if (profile == null) {
			logger.log(Level.SEVERE, "rpgProfile er null. Noe gikk galt i Profile.getProfile()", deviceId);
			return null;
		}

		// Keep values the client may not change in MOBVAR, so they can be reused when the profile is updated
		setSessionVariableValue(deviceId, WEBSITE, profile.getWebsite());
		
		// The private phone number follows the address switch; there is no separate switch for it.
		if (!Config.getEditAddress()) {
			setSessionVariableValue(deviceId, PRIVATE_PHONE_NUMBER, profile.getPrivatePhoneNumber());
		}
		if (!Config.getEditWorkPhoneNumber()) {
			setSessionVariableValue(deviceId, WORK_PHONE_NUMBER, profile.getWorkPhoneNumber());
		}
		
		return new ProfileJson(profile.getStatus(), profile.getMemberId(), profile.getPostalCode(), profile.getMunicipalityId(), 
				ServerSession.getNewSessionId(deviceId), profile.getName(), profile.getFirstAddressLine(),profile.getSecondAddressLine(), profile.getCountryCode(), 
				profile.getPostalAddress(), profile.getPrivatePhoneNumber(), profile.getEmail(), profile.getMobilePhoneNumber(), profile.getWorkPhoneNumber(), 
				profile.getWebsite(), profile.getKid());
	}

	/**
	 * Parses the client's profile. When editing is enabled, it validates the mobile number and
	 * e-mail and then writes through ProfileRpgWrapper, using stored MOBVAR values for fields the
	 * client may not edit. Every response, including validation failures, carries a new session
	 * id.
	 */
	private static ProfileResponseJson updateProfile(String deviceId, String jsonString) {
		ProfileStatus status;
		ProfileJson profileJson;

		try {
			profileJson = (ProfileJson) BaseJson.stringToJsonObject(jsonString, ProfileJson.class);
		}  catch (JsonParseException JPE) {
			logger.log(Level.SEVERE, JPE.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonParseException i updateProfile()", JPE);
			return null;
		} catch (JsonMappingException JME) {
			logger.log(Level.SEVERE, JME.getMessage(), deviceId);
			logger.log(Level.SEVERE, "JsonMappingException i updateProfile()", JME);
			return null;
		} catch (IOException IOE) {
			logger.log(Level.SEVERE, IOE.getMessage(), deviceId);
			logger.log(Level.SEVERE, "IOException i updateProfile()", IOE);
			return null;
		}

		// Editing is disallowed unless enabled in the configuration
		status = ProfileStatus.EDIT_DISALLOWED;

		if (Config.getEditProfile()) {
			// check form fields here
			if (profileJson.getMobilePhoneNumber() != null && profileJson.getMobilePhoneNumber().trim().length() > 0 &&
					(!isNumeric(profileJson.getMobilePhoneNumber().trim()) || profileJson.getMobilePhoneNumber().trim().length() != 8)) {
				return new ProfileResponseJson(ServerSession.getNewSessionId(deviceId), ProfileStatus.INVALID_PHONE_NUMBER);
			}
			if (profileJson.getEmail() == null) {
				return new ProfileResponseJson(ServerSession.getNewSessionId(deviceId), ProfileStatus.INVALID_EMAIL);
			}
			if (profileJson.getEmail().indexOf("@") < 1 || profileJson.getEmail().indexOf(".") < 1) {
				return new ProfileResponseJson(ServerSession.getNewSessionId(deviceId), ProfileStatus.INVALID_EMAIL);
			}
			// The website is never taken from the client. The work number comes from the client
			// only when its editing is enabled.
			String website = getSessionVariableValue(deviceId, WEBSITE);
			String workPhoneNumber = !Config.getEditWorkPhoneNumber() ? 
						getSessionVariableValue(deviceId, WORK_PHONE_NUMBER) : profileJson.getWorkPhoneNumber();
			// With address editing on, the literal "2" is sent with the client's private phone
			// number; otherwise "1" is sent with the stored one.
			if (Config.getEditAddress()) {
				status = ProfileRpgWrapper.updateProfile(Config.getAS400UserId(), "2", ServerSession.getFnr(deviceId), profileJson.getMemberId(), 
						profileJson.getName(), profileJson.getFirstAddressLine(), profileJson.getSecondAddressLine(), profileJson.getCountryCode(), profileJson.getPostalCode(),	
						profileJson.getPostalAddress(), profileJson.getMunicipalityId(), profileJson.getPrivatePhoneNumber(), profileJson.getEmail(), 
						profileJson.getMobilePhoneNumber(), workPhoneNumber, website);
			} else {
				String privatePhoneNumber = getSessionVariableValue(deviceId, PRIVATE_PHONE_NUMBER);
				status = ProfileRpgWrapper.updateProfile(Config.getAS400UserId(), "1", ServerSession.getFnr(deviceId), profileJson.getMemberId(), 
						profileJson.getName(), profileJson.getFirstAddressLine(), profileJson.getSecondAddressLine(), profileJson.getCountryCode(), 
						profileJson.getPostalCode(),profileJson.getPostalAddress(), profileJson.getMunicipalityId(), privatePhoneNumber, profileJson.getEmail(), 
						profileJson.getMobilePhoneNumber(), workPhoneNumber, website);
			}
		}
		
		// With profile editing off, this is reached with EDIT_DISALLOWED and the parsed JSON is
		// not used.
		return new ProfileResponseJson(ServerSession.getNewSessionId(deviceId), status);
	}

	/**
	 * True only when the whole string is one or more digits 0-9. "007" is true, while "", "-1" and
	 * "1 2" are false.
	 */
	public static boolean isNumeric(String s) {
		return s.matches("(?:\\d+(?:\\d*)?|\\d+)");
	}

	/**
	 * Passes the device's fnr, the configured check interval as a BigDecimal, and the configured
	 * user id to ProfileRpgWrapper.checkProfile, and returns its result.
	 */
	public static boolean checkProfile(String deviceId) {
		return ProfileRpgWrapper.checkProfile(ServerSession.getFnr(deviceId), new BigDecimal(Config.getCheckProfileInterval()), Config.getAS400UserId());
	}
}
