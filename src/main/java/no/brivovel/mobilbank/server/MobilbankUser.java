package no.brivovel.mobilbank.server;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PersistenceException;
import com.ibm.as400.access.ValidationList;
import com.ibm.as400.access.ValidationListDataToEncrypt;
import com.ibm.as400.access.ValidationListEntry;
import com.ibm.as400.access.ValidationListTranslatedData;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;

/**
 * Represents a user of service "Mobilbank". Has access to password methods to
 * verify that a supplied password corresponds to what's recorded for the
 * originator, check whether the user has been disabled, and whether the contact
 * info of the customer has to be updated.
 *
 */
public class MobilbankUser {

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	private AS400 as400;

	private QueryRunner queryRunner;

	/**
	 * AS400's list of encrypted PIN/passwords.
	 */
	private ValidationList validationList;

	/**
	 * An entry in a AS400 validation list.
	 */
	private ValidationListEntry validationListEntry;

	/**
	 * Om brukeren er sperret; null til det er slått opp eller satt.
	 */
	private Boolean isDisabled = null;

	/**
	 * Originatorens fødselsnummer.
	 */
	private BigDecimal fnr;

	/**
	 * Enhetens identitet, brukt i logging og i tabellen MOBSPERR.
	 */
	private String deviceId;

	/**
	 * Construct an object for verification of originator's password.
	 *
	 * @param fnr
	 *            Originatorens fødsels- og personnummer
	 * @param deviceId
	 *            Enhetens identitet; null lagres som "null".
	 */
	public MobilbankUser(BigDecimal fnr, String deviceId) {
		// fnr must be non-null. isCorrectPassword calls toPlainString on it.
		this.fnr = fnr;

		if (deviceId == null) {
			this.deviceId = "null";
		} else {
			this.deviceId = deviceId;
		}

	} // end of constructor

	/**
	 * Look up the PIN/password to see whether the supplied one is equal to the
	 * registered one.
	 *
	 * @param password
	 *            The supplied PIN/password to check
	 * @return true if it's the same as registered, or false if not.
	 */
	public boolean isCorrectPassword(String password) {

		if (as400 == null) {
			as400 = Config.getAS400();
		}

		int validationListCcsid = Config.getValidationListCcsid();

		/**
		 * Fødselsnummer med 10 siffer får en innledende '0'.
		 */
		String fnr_zeroed = fnr.toPlainString();

		// A BigDecimal drops leading zeros, so the 11-digit entry ID is restored. For example,
		// 1019912345 becomes "01019912345". Other lengths are used unchanged.
		if (fnr_zeroed.length() == 10) {
			fnr_zeroed = '0' + fnr_zeroed;
		}

		// The list and entry are created once per object and reused. The entry ID and data are
		// overwritten on every call.
		if (validationList == null) {

			validationList = new ValidationList(as400,
					Config.getValidationListName(), Config
							.getValidationListLibrary());

		}

		if (validationListEntry == null) {

			validationListEntry = new ValidationListEntry();
		}

		validationListEntry.setEntryID(
				new ValidationListTranslatedData(fnr_zeroed, validationListCcsid, as400)
				);

		validationListEntry.setDataToEncrypt(
				new ValidationListDataToEncrypt(password,
						validationListCcsid, as400)
				);

		boolean isCorrectPassword;

		try {
			// A PersistenceException returns false without counting a failed attempt, so a missing
			// entry never leads to the user being disabled.
			isCorrectPassword = validationList.verifyEntry(validationListEntry);
		} catch (PersistenceException pe) {
			/**
			 * Fangs om aktuell bruker ikke har mobilbankpassord.
			 */
			logger.log(Level.SEVERE, "Mobilbankpassord er enda ikke lagret for brukeren i valideringslisten. (Kode 3026 betyr 'Specified entry does not exist'.) " + pe.getMessage(), deviceId);
			logger.log(Level.SEVERE, "PersistenceException ved forsøk på verifisering av mobilbankpassord! Returnerer false på om passord er riktig.", pe);
			return false;
		}

		if (isCorrectPassword) {
			/**
			 * Passordet var riktig, og dermed skal en eventuell feiltelling
			 * nullstilles.
			 */
			noteSuccessfulLogin();

			return true;
		}

		/**
		 * Passordet var feil, og feilforsøket registreres.
		 */
		noteFailedLoginAttempt();

		return false;
	} // end of isCorrectPassword()

