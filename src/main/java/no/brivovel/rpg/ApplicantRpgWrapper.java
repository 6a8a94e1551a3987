/*
 * Runs the MNS195RM program with a person number to fetch applicant details and wraps the output
 * in an ApplicantInfo. Ten positional parameters are sent: the number first, then blank or zero
 * placeholders that the program overwrites. Null is returned for an invalid user, an exception, a
 * failed run or a failing constructor. A non-blank status code still yields an object.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicantRpgWrapper extends BaseRpgWrapper {

	private static final String RPG_PROGRAM = "MNS195RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";

	private static final String SUCCESS_STATUS = "  ";

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	public static ApplicantInfo getInfo(BigDecimal pmfnr, String pmuser) {

		// The user must be non-empty and at most 10 characters long; it is checked here but is not
		// among the parameters sent.
		if (pmuser == null || pmuser.equals("") || pmuser.length() > 10) {
			logger.log(Level.SEVERE, "pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.getProfile().");
			return null;
		}

		// Outputparametre:
		String navn = " "; // CHAR(30)
		BigDecimal pmsmob = BigDecimal.ZERO; // DEC(8:0)
		String pmsmai = " "; // CHAR(64)
		String pmssur1 = " "; // CHAR(200)
		String pmssur2 = " "; // CHAR(200)
		String pmssur3 = " "; // CHAR(200)
		String pmshcc = " "; // CHAR(1)
		String pmshli = " "; // CHAR(1)
		String pmsta = "  "; // CHAR(2)

		// Index positions must match the program's parameter list, because outputs 1 to 9 are read
		// back by the same indices below.
		ProgramParameter[] rpgNavnPgm = new ProgramParameter[10];

		rpgNavnPgm[0] = new ProgramParameter(dec11.toBytes(pmfnr), dec11.getByteLength());
		rpgNavnPgm[1] = new ProgramParameter(txt30.toBytes(navn), txt30.getByteLength());
		rpgNavnPgm[2] = new ProgramParameter(dec8.toBytes(pmsmob), dec8.getByteLength());
		rpgNavnPgm[3] = new ProgramParameter(txt64.toBytes(pmsmai), txt64.getByteLength());
		rpgNavnPgm[4] = new ProgramParameter(txt200.toBytes(pmssur1), txt200.getByteLength());
		rpgNavnPgm[5] = new ProgramParameter(txt200.toBytes(pmssur2), txt200.getByteLength());
		rpgNavnPgm[6] = new ProgramParameter(txt200.toBytes(pmssur3), txt200.getByteLength());
		rpgNavnPgm[7] = new ProgramParameter(txt1.toBytes(pmshcc), txt1.getByteLength());
		rpgNavnPgm[8] = new ProgramParameter(txt1.toBytes(pmshli), txt1.getByteLength());
		rpgNavnPgm[9] = new ProgramParameter(txt2.toBytes(pmsta), txt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), rpgNavnPgm);

		boolean retval = false;

		try {
			retval = pgm.run();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getProfile()", e);
			return null;
		}

		// Failure messages are logged at SEVERE, unlike the FINEST messages logged after a
		// successful run.
		if (retval == false) {
			// Program failed. Get the resulting error messages.
			AS400Message[] messageList = pgm.getMessageList();
			logger.log(Level.SEVERE, "pgm.run() feilet for henting av personlige opplysninger. Detaler:");
			for (int i = 0; i < messageList.length; ++i) {
				// Show each message
				AS400Message message = messageList[i];
				logger.log(Level.SEVERE, message.toString());
			}

			return null;
		}

		// Each output is decoded with the same converter that encoded its input, so the byte
		// lengths line up.
		navn = (String) txt30.toObject(rpgNavnPgm[1].getOutputData());
		pmsmob = (BigDecimal) dec8.toObject(rpgNavnPgm[2].getOutputData());
		pmsmai = (String) txt64.toObject(rpgNavnPgm[3].getOutputData());
		pmssur1 = (String) txt200.toObject(rpgNavnPgm[4].getOutputData());
		pmssur2 = (String) txt200.toObject(rpgNavnPgm[5].getOutputData());
		pmssur3 = (String) txt200.toObject(rpgNavnPgm[6].getOutputData());
		pmshcc = (String) txt1.toObject(rpgNavnPgm[7].getOutputData());
		pmshli = (String) txt1.toObject(rpgNavnPgm[8].getOutputData());
		pmsta = (String) txt2.toObject(rpgNavnPgm[9].getOutputData());

		AS400Message[] messageList = pgm.getMessageList();

		if (messageList.length > 0) {
			logger.log(Level.FINEST, "AS400Message list:");
		}

		for (int i = 0; i < messageList.length; ++i) {
			// Show each message
			AS400Message message = messageList[i];
			logger.log(Level.FINEST, message.toString());
		}

		logger.log(Level.FINEST, "Statuskode etter kall av MNS195RM er '" + pmsta + "'.");

		// A non-blank status is only logged here; the ApplicantInfo built below carries it as its
		// decoded status.
		if (!pmsta.equals(SUCCESS_STATUS)) {
			logger.log(Level.FINER, "Klarte ikke å hente ut opplysninger om søker fordi pmsta='" + pmsta + "'. ");
		}

		try {
			// The URLs are passed out of parameter order: the first goes to creditCardUrl, the
			// third to refinanceUrl and the second to loanUrl. The session id is set to a single
			// blank.
			return new ApplicantInfo(" ", pmssur1, pmssur3, pmssur2, pmsmai, navn, pmfnr, pmsmob, pmshcc, pmshli, pmsta);

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getProfile(): Kunne ikke opprette RpgProfile. Statuskode: " + pmsta, e);
			return null;
		}
	}
}
