package no.brivovel.mobilbank.server;

import com.ibm.as400.access.AS400;
import com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;

/**
 * Konfigurasjon for mobilbank-serveren, lest fra properties-fil og fra
 * konfigurasjonstabellen i databasen.
 */
public class Config {

	/** Navn på filen som inneholder konfigurasjonsdata */
	static private final String PROPERTIES_FILNAVN = "mobilbank.properties";

	/**
	 * Cached after the first read from the properties file and never cleared. A change in the file
	 * needs a restart to take effect.
	 */
	private static String configFileName;

	/**
	 * Objekt som inneholder AS400 databasetilkoblingen
	 */
	private static Connection connection;

	private static String keyFieldName;

	/**
	 * Bibliotek med databasefiler
	 */
	private static String libraryName;

	/**
	 * Objekt for å interagere med en pooled DataSource
	 */
	private static QueryRunner queryRunner;

	private static AS400 system;

	private static String valueFieldName;

	/** Logger for serveren */
	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	/** Å lagre properties i memory, så vi ikke trenger lese fra disk hele tida */
	private static Properties properties = null;

	/**
	 * Databasens datakilde, slått opp via JNDI.
	 */
	private static WSJdbcDataSource dataSource = null;

	/**
	 * Hent den generelle brukeren på AS400, som er brukeren denne backenden
	 * "allerede er".
	 *
	 * @return Hvilken brukerID denne backenden har.
	 */
	public static String getAS400UserId() {
		// getValue returns null when the row is missing, the column is null or the lookup fails.
		// All three cases give the default user.
		String brukerId = getValue("MOBBANK_RPGUSER");

		if (brukerId == null) {
			brukerId = "Mobilbank";
		}

		return brukerId;
	}

	/**
	 * @return The maximum message length, in number of characters, to show to
	 *         the user in eg. transaction or payment details.
	 */
	public static int getMaxMessageLength() {
		int maxLengde;

		try {
			// A null from getValue makes parseInt throw NumberFormatException, so a missing row
			// and a non-numeric value both fall back to 30.
			maxLengde = Integer.parseInt(getValue("MOBBANK_OTXTLEN"));
		} catch (Exception e) {
			maxLengde = 30;
		}

		return maxLengde;
	}

	/**
	 * Avgjør om KID skal hentes.
	 *
	 * @return Om KID skal hentes.
	 */
	public static boolean getKID() {
		boolean hentKID;

		try {
			// parseBoolean never throws. Null or any text other than "true" (in any case) gives
			// false, so the catch only matters if the lookup itself throws.
			hentKID = Boolean.parseBoolean(getValue("HENTKID"));
		} catch (Exception e) {
			hentKID = false;
		}

		return hentKID;
	}

	/**
	 * Antall dager bakover i tid det skal sjekkes om det er registrert
	 * forsikringsforfall.
	 *
	 * @return Antall dager bakover det skal sjekkes om det er registrert
	 *         forsikringsforfall, eller 0 hvis verdien ikke kunne leses.
	 */
	public static int getInsuranceCheckPeriod() {
		int antallDager;

		try {
			antallDager = Integer.parseInt(getValue("VARSLETRKDAGER"));
		} catch (Exception e) {
			antallDager = 0;
		}

		return antallDager;
	}

	/**
	 * Hent antall dager bakover i tid det skal søkes etter transaksjoner.
	 *
	 * @return Antall dager bakover i tid.
	 */
	public static int getTransactionsPeriod() {
		int periode;

		try {
			periode = Integer.parseInt(getValue("TRANSPERIODE"));
		} catch (Exception e) {
			periode = 0;
		}

		return periode;
	}

	/**
	 * @return Hvilket tegnsett som skal brukes internt i systemet.
	 */
	public static String getEncoding() {
		String encoding;

		encoding = getValue("TEGNSETT");

		if (encoding == null) {
			encoding = "UTF-8";
		}

		return encoding;
	}

