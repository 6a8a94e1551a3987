/*
 * Fetches an account's transactions by calling a host program through ProgramCall and turns the
 * returned parallel arrays into Transaction objects. getTransactions builds fifteen positional
 * parameters from configured limits and a date range, runs the program, then reads the count,
 * status code and arrays back from the same parameter objects. The converters, system connection
 * and library name come from BaseRpgWrapper. A rejected userId, an exception or a failed run
 * yields null rather than an empty list.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.server.Config;

/**
 * Kaller RPG program
 */
public class TransactionsRpgWrapper extends BaseRpgWrapper
{

	private static final String RPG_PROGRAM = "MNS225RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";
	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	/**
	 * On success the list may be shorter than the reported count, because rows are skipped unless
	 * their type is "I" or "U" or their text contains "Reservasjon". customerNumber and
	 * accountNumber must not be null, since toString is called on them for logging.
	 */
	public static List<Transaction> getTransactions(BigDecimal customerNumber, BigDecimal accountNumber, String userId)
	{
		// Bygg inn info i parametre i parameter array
		if (userId == null || userId.equals("") || userId.length() > 10)
		{
			// A userId that is null, empty or longer than ten characters aborts the call before
			// any parameter is built.
			logger.log(Level.SEVERE, "userId er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon " +
					"TransactionsRPGCall.getTransactions.");
			return null;
		}

		// 0) Opprett bigdecimal pmAnt med antall transaksjoner
		BigDecimal pmAnt = new BigDecimal(Config.getMaxTransactionCount());

		// 1) Opprett string array pmTxt (1 - 40)
		String[] pmTxt = new String[pmAnt.intValue()];
		// Every slot gets a blank or a zero so that no element handed to the converters is null.
		// Each array's length is the configured maximum count, which is also sent as parameter 9.
		Arrays.fill(pmTxt, " ");

		// 2) Opprett string array pmTtp (1 - 1)
		String[] pmTTp = new String[pmAnt.intValue()];
		Arrays.fill(pmTTp, " ");

		// 3) Opprett bigdecimal array pmRDa (1 - 8)
		BigDecimal[] pmRDa = new BigDecimal[pmAnt.intValue()];
		Arrays.fill(pmRDa, BigDecimal.ZERO);

		// 4) Opprett bigdecimal array pmBDa (1 - 8)
		BigDecimal[] pmBDa = new BigDecimal[pmAnt.intValue()];
		Arrays.fill(pmBDa, BigDecimal.ZERO);

		// 5) Opprett bigdecimal array pmBlp (1 - 13, 2)
		BigDecimal[] pmBlp = new BigDecimal[pmAnt.intValue()];
		Arrays.fill(pmBlp, BigDecimal.ZERO);

		// Sett inn dato i pmFda (format YYYYMMDD)
		BigDecimal pmFda = BigDecimal.ZERO;
		BigDecimal pmTda = BigDecimal.ZERO;

		// Datoformat for pmFda og datoene fra RPG-programmet
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");

		// Sett dato fra (pmFda) til eldste dato vi er interessert i
		int transPeriod = Config.getTransactionsPeriod();

		// With a period of 30, the from-date becomes today minus 30 days, formatted as yyyyMMdd. A
		// period of zero or less leaves pmFda at zero. The to-date pmTda stays zero in both cases.
		if (transPeriod > 0)
		{
			java.util.Date resultdate;
			Calendar c1 = Calendar.getInstance();
			c1.add(Calendar.DAY_OF_YEAR, transPeriod * -1);
			resultdate = c1.getTime();
			pmFda = new BigDecimal(simpleDateformat.format(resultdate));
		}

		BigDecimal pmFbm = BigDecimal.ZERO; // Fra transaksjonsbeløp (eks. 200,00) BigDecimal[13, 2]
		BigDecimal pmTbm = BigDecimal.ZERO; // Til transaksjonsbeløp (eks. 9.999,00) BigDecimal[13, 2]
		String pmFnk = "*"; // Funksjonskode Char 1
		BigDecimal pmKua = BigDecimal.ZERO; // Antall transaksjoner som er returnert til kunden så langt (BigDecimal[5,0]).

		ProgramParameter[] parmlist = new ProgramParameter[15];

		logger.log(Level.FINEST, "Antall transaksjoner forespurt for f.nr. " + customerNumber.toString() + ":" +
				accountNumber.toString() + " er " + pmAnt.toString());
		logger.log(Level.FINEST, "Fra dato: " + pmFda.toString());
		logger.log(Level.FINEST, "Til dato: " + pmTda.toString());
		logger.log(Level.FINEST, "Beløp fra: " + pmFbm.toString());
		logger.log(Level.FINEST, "Beløp til: " + pmTbm.toString());
		logger.log(Level.FINEST, "Funksjonskode: " + pmFnk.toString());
		logger.log(Level.FINEST, "Returnert så langt: " + pmKua.toString());
		// The parameter order and byte lengths must match what the host program expects. Indices 8
		// to 14 are read back after the call, so moving any entry breaks the extraction below.
		parmlist[0] = new ProgramParameter(dec11.toBytes(customerNumber), dec11.getByteLength());
		parmlist[1] = new ProgramParameter(dec5.toBytes(accountNumber), dec5.getByteLength());
		parmlist[2] = new ProgramParameter(txt1.toBytes(pmFnk), txt1.getByteLength());
		parmlist[3] = new ProgramParameter(dec5.toBytes(pmKua), dec5.getByteLength());
		parmlist[4] = new ProgramParameter(dec8.toBytes(pmFda), dec8.getByteLength());
		parmlist[5] = new ProgramParameter(dec8.toBytes(pmTda), dec8.getByteLength());
		parmlist[6] = new ProgramParameter(dec13_2.toBytes(pmFbm), dec13_2.getByteLength());
		parmlist[7] = new ProgramParameter(dec13_2.toBytes(pmTbm), dec13_2.getByteLength());
		// The status goes in as a blank and is read back from index 8 as the program's status
		// code.
		parmlist[8] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());
		parmlist[9] = new ProgramParameter(dec3.toBytes(pmAnt), dec3.getByteLength());
		parmlist[10] = new ProgramParameter(array500Dec8.toBytes(pmRDa), array500Dec8.getByteLength());
		parmlist[11] = new ProgramParameter(array500Dec8.toBytes(pmBDa), array500Dec8.getByteLength());
		parmlist[12] = new ProgramParameter(array500Dec13_2.toBytes(pmBlp), array500Dec13_2.getByteLength());
		parmlist[13] = new ProgramParameter(array500Txt1.toBytes(pmTTp), array500Txt1.getByteLength());
		parmlist[14] = new ProgramParameter(array500Txt40.toBytes(pmTxt), array500Txt40.getByteLength());

