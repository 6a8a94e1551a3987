/*
 * Keeps mobile-bank sessions in the MOBSESJON table, one row per device id, and offers static
 * operations that the server calls with that device id. Each operation first loads a new
 * ServerSession from its row through getSession, changes fields, and writes the whole row back
 * through saveSessionId, so no state is kept in memory between calls. A device with no id gets a
 * fresh row with random UUIDs. The one-time SMS code is stored on the row, sent through Sms,
 * cleared after one correct match, and marks the device as verified. SQL errors are logged and the
 * shared connection is reset, after which callers see the same result as for an unknown device.
 */
package no.brivovel.mobilbank.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;

public class ServerSession {

    
    /**
     * Written into DMOSEFID by both the insert and the update, so rows written by this class hold
     * these two spaces there.
     */
    private static final String BLANK                = "  ";
    /**
     * With MIN, this sets the code range MIN + nextInt(MAX - MIN): nextInt returning 0 gives 10000
     * and returning 989999 gives 999999, so codes have five or six digits.
     */
    private static final int    MAX                  = 1000000;
    private static final int    MIN                  = 10000;
    private static final String SMS_SUFFIX           = " er din engangskode for mobilbanken.";

    private static SecureRandom random = new SecureRandom();                // klassen brukes som default for å generere tilfeldig tall

    /**
     * Created lazily in getSession and shared by every static lookup, while the per-instance
     * queryRunner below is used for writes.
     */
    private static QueryRunner staticQueryRunner;
    private static Logger      logger                = Logger.getLogger("no.brivovel.mobilbank.server.logging");
    private QueryRunner        queryRunner;
    
    private BigDecimal fnr;
    private String     deviceId;
    private String     sessionId;
    /**
     * When true, isValid applies the configured idle timeout. When false, a session never expires
     * by time in this class.
     */
    private boolean    checkPassword;
    private boolean    isVerified;
    private String     factorTwoToken;
    /**
     * Sliding idle-timeout reference, refreshed by add, a successful isValid and a correct token,
     * and persisted each time.
     */
    private Date       lastUsed;

    
    /**
     * Setter attributter for sesjon og legger til sesjon i databasen.
     */
    private ServerSession(BigDecimal fnr, boolean checkPassword) {
        // Both ids are fresh random UUIDs, so a new device can never reuse an earlier row's key.
        // The insert happens inside the constructor, and the object is returned even if the insert
        // failed.
        this.deviceId = UUID.randomUUID().toString();
        this.sessionId = UUID.randomUUID().toString();
        this.fnr = fnr;
        this.checkPassword = checkPassword;
        this.isVerified = false;
        this.lastUsed = new Date();
        createNewSession();

    } // kun synlig i denne klassen så klient må kalle add() for å få nytt objekt


    /**
     * Rebuilds a session from a stored row without touching the database.
     */
    private ServerSession(BigDecimal fnr, String deviceId, String sessionId, boolean checkPassword, boolean isUserVerified, String factorTwoToken, Date date) {

    	this.fnr = fnr;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.checkPassword = checkPassword;
        this.isVerified = isUserVerified;
        this.factorTwoToken = factorTwoToken;
        this.lastUsed = date;
    }


    /**
     * Oppretter et nytt sesjonsobjekt eller sender tilbake det eksisterende.
     * 
     * @param deviceId
     * @param fnr
     * @param checkPassword
     * @return
     */
    public static ServerSession add(String deviceId, BigDecimal fnr, boolean checkPassword) {
        // A null or empty device id means a new device and creates a new row. Otherwise the stored
        // row is reused, and null comes back if no row was found or the lookup failed.
        if (deviceId == null || deviceId.equals(""))
            return new ServerSession(fnr, checkPassword);
        else {
            ServerSession session = getSession(deviceId);
            if (session == null) {
                return null;
            }
            // Rotating the session id here makes any session id handed out earlier for this device
            // fail isValid.
            session.sessionId = UUID.randomUUID().toString();
            session.checkPassword = checkPassword;
            session.lastUsed = new Date();
            session.saveSessionId();
            return session;
        }
    }