	/**
	 * @return Intervallet i dager for sjekk av profilen.
	 */
	public static int getCheckProfileInterval() {
		int tid;

		try {
			// Zero or negative values are passed through as they stand. Only unparsable or missing
			// values become 90.
			tid = Integer.parseInt(getValue("CHKPROFIL"));
		} catch (Exception e) {
			tid = 90;
		}

		return tid;
	}

	/**
	 * Om det skal være mulig å be om endring på personlige opplysninger,
	 * eller ikke.
	 *
	 * @return Om det er mulig å be om endringer.
	 */
	public static boolean getEditProfile() {
		boolean bool;

		try {
			bool = Boolean.parseBoolean(getValue("ENDREPERSOPPL"));
		} catch (Exception e) {
			bool = false;
		}

		return bool;
	}

	/**
	 * Om det skal være mulig å endre arbeids-telefon i profilen, eller ikke.
	 *
	 * @return Om arbeids-telefon kan endres.
	 */
	public static boolean getEditWorkPhoneNumber() {
		boolean bool;

		try {
			bool = Boolean.parseBoolean(getValue("ARBEIDSTLF"));
		} catch (Exception e) {
			bool = false;
		}

		return bool;
	}

	/**
	 * Om det skal være mulig å endre postadresse i profilen, eller ikke.
	 *
	 * @return Om postadressen kan endres.
	 */
	public static boolean getEditAddress() {
		boolean bool;

		try {
			bool = Boolean.parseBoolean(getValue("ENDREADRESSE"));
		} catch (Exception e) {
			bool = false;
		}

		return bool;
	}

	/**
	 * Hva er det største antall betalingsmottakere en kunde har lov til å
	 * registrere?
	 *
	 * @return Det største antall betalingsmottakere en kunde har lov til å
	 *         registrere.
	 */
	public static int getNumberOfPayees() {
		int antall;

		try {
			antall = Integer.parseInt(getValue("ANTALLMOTTAKERE"));
		} catch (Exception e) {
			antall = 1000;
		}

		return antall;
	}

	/**
	 * Hvorvidt passordet skal bekreftes for betalinger, eller ikke.
	 *
	 * @return Om passordet skal bekreftes for betalinger, eller ikke.
	 */
	public static boolean getReauthentication() {
		boolean bool;

		try {
			// A missing or non-"true" value makes parseBoolean return false. The fallback of true
			// is reached only if getValue throws, not when the setting is absent.
			bool = Boolean.parseBoolean(getValue("BETALMEDPASSORD"));
		} catch (Exception e) {
			bool = true;
		}

		return bool;
	}

	/**
	 * Over hvilket beløp skal passordet bekreftes for betalinger?
	 *
	 * @return Over hvilket beløp det skal bekreftes for betalinger.
	 */
	public static int getReauthenticationLimit() {
		int beloep;

		try {
			beloep = Integer.parseInt(getValue("PASSORDGRENSE"));
		} catch (Exception e) {
			beloep = 0;
		}

		return beloep;
	}

	/**
	 * Maks antall transaksjoner som kunden kan motta av gangen.
	 *
	 * @return Maks antall transaksjoner som kunden kan motta av gangen.
	 */
	public static int getMaxTransactionCount() {
		int antall;

		try {
			antall = Integer.parseInt(getValue("TRANSANTALL"));
		} catch (Exception e) {
			antall = 500;
		}

		return antall;
	}

	/**
	 * Maks antall forfall som kunden kan motta av gangen.
	 *
	 * @return Maks antall forfall som kunden kan motta av gangen.
	 */
	public static int getMaxPaymentCount() {
		int antall;

		try {
			antall = Integer.parseInt(getValue("FORFREGANTALL"));
		} catch (Exception e) {
			antall = 500;
		}

		return antall;
	}