	/**
	 * Registrer vellykket pålogging: nullstiller feiltelling og sperring.
	 */
	public void noteSuccessfulLogin() {
		isDisabled = false;

		// null also means the lookup failed. In that case an insert is attempted even if a row
		// exists.
		if (getFailedAttemptsCount() == null) {
			insertSuccessfulLogin();
		} else {
			updateSuccessfulLogin();
		}
	}

	private void updateSuccessfulLogin() {

		try {
            if (queryRunner == null) {
                queryRunner = new QueryRunner(Config.getDbDataSource());
            }

            // This resets the count to 0 and records the device and time of this login. DMOSPSPR
            // is not part of this update.
            int result = queryRunner.update(
            		Config.getConnection(),
            		"UPDATE MOBSPERR" +
            		" SET DMOSPANT=?, DMOSPSPD=?, DMOSPSPT=?" +
            		" WHERE DMOSPFNR=?",
            		0, deviceId, new Date(), fnr
            );

			logger.log(Level.FINEST, "Oppdaterte oppføring i tabell MOBSPERR pga vellykket pålogging. Antall rader oppdatert="
					+ result, deviceId);
		} catch (SQLException sqlex) {
			logger.log(Level.SEVERE, sqlex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i Mobilbankbruker.updateSuccessfulLogin()",
							sqlex
					);
			Config.resetConnection();
		}
	}

	private void insertSuccessfulLogin() {
		try {
            if (queryRunner == null) {
                queryRunner = new QueryRunner(Config.getDbDataSource());
            }

            int result = queryRunner.update(
            		Config.getConnection(),
            		"INSERT INTO MOBSPERR" +
                    " (DMOSPFNR, DMOSPANT, DMOSPSPR, DMOSPSFD, DMOSPSFT, DMOSPSPD, DMOSPSPT) " +
                    " VALUES (?,?,?,?,?,?,?)",
            		fnr, 0, false, "[Aldri feilet]", new Date(0L), deviceId, new Date()
            );

			logger.log(Level.FINEST, "La til oppføring i tabell MOBSPERR pga vellykket pålogging. Antall rader lagt til="
                            + result, deviceId);
		} catch (SQLException sqlex) {
			logger.log(Level.SEVERE, sqlex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i Mobilbankbruker.insertSuccessfulLogin()",
					sqlex);
			Config.resetConnection();
		}
	}

	/**
	 * Hvorvidt brukeren er sperret. Slås opp første gang, om det ikke allerede
	 * er satt.
	 *
	 * @return Om brukeren er sperret.
	 */
	public Boolean isUserDisabled() {
		if (isDisabled == null) {
			isDisabled = UserOperations.isUserDisabled(fnr, deviceId);
		}

		return isDisabled;
	}

	/**
	 * Registrer et feilaktig påloggingsforsøk, og sperr brukeren om maks antall
	 * forsøk er nådd.
	 */
	public void noteFailedLoginAttempt() {
		logger.log(Level.FINE, "Bruker med fnr=" + fnr
				+ " skrev inn feil passord ved forsøk på pålogging.", deviceId);

		// The count is read, incremented here, and written back in a separate statement, under a
		// lock shared by all instances so concurrent failures for a user are not lost.
		synchronized (MobilbankUser.class) {
			Integer failedAttempts = getFailedAttemptsCount();

			if (failedAttempts == null) {
				/**
				 * Ingen rad finnes ennå; dette er første feilaktige forsøk.
				 */
				failedAttempts = 1;

				isDisabled = false;

				insertFailedLoginAttempt(failedAttempts);
			} else {
				failedAttempts++;

				// With the default maximum of 5, a stored count of 4 becomes 5 and disables the user.
				// A first failure never disables, whatever the maximum.
				if (failedAttempts >= Config.getMaxLoginAttempts()) {
					isDisabled = true;
				} else {
					isDisabled = false;
				}

				updateFailedLoginAttempt(failedAttempts);
			}
		}
	}

