/*
 * Runs the host program MNS190RM through the shared connection and converters inherited from
 * BaseRpgWrapper. It sends a customer number, an account number and a one-character function code,
 * then reads back a two-character status. An invalid userId, an exception from the call or an
 * unsuccessful run each log at SEVERE and return null. Otherwise the status is passed to
 * ApplicationResult together with an empty string.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationsRpgWrapper extends BaseRpgWrapper {

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");	
	/*
	 * Program name: MNS190RM
	 */
	private static final String RPG_PROGRAM = "MNS190RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";
	/**
	 * Two blanks mark success, and the same value is sent as the initial content of the status
	 * parameter.
	 */
	private static final String SUCCESS_STATUS = "  ";

	/**
	 * Kaller MNS190RM og returnerer statuskoden som ApplicationResult, eller null ved feil.
	 */
	public static ApplicationResult sendApplication(BigDecimal customerNo, BigDecimal accountNumber, String userId, String functionCode) {

		String pmsta;

		//pmusr er tom eller mer enn 10 tegn lang?
		if(userId == null || userId.equals("") || userId.length() > 10) {
			// userId must be 1 to 10 characters; it is only checked here and is not among the
			// parameters built below.
			logger.log(Level.SEVERE, "pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.getProfile().");
			return null;
		}

		//Bygg parameterliste
		ProgramParameter[] parmlist = new ProgramParameter[4];
		// Order and sizes must match the program's entry list: packed 11,0 (6 bytes), packed 5,0
		// (3 bytes), 1-character text, then the 2-character status that is read back from the
		// program.
		parmlist[0] = new ProgramParameter(dec11.toBytes(customerNo), dec11.getByteLength());
		parmlist[1] = new ProgramParameter(dec5.toBytes(accountNumber), dec5.getByteLength());
		parmlist[2] = new ProgramParameter(txt1.toBytes(functionCode), txt1.getByteLength());
		parmlist[3] = new ProgramParameter(txt2.toBytes(SUCCESS_STATUS), txt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), parmlist);

		//Kall RPG-program
		boolean status;
		try {
			// Any exception from run() ends the call with null; a false return is handled next.
			status = pgm.run();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getProfile()", e);
			return null;
		}

		//Dersom RPG-programmet ikke gikk OK
		if (status != true) {
			AS400Message[] messageList = pgm.getMessageList();
			logger.log(Level.SEVERE, "pgm.run() feilet for henting av personlige opplysninger. Detaler:");
			for (int i = 0; i < messageList.length; ++i) {
				AS400Message message = messageList[i]; 
				logger.log(Level.SEVERE, message.toString());				
			}
			return null;
		}

		pmsta = (String)txt2.toObject(parmlist[3].getOutputData());  

		AS400Message[] messageList = pgm.getMessageList();
		if(messageList.length>0) {
			logger.log(Level.FINEST, "AS400Message list:");
		}
		for (int i = 0; i < messageList.length; ++i) {
			AS400Message message = messageList[i]; 
			logger.log(Level.FINEST, message.toString());				
		}

		logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_PROGRAM + " er '" + pmsta + "'.");

		// Only the logging depends on the status; the result is built for success and failure
		// alike, so callers must check the status themselves.
		if(pmsta.equals(SUCCESS_STATUS)) {
			logger.log(Level.FINER, "pmfnk=" + functionCode);
		} else {
			logger.log(Level.FINER, "Klarte ikke å hente ut personlige opplysninger fordi pmsta='" + pmsta + "'. ");
		}

		try {

			return new ApplicationResult("", pmsta);

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getProfile(): Kunne ikke opprette RpgProfile. Statuskode: " + pmsta, e);
			return null;
		}

	}

}