	/**
	 * Hvor mange tegn kan en melding til betaling av regninger være?
	 *
	 * @return Maksimalt tillatte tegn for melding til regning-betaling.
	 */
	public static int getPaymentMessageLength() {
		int antall;

		try {
			antall = Integer.parseInt(getValue("MELDINGSLENGDE"));
		} catch (Exception e) {
			antall = 120;
		}

		return antall;
	}

	/**
	 * Stoerrelsen paa bufferet for request body.
	 *
	 * @return The length in number of characters stated in the
	 *         configuration table.
	 */
	public static int getRequestBodyBufferLength() {
		int lengde;

		try {
			lengde = Integer.parseInt(getValue("MOBBANK_BUF_LEN"));
		} catch (Exception e) {
			// The default is 100 * 1024 = 102400 characters.
			lengde = 100 * 1024;
		}

		return lengde;
	}

	/**
	 * Hvor lang tid i minutter, et session kan være åpent uten noen aktivitet,
	 * før det avsluttes. Kun for mobilbank.
	 *
	 * @return Antall minutter et session kan være åpent uten aktivitet før det
	 *         avsluttes.
	 */
	public static int getSessionTimeoutMobilbank() {
		int minutter;

		try {
			minutter = Integer.parseInt(getValue("MOBBANK_SESLIFE"));
		} catch (Exception e) {
			minutter = 15;
		}

		return minutter;
	}

	/**
	 * Hent navn på GSM Modem som skal brukes for å sende SMS.
	 *
	 * @return Navn eller systemverdi (med *-tegn først) på modem.
	 */
	public static String getGsmModem() {
		String modem = getValue("MOBBANK_GSMMOD");

		if (modem == null) {
			modem = "*GSM";
		}

		return modem;
	}

	/**
	 * Hvor mange forsøk det skal være tillatt å logge på mobilbank, før kunden
	 * sperres.
	 *
	 * @return Maks antall tillatte forsøk å logge inn feilaktig.
	 */
	public static int getMaxLoginAttempts() {
		int forsok;

		try {
			forsok = Integer.parseInt(getValue("MOBBANK_FORSOEK"));
		} catch (Exception e) {
			forsok = 5;
		}

		return forsok;
	}

	/**
	 *
	 * @return AS400 database-objektet.
	 */
	public static AS400 getAS400() {
		// Created on first use and then shared by every caller for the life of the class. A change
		// to server, user or password is not picked up afterwards.
		if (system == null) {
			system = new AS400(getAs400Server(), getAs400User(), getAs400Password());
		}

		return system;
	}

	/**
	 *
	 * @return navn på biblioteket med databasematerialet
	 */
	public static String getDatabaseLibrary() {
		return getProperty("DB_LIBRARY");
	}

	/**
	 *
	 * @return Get the name of the library that holds the validation list
	 */
	public static String getValidationListLibrary() {
		return getProperty("VL_LIBRARY");
	}

	/**
	 *
	 * @return Get the name of the library that holds the RPG-programs etc.
	 */
	public static String getProgramLibrary() {
		return getProperty("PGM_LIBRARY");
	}

	/**
	 *
	 * @return Navn eller IP til IBM i eller AS400-maskin.
	 */
	private static String getAs400Server() {
		return getProperty("AS400_SERVER");
	}

	/**
	 *
	 * @return Hvilken brukerID det skal logges inn med.
	 */
	private static String getAs400User() {
		return getProperty("AS400_USER");
	}

	/**
	 *
	 * @return Passord for brukeren som skal logges inn med.
	 */
	private static String getAs400Password() {
		return getProperty("AS400_PASSWORD");
	}

	/**
	 *
	 * @return Navn på filen i databasen som inneholder konfigurasjonsdataen.
	 */
	private static String getDbConfigFileName() {
		return getProperty("DB_CONFIG_FILENAME");
	}

	/**
	 *
	 * @return Navn på feltet i konfigfilen som inneholder nøkkelen for å kunne
	 *         hente ut riktig konfigurasjonsdata.
	 */
	private static String getKeyFieldName() {
		return getProperty("CONFIG_KEY_FIELD");
	}

