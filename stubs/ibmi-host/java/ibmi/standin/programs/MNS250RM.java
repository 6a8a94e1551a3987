/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS250RM,
 * transfer between the customer's own accounts. Function 1 checks the transfer and hands out a
 * reference (table KONTOOVERFORING); function 2 posts the checked transfer with that reference:
 * SALDO and DISPONIBELT move in KONTO, and each account gets a TRANSAKSJON row dated today.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import ibmi.standin.HostProgram;

public class MNS250RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		String function = str(p[0]);
		BigDecimal fnr = packed(p[1], 11, 0), from = packed(p[2], 5, 0), to = packed(p[3], 5, 0), amount = packed(p[4], 13, 2);
		String text = str(p[7]);

		// The two accounts, if they are the customer's; transfers from (i = 0) / to (i = 1) allowed
		// by the account's flag, unless it is violated or terminated
		BigDecimal[] bank = new BigDecimal[2], disposable = new BigDecimal[2];
		boolean[] allowed = new boolean[2];
		try (PreparedStatement ps = db.prepareStatement("SELECT BANKKONTONR, DISPONIBELT, OVERFOR_FRA, OVERFOR_TIL, STATUS"
				+ " FROM KONTO WHERE FNR = ? AND KONTONR = ?")) {
			for (int i = 0; i < 2; i++) {
				ps.setBigDecimal(1, fnr);
				ps.setBigDecimal(2, i == 0 ? from : to);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						bank[i] = rs.getBigDecimal(1);
						disposable[i] = rs.getBigDecimal(2);
						allowed[i] = "J".equals(rs.getString(3 + i)) && !rs.getString(5).trim().matches("4[89]|5[0-2]");
					}
				}
			}
		}
		String status;
		if (bank[0] == null || bank[1] == null) {
			status = "61";
		} else {
			put(p[8], DEC11, bank[0]);
			put(p[9], DEC11, bank[1]);
			put(p[10], DEC13_2, BigDecimal.ZERO);
			if (from.equals(to)) {
				status = "71";
			} else if (!allowed[0]) {
				status = "65";
			} else if (!allowed[1]) {
				status = "66";
			} else if (amount.signum() <= 0) {
				status = "32";
			} else if (disposable[0].compareTo(amount) < 0) {
				status = "67";
			} else if (function.equals("1")) {
				put(p[11], DEC4, register(db, fnr, from, to, amount, text));
				status = "  ";
			} else if (function.equals("2")) {
				status = post(db, packed(p[11], 4, 0), fnr, from, to, amount, text.isEmpty() ? "Overføring" : text);
			} else {
				status = "99";
			}
		}
		text(p[12], status);
	}

	/** Stores a checked transfer; its reference is a line number of 1 to 9999. */
	private static BigDecimal register(Connection db, BigDecimal fnr, BigDecimal from, BigDecimal to, BigDecimal amount,
			String text) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO KONTOOVERFORING (FNR, FRA_KONTO, TIL_KONTO, BELOP, TEKST)"
				+ " VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setBigDecimal(1, fnr);
			ps.setBigDecimal(2, from);
			ps.setBigDecimal(3, to);
			ps.setBigDecimal(4, amount);
			ps.setString(5, text);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return BigDecimal.valueOf((keys.getLong(1) - 1) % 9999 + 1);
			}
		}
	}

	/** Posts the checked transfer with this reference, all or nothing; returns the status. */
	private static String post(Connection db, BigDecimal reference, BigDecimal fnr, BigDecimal from, BigDecimal to,
			BigDecimal amount, String text) throws Exception {
		boolean autoCommit = db.getAutoCommit();
		db.setAutoCommit(false);
		try {
			String status = "  ";
			if (update(db, "UPDATE KONTOOVERFORING SET BOKFORT = 'J' WHERE ID = (SELECT MAX(ID) FROM KONTOOVERFORING"
					+ " WHERE MOD(ID - 1, 9999) + 1 = ? AND FNR = ? AND FRA_KONTO = ? AND TIL_KONTO = ? AND BELOP = ? AND BOKFORT = 'N')",
					reference, fnr, from, to, amount) == 0) {
				status = "69"; // no such checked transfer (or posted already)
			} else if (update(db, "UPDATE KONTO SET SALDO = SALDO - ?, DISPONIBELT = DISPONIBELT - ? WHERE KONTONR = ? AND DISPONIBELT >= ?",
					amount, amount, from, amount) == 0) {
				status = "67";
			} else {
				update(db, "UPDATE KONTO SET SALDO = SALDO + ?, DISPONIBELT = DISPONIBELT + ? WHERE KONTONR = ?", amount, amount, to);
				update(db, "INSERT INTO TRANSAKSJON (KONTONR, DATO, BELOP, INNUT, TEKST) VALUES (?, CURDATE(), ?, 'U', ?),"
						+ " (?, CURDATE(), ?, 'I', ?)", from, amount, text, to, amount, text);
			}
			if (status.equals("  ")) {
				db.commit();
			} else {
				db.rollback();
			}
			return status;
		} catch (Exception e) {
			db.rollback();
			throw e;
		} finally {
			db.setAutoCommit(autoCommit);
		}
	}

	private static int update(Connection db, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}
}