    /**
     * Låser sesjonen ved å gi enheten en ny sesjonsID.
     */
    public static boolean lock(String deviceId) {
        // Returns true even when no row exists. After the rotation, the old session id no longer
        // passes isValidSession.
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return true;
        }
        session.sessionId = UUID.randomUUID().toString();
        session.saveSessionId();
        return true;
    }


    /**
     * Sletter all relasjon mellom lokalt lagret deviceId og brukeren i databasen.
     * 
     * @param deviceId
     * @return
     */
    public static boolean logout(String deviceId) {
        // The delete matches on fnr, session id and device id together, using the values just read
        // from the row.
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return true;
        }
        session.deleteSessionId();
        return true;
    }


    /**
     * Sender fødselsnummer for deviceId.
     * 
     * @param deviceId
     * @return
     */
    public static BigDecimal getFnr(String deviceId) {
        ServerSession session = getSession(deviceId);
        if (session == null)
            return null;
        return session.fnr;
    }


    /**
     * Sender siste innloggingstidspunkt for deviceId.
     * 
     * @param deviceId
     * @return
     */
    public static String getLastLogin(String deviceId) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return null;
        }
        return session.getLastLogin();
    }


    /**
     * Sender sesjonsID for deviceId.
     * 
     * @param deviceId
     * @return
     */
    public static String getSessionId(String deviceId) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return null;
        }
        return session.sessionId;
    }


    /**
     * Oppretter en ny sesjonsID for en enhet.
     * 
     * @param deviceId
     * @return
     */
    public static String getNewSessionId(String deviceId) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return null;
        }
        // The new id is saved before it is returned, so the value the caller gets is the one
        // isValid will compare against.
        session.sessionId = UUID.randomUUID().toString();
        session.saveSessionId();
        return session.sessionId;
    }


    /**
     * Brukes for å sjekke gyldighet av denne sesjonen.
     * 
     * @param deviceId
     * @param sessionIdToCheck
     * @return
     */
    public static boolean isValidSession(String deviceId, String sessionIdToCheck) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return false;
        }
        return session.isValid(sessionIdToCheck);
    }


    /**
     * Sjekker om deviceId er blitt sperret, den kan bare hentes fra klassen selv.
     */
    private boolean isValid(String sessionIdToCheck) {
    	
        // kontrollerer om brukeren er aktivert eller spertet
        if (!sessionIdToCheck.equals(this.sessionId))
            return false;
        // Only an explicit Boolean.FALSE lets the check pass, so a null answer from isUserDisabled
        // rejects the session just like TRUE.
        if (!Boolean.FALSE.equals(UserOperations.isUserDisabled(this.fnr, this.deviceId)))
            return false;
        Date timeNow = new Date();
        long timeNowMillisec = timeNow.getTime();
        long lastUsedMillisec = lastUsed.getTime();
        long durationMillisec = timeNowMillisec - lastUsedMillisec;
        // The timeout is in minutes and converted to milliseconds. For example, 10 minutes gives
        // 600000 ms, and a session last used 11 minutes ago (660000 ms) is rejected.
        if (checkPassword && durationMillisec > Config.getSessionTimeoutMobilbank() * 60 * 1000)
            return false;
        // Each successful check moves the idle window forward and persists it, so an active
        // session stays valid.
        lastUsed = timeNow;
        saveSessionId();
        return true;
    }


    private void createNewSession() {
        try {
            if (queryRunner == null)
                queryRunner = new QueryRunner(Config.getDbDataSource());
            // The insert leaves DMOSEENK out, so the token column of a new row gets whatever the
            // table supplies.
            int rows = queryRunner.update(
                Config.getConnection(),
                "INSERT INTO MOBSESJON (DMOSDID, DMOSEFNR, DMOSEFID, DMOSESID, DMOSEBRP, DMOSEVER, DMOSETID) " +
                        "VALUES (?,?,?,?,?,?,?)",
                new Object[] { deviceId, fnr, BLANK, sessionId, checkPassword, isVerified, lastUsed });
            logger.log(Level.FINEST, "La til sesjon i tabell MOBSESJON. Antall rader lagt til=" + rows, this.deviceId);
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), deviceId);
            logger.log(Level.SEVERE, "Exception i datasource.getConnection()", e);
            // The exception is swallowed, so the caller cannot tell a failed write from a
            // successful one. Resetting lets the next call get a new connection.
            Config.resetConnection();
        }
    }


    private void saveSessionId() {
        try {
            if (queryRunner == null)
                queryRunner = new QueryRunner(Config.getDbDataSource());
            // Overwrites every mutable column of the row keyed by the device id with this object's
            // fields.
            int rows = queryRunner.update(
                Config.getConnection(),
                "UPDATE MOBSESJON SET DMOSEFNR=?, DMOSEFID=?, DMOSESID=?, DMOSEBRP=?, DMOSEVER=?, DMOSEENK=?, DMOSETID=? " +
                        "WHERE DMOSDID=?",
                new Object[] { fnr, BLANK, sessionId, checkPassword, isVerified, factorTwoToken, lastUsed, deviceId });
            logger.log(Level.FINEST, "Oppdaterte sesjon i tabell MOBSESJON. Antall rader oppdatert=" + rows, deviceId);
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), deviceId);
            logger.log(Level.SEVERE, "Exception i datasource.getConnection()", e);
            Config.resetConnection();
        }
    }


    private void deleteSessionId() {
        try {
            if (queryRunner == null)
                queryRunner = new QueryRunner(Config.getDbDataSource());
            int rows = queryRunner.update(Config.getConnection(), "DELETE FROM MOBSESJON "
                    + "WHERE DMOSEFNR=? AND DMOSESID=? AND DMOSDID=?", new Object[] {fnr, sessionId, deviceId});
            logger.log(Level.FINEST, "Slettet sesjon i tabell MOBSESJON. Antall rader oppdatert=" + rows, deviceId);
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), deviceId);
            logger.log(Level.SEVERE, "Exception i datasource.getConnection()", e);
            Config.resetConnection();
        }
    }


    /**
     * Reads the row by device id. A null device id or a null result gives null, and an SQL error
     * also ends in null because session stays unset.
     */
    private static ServerSession getSession(String deviceId) {
        ArrayHandler handler = new ArrayHandler();
        Object[] result;
    	ServerSession session = null;
        try {
            if (staticQueryRunner == null)
                staticQueryRunner = new QueryRunner(Config.getDbDataSource());
            if (deviceId == null)
                return null;
            result = staticQueryRunner.query(
                Config.getConnection(),
                "SELECT DMOSEFNR, DMOSEFID, DMOSESID, DMOSEBRP, DMOSEVER, DMOSEENK, DMOSETID  "
                        + "FROM MOBSESJON WHERE DMOSDID=?", handler, new Object[] { deviceId });
            if (result == null)
                return null;
            // Columns are read by position in the SELECT order. Index 1 (DMOSEFID) is fetched but
            // not used.
            BigDecimal fnr = (BigDecimal) result[0];
            String sessionId = (String) result[2];
            // The flags come back as numbers, and any nonzero value counts as true: 1 gives true,
            // 0 gives false.
            boolean checkPassword = ((BigDecimal) result[3]).intValue() != 0 ? true : false;
            boolean isVerified = ((BigDecimal) result[4]).intValue() != 0 ? true : false;
            // Trimming drops surrounding blanks so that the stored code compares equal to the
            // digits the user types.
            String factorTwoToken = ((String) result[5]).trim();
            Date lastUsed = (Date) result[6];
            session = new ServerSession(fnr, deviceId, sessionId, checkPassword, isVerified, factorTwoToken, lastUsed);
            logger.log(Level.FINEST, "Hentet sesjon fra tabell MOBSESJON. deviceId=" + deviceId, deviceId);
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), deviceId);
            logger.log(Level.SEVERE, "Exception i datasource.getConnection()", e);
            Config.resetConnection();
        }
        return session;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public String getSessionId() {
        return sessionId;
    }


    public static void generateAndSendToken(String deviceId){
    	ServerSession session = getSession(deviceId);
        if (session == null){
            return;
        }
        session.generateAndSendToken();
    }


	private void generateAndSendToken() {
        // MAX - MIN is 990000, so nextInt yields 0 to 989999, and adding MIN gives 10000 to
        // 999999.
        int newToken = MIN + random.nextInt(MAX - MIN);

        this.factorTwoToken = String.valueOf(newToken);
        // The code is saved before the SMS goes out, so a code that reaches the phone is already
        // stored. The boolean result of Sms.send is not checked.
        saveSessionId();
        Sms.send(this.fnr, this.factorTwoToken + SMS_SUFFIX);
	}
	

    public static boolean isCorrectToken(String deviceId, String token) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            logger.log(Level.FINEST, "Sesjon er null:", deviceId);
            return false;
        }
        else {
            // An exact string comparison, so leading zeros or extra spaces in the typed code make
            // it fail.
            boolean isCorrectToken = session.factorTwoToken.equals(token);
            if (isCorrectToken) {
                // Engangskoden brukes bare én gang
                session.factorTwoToken = "";
                session.isVerified = true;
                session.lastUsed = new Date();
                session.saveSessionId();
                return true;
            }
        }
        return false;
    }
    
    
    public static boolean isDeviceVerifiedByToken(String deviceId) {
        ServerSession session = getSession(deviceId);
        if (session == null) {
            return false;
        }
        // Reports the stored flag set by isCorrectToken, without checking the session id or the
        // timeout.
        return session.isVerified;
    }
    
    
    /**
     * Funksjonen er ikke implementert.
     * 
     * @return
     */
    public String getLastLogin() {
        return "(Funksjonen er ikke implementert)";
    }


}