	/**
	 *
	 * @return Navn på feltet i konfigfilen som inneholder sjølve
	 *         konfigurasjonsdataen som skal brukes.
	 */
	private static String getValueFieldName() {
		return getProperty("CONFIG_VALUE_FIELD");
	}

	/**
	 *
	 * @return Navn på validation listen som inneholder mobilbankpassordene
	 */
	public static String getValidationListName() {
		return getProperty("VALIDATION_LIST");
	}

	/**
	 * @return Nivå for hvor detaljert det skal logges. Legal value is any name
	 *         of java.util.logging.Level, eg. "SEVERE".
	 */
	public static String getLogLevel() {
		return getProperty("LOG_LEVEL");
	}

	/**
	 * @return Symbolsk navn, eller JNDI-navn, på datakilden (databasen/pooled
	 *         connection) det skal kobles opp mot.
	 */
	public static String getDatasource() {
		return getProperty("DATASOURCE");
	}

	/**
	 * @deprecated Denne trenges ikke lengre. Bruk getDatasource().
	 *
	 * @return Symbolsk navn pa datakilden det skal kobles opp mot (tidligere).
	 */
	@Deprecated
	public static String getRemoteDatasource() {
		return getProperty("REMOTEDATASOURCE");
	}

	/**
	 * Sjekk om brukeren er netbankbruker, eller ikke.
	 *
	 * @param fnr
	 *            Fødselsnummeret det skal slåes opp etter.
	 * @return Om det finnes en netbankkonto for brukeren.
	 */
	@Deprecated
	public static boolean isNBUser(BigDecimal fnr) {
		return UserOperations.getNettbankUser(fnr);
	}

	/**
	 * Get the datasource, looked up via JNDI, and make sure the connection is
	 * open.
	 *
	 * @return A DataSource, to use to eg. retrieve a connection from pool.
	 */
	public static synchronized DataSource getDbDataSource() throws SQLException {

		if (dataSource == null) {
			try {
				InitialContext context = new InitialContext();

				// A missing DATASOURCE property arrives here as the string "null". An object bound
				// under the name that is not a WSJdbcDataSource throws ClassCastException, which
				// is not caught here.
				dataSource = (WSJdbcDataSource) context.lookup(getDatasource()
						.trim());
			} catch (NamingException e) {
				e.printStackTrace();
				// The caller receives an SQLException and the connection is not opened. The next
				// call tries the lookup again.
				throw new SQLException(e);
			}
		}

        // This is the one shared connection used by getConnection. It opens with the AS400 user
        // and password rather than the data source defaults.
        if (connection == null || connection.isClosed()) {
			connection = dataSource.getConnection(getAs400User(), getAs400Password());
			// With TRANSACTION_NONE every statement stands alone. Updates in MobilbankUser are not
			// grouped or rolled back.
			connection.setTransactionIsolation(Connection.TRANSACTION_NONE);
		}

		return dataSource;
	}

	/**
	 * Les en verdi fra properties-fila, som lastes første gang.
	 *
	 * @return Verdien, "null" om nøkkelen mangler, eller null om fila ikke
	 *         kunne lastes.
	 */
	private static String getProperty(String key) {

		if (properties == null) {
			properties = new Properties();

			try {
				// The file is loaded only once. After an IOException the Properties object stays
				// set but empty, so null is returned only on that first call and later calls get
				// "null".
				properties.load(Config.class.getClassLoader().getResourceAsStream(
						PROPERTIES_FILNAVN));
			} catch (IOException e) {
				if (logger == null) {
					logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");
				}

				logger.log(Level.SEVERE, e.toString());
				logger.log(Level.SEVERE,
						"Exception ved lasting av properties-fil!", e);
				return null;
			}
		}

		String property = properties.getProperty(key);

		if (property == null) {
			// A missing key yields the text "null", never null. Callers that check for null, such
			// as the caches in getValue, treat it as a real value.
			property = "null";
		}

		return property;
	}