		// Make program call
		String progPath = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE);
		ProgramCall programCall = new ProgramCall(sys, progPath, parmlist);

		boolean result;
		try
		{
			// Any exception from the call, such as a connection failure, is logged and becomes a
			// null result.
			result = programCall.run();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i KontolisteRpgKall()", e);
			return null;
		}

		// Check for errors
		if (result == false)
		{
			// Show the messages.
			AS400Message[] messagelist = programCall.getMessageList();
			// A false result from run() means the program failed; its host messages are logged
			// before returning null.
			logger.log(Level.SEVERE, "pgm.run() feilet for getKontoliste. Detaler:");
			for (AS400Message message : messagelist)
			{
				logger.log(Level.SEVERE, message.toString());
			}
			return null;
		}

		// Hvis vi kommer hit er metoden for henting av transaksjoner kjørt ok.
		// Trekk ut verdier etc
		BigDecimal pmKua1 = (BigDecimal) dec3.toObject((parmlist[9].getOutputData()));

		// pmKua1 is the count that parameter 9 returns, in the same slot that carried the
		// requested maximum in. It bounds the loop below.
		logger.log(Level.FINEST, "Antall transaksjoner returnert for f.nr. " + customerNumber.toString() + ":" +
				accountNumber.toString() + " er " + pmKua1.toString());

		// 3) Sjekk statuskode (pmSta)
		String pmSta = (String) txt2.toObject((parmlist[8].getOutputData()));
		logger.log(Level.FINEST, "Statuskode er '" + pmSta + "'");

		// 4) Hent data
		Object[] pmBDa1 = (Object[]) array500Dec8.toObject((parmlist[10].getOutputData()));
		Object[] pmBDa2 = (Object[]) array500Dec8.toObject((parmlist[11].getOutputData()));
		Object[] pmBlp1 = (Object[]) array500Dec13_2.toObject((parmlist[12].getOutputData()));
		Object[] pmTTp1 = (Object[]) array500Txt1.toObject((parmlist[13].getOutputData()));
		Object[] pmTxt1 = (Object[]) array500Txt40.toObject((parmlist[14].getOutputData()));

		AS400Message[] rpgkallresultmeldinger = programCall.getMessageList();
		if (rpgkallresultmeldinger.length > 0)
		{
			logger.log(Level.FINEST, "AS400Message list:");
		}
		for (AS400Message rpgkallresultmelding : rpgkallresultmeldinger)
		{
			logger.log(Level.FINEST, rpgkallresultmelding.toString());
		}

		List<Transaction> transactionsFromRPG = new ArrayList<>();
		// The count is converted through its text. A count of 12, for example, gives passes over
		// indices 0 to 11 of every returned array.
		int transaksjoner = Integer.parseInt(pmKua1.toString());
		for (int i = 0; i < transaksjoner; i++)
		{
			// Dra ut dato: fra transaksjonsteksten ved reservasjon, ellers fra pmBDa1
			String formatertDato = " ";
			// Reservation rows carry their date in the text between the first "(" and the first
			// ")", in dd.MM.yyyy form, and it is rewritten as ddMMyy.
			if (pmTxt1[i].toString().indexOf("Reservasjon") > -1)
			{
				try
				{
					// If no ")" is present, the substring throws, the outer catch logs it and the
					// date stays a single space. If the bracket text fails to parse, formatertDato
					// keeps the raw bracket content.
					formatertDato = pmTxt1[i].toString().substring(pmTxt1[i].toString().indexOf("(") + 1, pmTxt1[i].toString()
							.indexOf(")"));
					try
					{
						SimpleDateFormat outputFormat = new SimpleDateFormat("ddMMyy");
						SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy");
						formatertDato = outputFormat.format(inputFormat.parse(formatertDato));
					}
					catch (ParseException e)
					{
						logger.log(Level.FINEST, "Transaksjon: " + i + " : " + formatertDato +
								" feilet å hente ut dato fra transaksjonsteksten");
					}
				}
				catch (Exception e)
				{
					logger.log(Level.FINEST, "Transaksjon: " + i + " : " + formatertDato +
							" feilet å hente ut dato fra transaksjonsteksten");
				}
			}
			else
			{
				try
				{
					SimpleDateFormat formatout = new SimpleDateFormat("ddMMyy");
					// Other rows take the yyyyMMdd number from the date array and reformat it as
					// ddMMyy. On a parse error the date stays a single space.
					java.util.Date dt = simpleDateformat.parse(pmBDa1[i].toString());
					formatertDato = formatout.format(dt);
				}
				catch (ParseException e)
				{
					logger.log(Level.FINEST, "Transaksjon: " + i + " : " + pmBDa1[i] +
							" feilet å hente ut dato fra transaksjonsteksten");
				}
			}

			BigDecimal ammount;

			// Type "I" and reservation rows keep the amount's sign, and type "U" is negated, so
			// 150.00 of type U becomes -150.00. Any other type is skipped by continue.
			if (pmTTp1[i].equals("I") || pmTxt1[i].toString().indexOf("Reservasjon") > -1)
			{
				ammount = (BigDecimal) pmBlp1[i];
			}
			else
			{
				if (pmTTp1[i].equals("U"))
				{
					ammount = ((BigDecimal) pmBlp1[i]).negate();
				}
				else
				{
					continue;
				}
			}

			String transtext = (String) pmTxt1[i];
			// The HTML entity for ø in the text is replaced with the character itself before the
			// Transaction is built.
			if (transtext.indexOf("&#248;") > -1)
			{
				transtext = transtext.replace("&#248;", "ø");
			}

			transactionsFromRPG.add(new Transaction(formatertDato, transtext, ammount));
		}

		return transactionsFromRPG;
	}

}
