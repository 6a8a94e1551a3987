/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS225RM,
 * the transactions of one of the customer's accounts (table TRANSAKSJON), newest first. Reservations
 * (text with "Reservasjon") go out with their sign, other rows as a magnitude with I/U.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS225RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		BigDecimal from = packed(p[4], 8, 0), to = packed(p[5], 8, 0);
		try (PreparedStatement ps = db.prepareStatement("SELECT CAST(DATE_FORMAT(T.DATO, '%Y%m%d') AS DECIMAL(8,0)),"
				+ " CAST(DATE_FORMAT(T.DATO, '%Y%m%d') AS DECIMAL(8,0)),"
				+ " CASE WHEN T.INNUT = 'U' AND T.TEKST LIKE '%Reservasjon%' THEN -T.BELOP ELSE T.BELOP END, T.INNUT, T.TEKST"
				+ " FROM TRANSAKSJON T JOIN KONTO K ON K.KONTONR = T.KONTONR"
				+ " WHERE K.FNR = ? AND T.KONTONR = ? AND DATE_FORMAT(T.DATO, '%Y%m%d') BETWEEN ? AND ?"
				+ " ORDER BY T.DATO DESC, T.ID DESC LIMIT ? OFFSET ?")) {
			ps.setBigDecimal(1, packed(p[0], 11, 0));
			ps.setBigDecimal(2, packed(p[1], 5, 0));
			ps.setString(3, String.format("%08d", from.intValue()));
			ps.setString(4, to.signum() == 0 ? "99999999" : String.format("%08d", to.intValue()));
			ps.setInt(5, packed(p[9], 3, 0).intValue());
			ps.setInt(6, packed(p[3], 5, 0).intValue());
			try (ResultSet rs = ps.executeQuery()) {
				int n = rows(rs, p, 10, DEC8, DEC8, DEC13_2, txt(1), txt(40));
				put(p[9], DEC3, BigDecimal.valueOf(n));
			}
		}
		text(p[8], "  ");
	}
}
