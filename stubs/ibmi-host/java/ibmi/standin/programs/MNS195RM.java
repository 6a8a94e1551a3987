/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS195RM,
 * what the bank's application forms need: name, mobile and e-mail (MEDLEM), the three form URLs
 * (SOKNADSURL) and whether the customer has a credit card or a loan (a KONTO of type K / L).
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS195RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		// name, mobile, e-mail, card form (p4), loan form (p5), refinancing form (p6), has card, has loan
		String[] v = { "", "", "", "", "", "", "N", "N" };
		try (PreparedStatement ps = db.prepareStatement("SELECT M.NAVN, M.MOBIL, M.EPOST, U.KORT_URL, U.LAAN_URL, U.REFINANS_URL,"
				+ " IF(EXISTS(SELECT 1 FROM KONTO K WHERE K.FNR = M.FNR AND K.KONTOTYPE = 'K'), 'J', 'N'),"
				+ " IF(EXISTS(SELECT 1 FROM KONTO K WHERE K.FNR = M.FNR AND K.KONTOTYPE = 'L'), 'J', 'N')"
				+ " FROM MEDLEM M LEFT JOIN SOKNADSURL U ON U.ID = 1 WHERE M.FNR = ?")) {
			ps.setBigDecimal(1, packed(p[0], 11, 0));
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					for (int c = 0; c < v.length; c++) {
						v[c] = rs.getString(c + 1) == null ? "" : rs.getString(c + 1).trim();
					}
				}
			}
		}
		// The mobile as an 8-digit number (a leading country code dropped)
		String digits = v[1].replaceAll("\\D", "");
		BigDecimal mobile = digits.length() >= 8 ? new BigDecimal(digits.substring(digits.length() - 8)) : BigDecimal.ZERO;
		text(p[1], v[0]);
		put(p[2], DEC8, mobile);
		text(p[3], v[2]);
		for (int i = 3; i < 8; i++) {
			text(p[i + 1], v[i]);
		}
		text(p[9], v[0].isEmpty() ? "40" : mobile.signum() == 0 ? "50" : v[2].isEmpty() ? "60"
				: v[3].isEmpty() ? "70" : v[4].isEmpty() ? "80" : v[5].isEmpty() ? "90" : "  ");
	}
}
