/*
 * Runs the host program MNS185RM with a customer number, an account number and a user id, then
 * reads back a two-character status. The status becomes "OK" when it is two blanks and "ERROR" for
 * any other value. A userId that is null, empty or longer than 10 characters, an exception from
 * the call or an unsuccessful run each log at SEVERE and return null.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChurnRpgWrapper extends BaseRpgWrapper {

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");	
	/*
	 * Program name: MNS185RM
	 */
	private static final String RPG_PROGRAM = "MNS185RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";
	private static final String SUCCESS_STATUS = "  ";

	/**
	 * Kaller MNS185RM og returnerer "OK" eller "ERROR" etter statuskoden, eller null ved feil.
	 */
	public static String sendChurnEmail(BigDecimal customerNo, BigDecimal accountNumber, String userId) {

		String pmsta;

		//pmusr er tom eller mer enn 10 tegn lang?
		if(userId == null || userId.equals("") || userId.length() > 10) {
			logger.log(Level.SEVERE, "pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.getProfile().");
			return null;
		}

		//Bygg parameterliste
		ProgramParameter[] parmlist = new ProgramParameter[5];
		// The customer number fills both of the first two slots; the entry list is packed 11,0
		// twice, packed 5,0 for the account, 10-character user and 2-character status.
		parmlist[0] = new ProgramParameter(dec11.toBytes(customerNo), dec11.getByteLength());
		parmlist[1] = new ProgramParameter(dec11.toBytes(customerNo), dec11.getByteLength());
		parmlist[2] = new ProgramParameter(dec5.toBytes(accountNumber), dec5.getByteLength());
		// The length check above keeps userId within the 10 bytes; shorter ids are padded with
		// blanks.
		parmlist[3] = new ProgramParameter(txt10.toBytes(userId), txt10.getByteLength());
		// A single blank is padded to two, so the status parameter starts as two blanks.
		parmlist[4] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), parmlist);

		//Kall RPG-program
		boolean status;
		try {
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

		// The status comes from the fifth parameter, index 4.
		pmsta = (String)txt2.toObject(parmlist[4].getOutputData());  

		AS400Message[] messageList = pgm.getMessageList();
		if(messageList.length>0) {
			logger.log(Level.FINEST, "AS400Message list:");
		}
		for (int i = 0; i < messageList.length; ++i) {
			AS400Message message = messageList[i]; 
			logger.log(Level.FINEST, message.toString());				
		}

		logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_PROGRAM + " er '" + pmsta + "'.");

		if(!pmsta.equals(SUCCESS_STATUS)) {
			logger.log(Level.FINER, "Klarte ikke å hente ut opplysninger om søker fordi pmsta='" + pmsta + "'. ");
		}

		try {

			// Example: status "  " gives "OK", and "01" gives "ERROR".
			if(pmsta.equals(SUCCESS_STATUS))
				return "OK";
			else 
				return "ERROR";

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getProfile(): Kunne ikke opprette RpgProfile. Statuskode: " + pmsta, e);
			return null;
		}

	}

}
