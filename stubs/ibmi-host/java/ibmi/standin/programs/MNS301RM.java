/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS301RM, one internal transfer (table OPPDRAG, type 'I') by fnr, account and transfer no.
 * Parameters: function txt1, fnr dec11 (echoed), dec11 (0), receiver's fnr dec11, account dec5 (in:
 * 0 or a filter; out: the transfer's), dec5 (0), transfer no. dec4, receiving internal account dec5,
 * amount dec13_2, next date txt10 dd.MM.yyyy, dec11 ×2 (0), status txt2: blanks found, 30 missing.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS301RM implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = packed(parms[1], 11, 0);
		BigDecimal account = packed(parms[4], 5, 0);
		BigDecimal number = packed(parms[6], 4, 0);
		try (PreparedStatement ps = prepare(db, "SELECT MOTTAKER_FNR, FRA_KONTO, TIL_KONTO, BELOP, NESTE_DATO FROM OPPDRAG"
				+ " WHERE TYPE = 'I' AND OPPDRAGSNR = ? AND FNR = ? AND (? = 0 OR FRA_KONTO = ?)",
				number, fnr, account, account); ResultSet rs = ps.executeQuery()) {
			boolean found = rs.next();
			packed(parms[1], 11, 0, fnr);
			packed(parms[2], 11, 0, null);
			packed(parms[3], 11, 0, found ? rs.getBigDecimal(1) : null);
			packed(parms[4], 5, 0, found ? rs.getBigDecimal(2) : account);
			packed(parms[5], 5, 0, null);
			packed(parms[6], 4, 0, number);
			packed(parms[7], 5, 0, found ? rs.getBigDecimal(3) : null);
			packed(parms[8], 13, 2, found ? rs.getBigDecimal(4) : null);
			text(parms[9], found ? dmy(rs.getDate(5)) : "");
			packed(parms[10], 11, 0, null);
			packed(parms[11], 11, 0, null);
			text(parms[12], 2, found ? "" : "30");
		}
	}
}