	/**
	 * Hent igjen verdi for et bestemt nøkkelparameter fra databasen.
	 *
	 * @param key
	 *            Navn på nøkkelparameter.
	 * @return Verdi for aktuell nøkkelparameter.
	 */

	private static String getValue(String key) {
		// These names stay null, and are read again on the next call, only when getProperty
		// returned null from a failed file load.
		if (libraryName == null) {
			libraryName = getDatabaseLibrary();
		}

		if (configFileName == null) {
			configFileName = getDbConfigFileName();
		}

		if (keyFieldName == null) {
			keyFieldName = getKeyFieldName();
		}

		if (valueFieldName == null) {
			valueFieldName = getValueFieldName();
		}

        ArrayHandler handler = new ArrayHandler();
        Object[] arr;
        try {
			if (queryRunner == null) {
				queryRunner = new QueryRunner(getDbDataSource());
			}
            // Table and column names are concatenated from the properties file. Only the key is
            // bound as a parameter. The query always runs on the shared connection from
            // getConnection.
            arr = queryRunner.query(getConnection(),
                "SELECT " + valueFieldName +
                " FROM " + configFileName +
                " WHERE " + keyFieldName + "=?",
            handler,
            new Object[] {key});
		} catch (Exception e) {
			if (logger == null) {
				logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");
			}
			// Any failure, including a failed data source lookup, is logged and turns into null.
			// Typed getters then use their defaults.
			System.out.println("e.getMessage(): " + e.getMessage());
			logger.log(Level.SEVERE, e.toString());
			logger.log(Level.SEVERE, "Exception i Config.getValue(" + key
					+ "), fra " + libraryName + "." + configFileName
					+ " -> valueFieldName: " + valueFieldName
					+ ", keyFieldName: " + keyFieldName, e);
			return null;
		}
        // ArrayHandler gives an empty array when the key has no row.
        if (arr == null || arr.length == 0) return null;
        if (arr[0] == null) return null;
        // Trimming removes padding from fixed-length fields, so "30   " parses as 30.
		return arr[0].toString().trim();
	}

	/**
	 * Set the desired level of transaction isolation.
	 *
	 * @param level
	 *            Isolasjonsnivået, som i java.sql.Connection.
	 */
	public static void setTransactionIsolationLevel(int level) {
		try {
			// This acts on the shared connection used by all callers. Any failure, including no
			// connection having been opened yet, is only logged.
			connection.setTransactionIsolation(level);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					e.getMessage());
			logger.log(Level.SEVERE,
					"Klarte ikke å sette transaksjonsisolasjons-nivå på databaseforbindelsen. Nivå: "
							+ level,
					e
					);
		}
	}

	/**
	 * @return the database connection.
	 * @throws SQLException
	 *             if the connection could not be checked.
	 */
	public static synchronized Connection getConnection() throws SQLException {
		// A connection that was never opened, or was lost in a failed reset, forces a reset, as does
		// one that isValid does not confirm within one second.
		if (connection == null || !connection.isValid(1)) {
			resetConnection();
		}

		return connection;
	}

	/**
	 * Fjern all minnet om databasekoblingen, og koble opp på nytt.
	 */
	public static synchronized void resetConnection() {
		// Clearing both forces a fresh JNDI lookup and a new connection. The cached queryRunner is
		// kept, and its queries pass the connection explicitly.
		connection = null;
		dataSource = null;

		try {
			getDbDataSource();
		} catch (Exception e) {
			// A failure to reconnect is only printed. connection may then stay null until the next
			// getConnection tries again.
			e.printStackTrace();
		}
	}

	/**
	 * Hent CCSID (coded character set identifier) for tegnsett brukt i
	 * validation listen.
	 *
	 * @return Alltid 0.
	 */
	public static int getValidationListCcsid() {
		// Every ValidationListTranslatedData and ValidationListDataToEncrypt is built with this
		// fixed 0.
		return 0;
	}
}
