/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS230RM,
 * the customer's account list, read from table KONTO.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS230RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("SELECT BANKKONTONR, KONTONR, KONTONAVN, KONTOTYPE, SALDO, DISPONIBELT,"
				+ " OVERFOR_FRA, OVERFOR_TIL, BETALE_MED, STATUS FROM KONTO WHERE FNR = ? ORDER BY KONTONR")) {
			ps.setBigDecimal(1, packed(p[0], 11, 0));
			try (ResultSet rs = ps.executeQuery()) {
				int n = rows(rs, p, 4, DEC11, DEC5, txt(55), txt(1), DEC13_2, DEC13_2, txt(1), txt(1), txt(1), txt(2));
				put(p[3], DEC3, BigDecimal.valueOf(n));
			}
		}
		text(p[2], "  ");
	}
}