	private void updateFailedLoginAttempt(int failedAttempts) {
		try {
            if (queryRunner == null) {
                queryRunner = new QueryRunner(Config.getDbDataSource());
            }

            int result = queryRunner.update(
            		Config.getConnection(),
            		"UPDATE MOBSPERR" +
            		" SET DMOSPANT=?, DMOSPSPR=?, DMOSPSFD=?, DMOSPSFT=? WHERE DMOSPFNR=?",
            		failedAttempts, isDisabled, deviceId, new Date(), fnr
            );

			logger.log(Level.FINEST, "Oppdaterte oppføring i tabell MOBSPERR. Antall rader oppdatert="
                            + result, deviceId);
		} catch (SQLException sqlex) {
			logger.log(Level.SEVERE, sqlex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i Mobilbankbruker.updateFeilaktigPaalogging()", sqlex);
			Config.resetConnection();
		}
	}

	private void insertFailedLoginAttempt(int failedAttempts) {
		try {
            if (queryRunner == null) {
                queryRunner = new QueryRunner(Config.getDbDataSource());
            }

            int result = queryRunner.update(
            		Config.getConnection(),
            		"INSERT INTO MOBSPERR" +
                    " (DMOSPFNR, DMOSPANT, DMOSPSPR, DMOSPSFD, DMOSPSFT, DMOSPSPD, DMOSPSPT) " +
                    " VALUES (?,?,?,?,?,?,?)",
                    fnr, failedAttempts, isDisabled, deviceId, new Date(), "[Aldri pålogget]", new Date(0L)
            );

			logger.log(Level.FINEST, "La til oppføring i tabell MOBSPERR. Antall rader lagt til="
					+ result, deviceId);
		} catch (SQLException sqlex) {
			logger.log(Level.SEVERE, sqlex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i Mobilbankbruker.insertFeilaktigPaalogging()",
					sqlex);
			Config.resetConnection();
		}
	}

	/**
	 * Les antall feilaktige påloggingsforsøk fra databasen.
	 *
	 * @return Antall feilaktige påloggingsforsøk som allerede er registrert,
	 *         eller null om ingen rad finnes eller oppslaget feilet.
	 */
	private Integer getFailedAttemptsCount() {
        ArrayHandler handler = new ArrayHandler();
        Object[] arr;

        try {
            if (queryRunner == null) {
                queryRunner = new QueryRunner(Config.getDbDataSource());
            }

        	arr = queryRunner.query(Config.getConnection(),
                "SELECT DMOSPANT" +
                " FROM MOBSPERR" +
                " WHERE DMOSPFNR=?",
            handler,
            new Object[] {fnr});

            if (arr == null) {
    			logger.log(Level.FINEST, "Ingen ('null') ant. feilaktige pålogginger for fnr="
                        + fnr, deviceId);
                return null;
            }

            // The column is cast to BigDecimal. Any other numeric type throws ClassCastException,
            // which the SQLException catch does not handle.
            int result = ((BigDecimal) arr[0]).intValue();

			logger.log(
			        Level.FINEST,
			        result
			                + " ant. feilaktige pålogginger er registrert for fnr="
			                + fnr, deviceId);
			return result;
		} catch (SQLException sqlex) {
			logger.log(Level.SEVERE, sqlex.getMessage(), deviceId);
			logger.log(Level.SEVERE, "Exception i Mobilbankbruker.erSperret()", sqlex);
			// After a reset the method returns null, which callers read the same as "no row yet".
			Config.resetConnection();
		}

		return null;
	} // end of getFailedAttemptsCount()

	/**
	 * Hent true hvis brukeren må oppdatere kontaktinformasjonen sin.
	 */
	public boolean hasToUpdateContactDetails() {
		// The check is made by deviceId, not by fnr.
		return UserOperations.checkProfile(deviceId);
	}

}
