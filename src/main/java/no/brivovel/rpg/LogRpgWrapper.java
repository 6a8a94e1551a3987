package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

/**
 * Sends one log record to MOB001RA. It never throws and returns nothing; failures are only printed
 * to standard output.
 */
public class LogRpgWrapper extends BaseRpgWrapper {

	private static final String PROGRAM_NAME = "MOB001RA";
	private static final String PROGRAM_TYPE = "PGM";
	
	/**
	 * Sender en loggpost til MOB001RA. Verdier som er for store settes til 0, tekster trunkeres.
	 *
	 * @param datem Datoen for logging som type(8,0)
	 * @param tidm Tiden for logging som type(6,0)
	 * @param mtype Meldingstype som type(2,0)
	 * @param user User-ID som type(10)
	 * @param prodnavn Tekst som type(36)
	 * @param kommentar Fritekst som type(10000)
	 * @param account Tekst som type(60)
	 * @param transtype Tekst som type(30)
	 * @param transdate Tall som type(5,0)
	 */
	public static void logg(int datem, int tidm, int mtype, String user, String prodnavn, String kommentar,
			String account, String transtype, int transdate) {

		// Nulls become empty strings so the length checks below cannot throw.
		user = user == null ? "" : user;
		prodnavn = prodnavn == null ? "" : prodnavn;
		kommentar = kommentar == null ? "" : kommentar;
		account = account == null ? "" : account;
		transtype = transtype == null ? "" : transtype;

		//Evt trunkering for å ikke få fel i prosedyren
		datem = (datem > 99999999 ? 0 : datem);
		tidm = (tidm > 999999 ? 0 : tidm);
		mtype = (mtype > 99 ? 00 : mtype);
		// Strings longer than their field are cut to the field width. Shorter ones are
		// blank-padded by the text converter.
		user = user.length() > 10 ? user.substring(0, 10) : user;
		prodnavn = prodnavn.length() > 36 ? prodnavn.substring(0, 36) : prodnavn;
		kommentar = kommentar.length() > 10000 ? kommentar.substring(0, 10000) : kommentar;
		account = account.length() > 60 ? account.substring(0, 60) : account;
		transtype = transtype.length() > 30 ? transtype.substring(0, 30) : transtype;

		ProgramParameter[]  parmlist = new ProgramParameter[9];

		parmlist[0] = new ProgramParameter(dec8.toBytes(datem), dec8.getByteLength());
		parmlist[1] = new ProgramParameter(dec6.toBytes(tidm), dec6.getByteLength());
		parmlist[2] = new ProgramParameter(dec2.toBytes(mtype), dec2.getByteLength());
		parmlist[3] = new ProgramParameter(txt10.toBytes(user), txt10.getByteLength());
		parmlist[4] = new ProgramParameter(txt36.toBytes(prodnavn), txt36.getByteLength());
		// The full 10000-byte field is sent whatever the length of kommentar.
		parmlist[5] = new ProgramParameter(txt10000.toBytes(kommentar), txt10000.getByteLength());
		parmlist[6] = new ProgramParameter(txt60.toBytes(account), txt60.getByteLength());
		parmlist[7] = new ProgramParameter(txt30.toBytes(transtype), txt30.getByteLength());
		parmlist[8] = new ProgramParameter(dec5.toBytes(transdate), dec5.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY, PROGRAM_NAME, PROGRAM_TYPE), parmlist);

		try
		{
			boolean status = pgm.run();
			// On a false return the host messages are printed and the method ends. Exceptions are
			// printed the same way below.
			if (status != true)
			{
				// Show the messages...
				AS400Message[] messageList = pgm.getMessageList();
				for (int i = 0; i < messageList.length; ++i)
				{
					// Show each message...
					System.out.println(messageList[i]);
				}
				return;
			}
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

}
