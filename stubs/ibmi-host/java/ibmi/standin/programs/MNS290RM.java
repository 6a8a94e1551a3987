/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS290RM, one registered bill payment (table BETALING) by fnr, batch, batch no. and line no.
 * Parameters: function txt1, fnr dec11 (echoed), dec11 (0), payer's internal account dec5 (in: 0 or
 * a filter; out: the payment's), dec5 (0), batch txt8, batch no. dec8, line no. dec8, payee's
 * account dec11, payee name txt30, amount dec13_2, due date txt10 dd.MM.yyyy, KID txt27, message
 * lines txt40 ×3, receipt J/N txt1, status txt2: blanks found, 30 no such payment.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS290RM implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = packed(parms[1], 11, 0);
		BigDecimal account = packed(parms[3], 5, 0);
		try (PreparedStatement ps = prepare(db, "SELECT KONTONR, MOTTAKER_KONTO, MOTTAKER_NAVN, BELOP, FORFALL, KID,"
				+ " MELDING1, MELDING2, MELDING3, KVITTERING FROM BETALING WHERE FNR = ? AND BUNT = ? AND BUNTNR = ?"
				+ " AND LINJENR = ? AND (? = 0 OR KONTONR = ?)", fnr, text(parms[5]), packed(parms[6], 8, 0),
				packed(parms[7], 8, 0), account, account); ResultSet rs = ps.executeQuery()) {
			boolean found = rs.next();
			packed(parms[1], 11, 0, fnr);
			packed(parms[2], 11, 0, BigDecimal.ZERO);
			packed(parms[3], 5, 0, found ? rs.getBigDecimal(1) : account);
			packed(parms[4], 5, 0, BigDecimal.ZERO);
			packed(parms[8], 11, 0, found ? rs.getBigDecimal(2) : null);
			text(parms[9], found ? rs.getString(3) : "");
			packed(parms[10], 13, 2, found ? rs.getBigDecimal(4) : null);
			text(parms[11], found ? dmy(rs.getDate(5)) : "");
			for (int i = 0; i < 4; i++)
				text(parms[12 + i], found ? rs.getString(6 + i) : "");
			text(parms[16], found ? rs.getString(10) : "");
			text(parms[17], found ? "" : "30");
		}
	}
}
