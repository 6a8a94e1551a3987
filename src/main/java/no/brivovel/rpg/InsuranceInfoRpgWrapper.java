package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.server.Config;

/**
 * Wraps MNS280RM. It sends customer, account and amount, and gets back an insurance amount, a date
 * and a status.
 */
public class InsuranceInfoRpgWrapper extends BaseRpgWrapper {

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");	
	/*
	 * Program name: MNS280RM
	 */
	private static final String RPG_PROGRAM = "MNS280RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";
	private static final String SUCCESS_STATUS = "  ";
	
	/**
	 * Kaller MNS280RM og returnerer forsikringstrekkets beløp, dato og status, eller null ved feil.
	 */
	public static InsuranceInfo checkInsurance(BigDecimal customerNo, BigDecimal accountNumber, BigDecimal amount) {

		final String METHOD_NAME = "checkInsurance()";

		//Forsikrings-data
		BigDecimal insuranceAmount = BigDecimal.ZERO;
		BigDecimal insuranceDate = BigDecimal.ZERO;
		
		//Bygg parameterliste
		ProgramParameter[] parmlist = new ProgramParameter[6];
		parmlist[0] = new ProgramParameter(dec11.toBytes(customerNo), dec11.getByteLength());
		parmlist[1] = new ProgramParameter(dec5.toBytes(accountNumber), dec5.getByteLength());
		parmlist[2] = new ProgramParameter(dec13_2.toBytes(amount), dec13_2.getByteLength());
		// Output parameters go in as zero or blank placeholders. Their positions must match the
		// reads after the call.
		parmlist[3] = new ProgramParameter(dec13_2.toBytes(insuranceAmount), dec13_2.getByteLength());
		parmlist[4] = new ProgramParameter(dec8.toBytes(insuranceDate), dec8.getByteLength());
		parmlist[5] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());
		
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

		insuranceAmount = (BigDecimal)dec13_2.toObject(parmlist[3].getOutputData()); 
		insuranceDate = (BigDecimal)dec8.toObject(parmlist[4].getOutputData());
		String pmsta = (String)txt2.toObject(parmlist[5].getOutputData());  

		AS400Message[] messageList = pgm.getMessageList();
		if(messageList.length>0) {
			logger.log(Level.FINEST, "AS400Message list:");
		}
		for (int i = 0; i < messageList.length; ++i) {
			AS400Message message = messageList[i]; 
			logger.log(Level.FINEST, message.toString());				
		}

		logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_PROGRAM + " er '" + pmsta + "'.");

		// Only a success status is checked against the date. Other statuses are returned
		// unchanged.
		if(!pmsta.equals(SUCCESS_STATUS)) {
			logger.log(Level.FINER, "Ingen forsikringstrekk å varsle om siden pmsta='" + pmsta + "'. ");
		} else {
			//Hent ut hvor mange dager fram i tid det skal sjekkes mot fra config
			int checkPeriod = Config.getInsuranceCheckPeriod();
			
			//Er det intervall satt for hvor langt fram i tid det skal sjekkes?
			if(checkPeriod>0){
				
				//Konverter til negativt tall, så vi får dagene bakover
				checkPeriod = checkPeriod * -1;
				
				//Initialiser datoformat for parse
				DateFormat df = new SimpleDateFormat(new String("yyyyMMdd"));
				df.setLenient(false);
				
				//Initialiser nåtid
				Date now = new Date();
				
				//Initialiser forsikringstrekkets forfall
				Date dueDate;
				try {
					// The packed date is read as yyyyMMdd digits. A zero date or an impossible day
					// fails the strict parse.
					dueDate = df.parse(insuranceDate.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// With this fallback, due date minus the period is already in the past, so the
					// status stays blank.
					dueDate = new Date();
				}

				//Lag kalenderobjekt av forfallet og trekk fra intervallet
				Calendar cal1 = Calendar.getInstance();
				cal1.setTimeInMillis(dueDate.getTime());
				// Example: a due date on the 20th with a period of 5 gives midnight on the 15th.
				// Any time before that sets "40"; from then on the status stays blank.
				cal1.add(Calendar.DAY_OF_YEAR, checkPeriod);

				//Dersom nåtiden er før forfallet minus intervallet, sett status til 40
				if(now.before(cal1.getTime())){
					pmsta = "40";
				}
				
			}
						
		}

		try {

			// The account number and amount are the ones passed in. The returned insurance amount
			// goes into sum, and the returned date into date.
			return new InsuranceInfo("", accountNumber, amount, insuranceAmount, insuranceDate, pmsta);
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i " + METHOD_NAME + ": Kunne ikke opprette InsuranceInfoJson. Statuskode: " + pmsta, e);
			return null;
		}

	}

}
