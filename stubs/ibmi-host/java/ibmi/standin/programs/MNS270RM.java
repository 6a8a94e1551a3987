/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS270RM, which checks (mode 1) and registers (mode 2) a bill payment in table BETALING.
 * Parameters: mode txt1, fnr dec11, payer's internal account dec5, payee's account dec11, payee name
 * txt30, amount dec13_2, due date txt10 dd.MM.yyyy, KID txt27, message lines txt40 ×3, receipt J/N
 * txt1, receipt type txt1, line no. dec4 (in: the one mode 1 handed out, out: the payment's), status
 * txt2 (out): blanks OK, 30 not the customer's account or no payments from it, 31 payee account,
 * 32 amount, 33 payee name, 34 due date (mode 2 also: in the past), 35 more than 13 months ahead,
 * 36 KID not numeric, 39 same payment already registered, 66 to the payer's own account, 99 unknown
 * mode.
 * Payments from the mobile bank go to batch MOBIL, batch no. = the day (yyyymmdd); a registered
 * payment's payee is added to the customer's payees (BETMOTTAKER) if not there.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class MNS270RM implements HostProgram {

	private static final String BATCH = "MOBIL";

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		String mode = text(parms[0]);
		BigDecimal fnr = packed(parms[1], 11, 0);
		BigDecimal from = packed(parms[2], 5, 0);
		BigDecimal to = packed(parms[3], 11, 0);
		String name = text(parms[4]).trim();
		BigDecimal amount = packed(parms[5], 13, 2);
		LocalDate due = parseDmy(text(parms[6]));
		String kid = text(parms[7]).trim();
		String[] message = { text(parms[8]), text(parms[9]), text(parms[10]) };
		BigDecimal line = packed(parms[13], 4, 0);

		LocalDate today = LocalDate.now();
		BigDecimal batchNo = new BigDecimal(today.format(DateTimeFormatter.BASIC_ISO_DATE));
		String status = check(db, fnr, from, to, name, amount, due, kid, message);
		if (status.isEmpty() && !mode.equals("1") && !mode.equals("2"))
			status = "99";
		else if (status.isEmpty() && mode.equals("2") && due.isBefore(today))
			status = "34";
		if (status.isEmpty()) {
			if (mode.equals("1") || line.signum() <= 0 || lineTaken(db, batchNo, line))
				line = nextLine(db, batchNo);
			if (mode.equals("2"))
				register(db, batchNo, line, fnr, from, to, name, amount, due, kid, message, text(parms[11]));
		}
		packed(parms[13], 4, 0, line);
		text(parms[14], status);
	}

	private static String check(Connection db, BigDecimal fnr, BigDecimal from, BigDecimal to, String name,
			BigDecimal amount, LocalDate due, String kid, String[] message) throws Exception {
		BigDecimal ownAccount;
		try (PreparedStatement ps = prepare(db, "SELECT BANKKONTONR FROM KONTO WHERE KONTONR = ? AND FNR = ?"
				+ " AND BETALE_MED = 'J'", from, fnr); ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				return "30";
			ownAccount = nz(rs.getBigDecimal(1));
		}
		if (to.signum() <= 0)
			return "31";
		if (to.compareTo(ownAccount) == 0)
			return "66";
		if (amount.signum() <= 0)
			return "32";
		if (name.isEmpty())
			return "33";
		if (due == null)
			return "34";
		if (due.isAfter(LocalDate.now().plusMonths(13)))
			return "35";
		if (!kid.chars().allMatch(c -> c >= '0' && c <= '9'))
			return "36";
		try (PreparedStatement ps = prepare(db, "SELECT 1 FROM BETALING WHERE FNR = ? AND KONTONR = ? AND MOTTAKER_KONTO = ?"
				+ " AND BELOP = ? AND FORFALL = ? AND KID = ? AND MELDING1 = ? AND MELDING2 = ? AND MELDING3 = ?",
				fnr, from, to, amount, Date.valueOf(due), kid, message[0], message[1], message[2]);
				ResultSet rs = ps.executeQuery()) {
			return rs.next() ? "39" : "";
		}
	}

	private static boolean lineTaken(Connection db, BigDecimal batchNo, BigDecimal line) throws Exception {
		try (PreparedStatement ps = prepare(db, "SELECT 1 FROM BETALING WHERE BUNT = ? AND BUNTNR = ? AND LINJENR = ?",
				BATCH, batchNo, line); ResultSet rs = ps.executeQuery()) {
			return rs.next();
		}
	}

	private static BigDecimal nextLine(Connection db, BigDecimal batchNo) throws Exception {
		try (PreparedStatement ps = prepare(db, "SELECT COALESCE(MAX(LINJENR), 0) + 1 FROM BETALING WHERE BUNT = ?"
				+ " AND BUNTNR = ?", BATCH, batchNo); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getBigDecimal(1);
		}
	}

	private static void register(Connection db, BigDecimal batchNo, BigDecimal line, BigDecimal fnr, BigDecimal from,
			BigDecimal to, String name, BigDecimal amount, LocalDate due, String kid, String[] message, String receipt)
			throws Exception {
		try (PreparedStatement ps = prepare(db, "INSERT INTO BETALING (BUNT, BUNTNR, LINJENR, FNR, KONTONR, MOTTAKER_KONTO,"
				+ " MOTTAKER_NAVN, BELOP, FORFALL, KID, MELDING1, MELDING2, MELDING3, KVITTERING)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", BATCH, batchNo, line, fnr, from, to, name, amount,
				Date.valueOf(due), kid, message[0], message[1], message[2], receipt.equals("J") ? "J" : "N")) {
			ps.executeUpdate();
		}
		try (PreparedStatement ps = prepare(db, "INSERT INTO BETMOTTAKER (FNR, NAVN, KONTONR) SELECT ?, ?, ? FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM BETMOTTAKER WHERE FNR = ? AND KONTONR = ?)", fnr, name, to, fnr, to)) {
			ps.executeUpdate();
		}
	}
}
