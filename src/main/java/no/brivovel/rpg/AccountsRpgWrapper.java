/*
 * Runs the MNS230RM program through a ProgramCall to fetch the accounts of one person number for a
 * user, then turns the returned parallel arrays into Account objects. Input and output travel in
 * the same 14 positional parameters: the first two carry the lookup keys, and the rest are filled
 * by the program. The system, library and converters such as dec11 and arrayTxt1 come from
 * BaseRpgWrapper. Null is returned for an invalid user, an exception or a failed run; otherwise a
 * list is returned, which may be empty.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsRpgWrapper extends BaseRpgWrapper {

	private static final String RPG_PROGRAM = "MNS230RM";
	private static final String RPG_PROGRAM_TYPE = "PGM";

	private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

	public static List<Account> getAccounts(BigDecimal pmfnr, String pmusr) {
		// The user must be non-empty and at most 10 characters long; otherwise no program is
		// called and null is returned.
		if (pmusr == null || pmusr.equals("") || pmusr.length() > 10) {
			logger.log(Level.SEVERE, "Feil i getAccounts() -> userName er : '" + pmusr + "'");
			return null;
		}

		BigDecimal resultCount = BigDecimal.ZERO;

		// Every output array has 99 slots, each prefilled with zero or blanks so that every
		// element has a value to encode. The count returned by the program tells how many slots
		// hold real data.
		BigDecimal[] pmkont = new BigDecimal[99];
		Arrays.fill(pmkont, BigDecimal.ZERO);

		BigDecimal[] pmkona = new BigDecimal[99];
		Arrays.fill(pmkona, BigDecimal.ZERO);

		String[] pmnavn = new String[99];
		Arrays.fill(pmnavn, " ");

		String[] pmkotp = new String[99];
		Arrays.fill(pmkotp, " ");

		BigDecimal[] pmsldo = new BigDecimal[99];
		Arrays.fill(pmsldo, BigDecimal.ZERO);

		BigDecimal[] pmdisp = new BigDecimal[99];
		Arrays.fill(pmdisp, BigDecimal.ZERO);

		String[] pmtilb = new String[99];
		Arrays.fill(pmtilb, " ");

		String[] pmtlna = new String[99];
		Arrays.fill(pmtlna, " ");

		String[] pmKTBG = new String[99];
		Arrays.fill(pmKTBG, " ");

		String[] pmSTAT = new String[99];
		Arrays.fill(pmSTAT, "  ");

		String errorCode;

		// Positions, not names, link each value to the program, so the order and converters must
		// match its parameter list exactly. Indices 2 and 3 are read back below as the error code
		// and the count.
		ProgramParameter[] rpgNavnPgm = new ProgramParameter[14];

		rpgNavnPgm[0] = new ProgramParameter(dec11.toBytes(pmfnr), dec11.getByteLength());
		rpgNavnPgm[1] = new ProgramParameter(txt10.toBytes(pmusr), txt10.getByteLength());
		rpgNavnPgm[2] = new ProgramParameter(txt2.toBytes(""), txt2.getByteLength());
		rpgNavnPgm[3] = new ProgramParameter(dec3.toBytes(resultCount), dec3.getByteLength());
		rpgNavnPgm[4] = new ProgramParameter(arrayDec11.toBytes(pmkont), arrayDec11.getByteLength());
		rpgNavnPgm[5] = new ProgramParameter(arrayDec5.toBytes(pmkona), arrayDec5.getByteLength());
		rpgNavnPgm[6] = new ProgramParameter(arrayTxt55.toBytes(pmnavn), arrayTxt55.getByteLength());
		rpgNavnPgm[7] = new ProgramParameter(arrayTxt1.toBytes(pmkotp), arrayTxt1.getByteLength());
		rpgNavnPgm[8] = new ProgramParameter(arrayDec13_2.toBytes(pmsldo), arrayDec13_2.getByteLength());
		rpgNavnPgm[9] = new ProgramParameter(arrayDec13_2.toBytes(pmdisp), arrayDec13_2.getByteLength());
		rpgNavnPgm[10] = new ProgramParameter(arrayTxt1.toBytes(pmtilb), arrayTxt1.getByteLength());
		rpgNavnPgm[11] = new ProgramParameter(arrayTxt1.toBytes(pmtlna), arrayTxt1.getByteLength());
		rpgNavnPgm[12] = new ProgramParameter(arrayTxt1.toBytes(pmKTBG), arrayTxt1.getByteLength());
		rpgNavnPgm[13] = new ProgramParameter(arrayTxt2.toBytes(pmSTAT), arrayTxt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), rpgNavnPgm);

		boolean retval = false;

		try {
			// run returns false when the program itself fails, while setup or connection problems
			// throw. Both paths log the problem and return null.
			retval = pgm.run();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "Exception i getAccounts()", e);
			return null;
		}

		if (retval == false) {
			// Program failed. Get the resulting error messages.
			AS400Message[] messageList = pgm.getMessageList();
			logger.log(Level.SEVERE, "pgm.run() feilet i getAccounts(). Detaler: ");
			for (int i = 0; i < messageList.length; ++i) {
				// Show each message
				AS400Message message = messageList[i];
				logger.log(Level.SEVERE, message.toString());
			}

			return null;
		}

		// The error code is only logged; it does not stop the accounts from being built.
		resultCount = (BigDecimal) dec3.toObject(rpgNavnPgm[3].getOutputData());
		errorCode = (String) txt2.toObject(rpgNavnPgm[2].getOutputData());

		logger.log(Level.FINEST, "Antall kontoer returnert for f.nr. " + pmfnr.toString() + " er " + resultCount.toString());
		logger.log(Level.FINEST, "Statuskode er '" + errorCode + "'");

		Object[] rpgKont = (Object[]) arrayDec11.toObject(rpgNavnPgm[4].getOutputData());
		Object[] rpgKona = (Object[]) arrayDec5.toObject(rpgNavnPgm[5].getOutputData());
		Object[] rpgNavn = (Object[]) arrayTxt55.toObject(rpgNavnPgm[6].getOutputData());
		Object[] rpgKotp = (Object[]) arrayTxt1.toObject(rpgNavnPgm[7].getOutputData());
		Object[] rpgSldo = (Object[]) arrayDec13_2.toObject(rpgNavnPgm[8].getOutputData());
		Object[] rpgDisp = (Object[]) arrayDec13_2.toObject(rpgNavnPgm[9].getOutputData());
		Object[] rpgTilb = (Object[]) arrayTxt1.toObject(rpgNavnPgm[10].getOutputData());
		Object[] rpgTlna = (Object[]) arrayTxt1.toObject(rpgNavnPgm[11].getOutputData());
		Object[] rpgKTBG = (Object[]) arrayTxt1.toObject(rpgNavnPgm[12].getOutputData());
		Object[] rpgSTAT = (Object[]) arrayTxt2.toObject(rpgNavnPgm[13].getOutputData());

		// Messages from a successful run are logged only at FINEST.
		AS400Message[] errorList = pgm.getMessageList();

		if (errorList.length > 0) {
			logger.log(Level.FINEST, "AS400Message list:");
		}

		for (int i = 0; i < errorList.length; ++i) {
			// Show each message
			AS400Message message = errorList[i];
			logger.log(Level.FINEST, message.toString());
		}

		List<Account> accounts = new ArrayList<Account>();

		// Only the first resultCount slots are read. For a count of 3, slots 0 to 2 become
		// accounts and the other 96 are ignored.
		int numberofAccounts = Integer.parseInt(resultCount.toString());

		for (int i = 0; i < numberofAccounts; i++) {
			// Index i picks the same account from all ten parallel arrays, so the arrays must stay
			// aligned slot by slot.
			BigDecimal bankAccountNumber = (BigDecimal) rpgKont[i];
			BigDecimal accountNumber = (BigDecimal) rpgKona[i];
			String accountName = (String) rpgNavn[i];
			String accountType = (String) rpgKotp[i];
			BigDecimal balance = (BigDecimal) rpgSldo[i];
			BigDecimal disposableAmount = (BigDecimal) rpgDisp[i];
			String allowTransferFrom = (String) rpgTilb[i];
			String allowTransferTo = (String) rpgTlna[i];
			String allowPaymentWith = (String) rpgKTBG[i];
			String status = (String) rpgSTAT[i];

			// The constructor takes its arguments in a different order than the arrays: account
			// type and status come last.
			accounts.add(new Account(bankAccountNumber, accountNumber, accountName, balance, disposableAmount, allowTransferFrom, allowTransferTo, allowPaymentWith,
					accountType, status));

		}

		return accounts;
	}
}
