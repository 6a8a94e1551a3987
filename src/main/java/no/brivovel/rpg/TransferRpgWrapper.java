/*
 * Performs a transfer by calling a host program through ProgramCall with thirteen positional
 * parameters. It then reads the resulting accounts, fee, due-days value and status code back from
 * the same parameter objects. transfer validates the user id, truncates the message, runs the
 * call, logs the host messages and wraps the outcome in a TransferResult. Every failure path
 * returns null instead of throwing.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Kaller RPG program
 */
public class TransferRpgWrapper extends BaseRpgWrapper
{

	private static final String RPG_PROGRAM = "MNS250RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";
	/**
	 * Two spaces are the status the program reports for success. The same value is sent in the
	 * status slot before the call.
	 */
	private static final String SUCCESS_STATUS = "  ";

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	/**
	 * Returns a two-element array: the TransferResult at index 0 and the due-days value read back
	 * from parameter 11 at index 1. It returns null if userId is invalid, the call throws or
	 * fails, or the status code is unknown.
	 */
	@SuppressWarnings("SameParameterValue")
	public static Object[] transfer(String function, BigDecimal customerNumber, BigDecimal fromAccount, BigDecimal toAccount,
									BigDecimal ammount, String paymentSystem, String userId, String message, BigDecimal dueDays)
	{
		// Bygg inn info i parametre i parameter array
		if (userId == null || userId.equals("") || userId.length() > 10)
		{
			logger.log(Level.SEVERE, "pmUsr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon " +
					"OverfoeringRpgKall.overfoer().");
			return null;
		}

		String pmTxt = message;
		// message must not be null. Text over 30 characters is cut to its first 30, so a
		// 45-character message sends only 30, even though the field takes 40.
		if (pmTxt.length() > 30)
		{
			pmTxt = pmTxt.substring(0, 30);
		}

		// Zero placeholders fill the output slots for the sender account, the receiver account and
		// the fee, which are read back after the call.
		BigDecimal pmKt1 = new BigDecimal("0");
		BigDecimal pmKt6 = new BigDecimal("0");
		BigDecimal pmBg3 = new BigDecimal("0");

		ProgramParameter[] parmlist = new ProgramParameter[13];
		parmlist[0] = new ProgramParameter(txt1.toBytes(function), txt1.getByteLength());
		parmlist[1] = new ProgramParameter(dec11.toBytes(customerNumber), dec11.getByteLength());
		parmlist[2] = new ProgramParameter(dec5.toBytes(fromAccount), dec5.getByteLength());
		parmlist[3] = new ProgramParameter(dec5.toBytes(toAccount), dec5.getByteLength());
		parmlist[4] = new ProgramParameter(dec13_2.toBytes(ammount), dec13_2.getByteLength());
		parmlist[5] = new ProgramParameter(txt1.toBytes(paymentSystem), txt1.getByteLength());
		parmlist[6] = new ProgramParameter(txt10.toBytes(userId), txt10.getByteLength());
		parmlist[7] = new ProgramParameter(txt40.toBytes(pmTxt), txt40.getByteLength());
		parmlist[8] = new ProgramParameter(dec11.toBytes(pmKt1), dec11.getByteLength());
		parmlist[9] = new ProgramParameter(dec11.toBytes(pmKt6), dec11.getByteLength());
		parmlist[10] = new ProgramParameter(dec13_2.toBytes(pmBg3), dec13_2.getByteLength());
		// dueDays is both sent in and read back from index 11.
		parmlist[11] = new ProgramParameter(dec4.toBytes(dueDays), dec4.getByteLength());
		parmlist[12] = new ProgramParameter(txt2.toBytes(SUCCESS_STATUS), txt2.getByteLength());

		// Make program call
		String progPath = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE);
		ProgramCall programCall = new ProgramCall(sys, progPath, parmlist);
		boolean result;

		try
		{
			// Any exception from the call is logged and ends the method with null.
			result = programCall.run();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i OverfoeringRpgKall()", e);
			return null;
		}

		// Check for errors
		if (result == false)
		{
			// Show the messages.
			AS400Message[] messagelist = programCall.getMessageList();
			// A false result means the program failed; its host messages are logged at SEVERE
			// before returning null.
			logger.log(Level.SEVERE, "pgm.run() feilet for overføring. Detaler:");
			for (AS400Message message1 : messagelist)
			{
				logger.log(Level.SEVERE, message1.toString());
			}
			return null;
		}

		// Hvis vi kommer hit er metoden for overføring kjørt ok.
		// Trekk ut verdier etc
		BigDecimal returnert_kt01 = (BigDecimal) dec11.toObject((parmlist[8].getOutputData()));
		BigDecimal returnert_kt06 = (BigDecimal) dec11.toObject((parmlist[9].getOutputData()));
		BigDecimal returnert_bg03 = (BigDecimal) dec13_2.toObject((parmlist[10].getOutputData()));
		BigDecimal returnert_at13 = (BigDecimal) dec4.toObject((parmlist[11].getOutputData()));

		String pmSta = (String) txt2.toObject((parmlist[12].getOutputData()));
		AS400Message[] rpgkallresultmeldinger = programCall.getMessageList();
		if (rpgkallresultmeldinger.length > 0)
		{
			logger.log(Level.FINEST, "AS400Message list:");
		}
		for (AS400Message rpgkallresultmelding : rpgkallresultmeldinger)
		{
			logger.log(Level.FINEST, rpgkallresultmelding.toString());
		}

		logger.log(Level.FINEST, "Statuskode etter kall av MNS250RM er '" + pmSta + "'.");

		// Only the logging depends on this check. TransferResult below decodes the status for
		// failures as well as successes.
		if (pmSta.equals(SUCCESS_STATUS))
		{
			logger.log(Level.FINER, "pmFnk=" + function + ". Overføring ble utført vellykket fordi pmSta='" + pmSta + "'. " +
					ammount.toString() + " kr ble overført fra " + returnert_kt01.toString() + " til " +
					returnert_kt06.toString() + ". Gebyret var " + returnert_bg03.toString() + " kr.");
		}
		else
		{
			logger.log(Level.FINER, "Overføring ble IKKE utført vellykket fordi pmSta='" + pmSta + "'. ");
		}

		TransferResult rpgOverfoeringResultat;
		try
		{
			// An unknown status code makes the constructor throw, and this catch turns that into
			// null.
			rpgOverfoeringResultat = new TransferResult(returnert_kt01, returnert_kt06, returnert_bg03, pmSta);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE,
					"Exception i OverfoeringRpgKall(): Kunne ikke opprette " +
							"RpgOverfoeringResultat (sikkert pga ukjent statuskode).", e);
			return null;
		}
		return new Object[]{rpgOverfoeringResultat, returnert_at13};
	}

}
