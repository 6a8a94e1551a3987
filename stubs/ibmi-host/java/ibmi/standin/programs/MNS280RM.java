/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS280RM,
 * the next payment-insurance deduction (amount, due date yyyymmdd) on one of the customer's accounts,
 * from table FORSIKRINGSTREKK. Status 30 when the account has none coming.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS280RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("SELECT F.BELOP, CAST(DATE_FORMAT(F.FORFALL, '%Y%m%d') AS DECIMAL(8,0))"
				+ " FROM FORSIKRINGSTREKK F JOIN KONTO K ON K.KONTONR = F.KONTONR"
				+ " WHERE K.FNR = ? AND F.KONTONR = ? AND F.FORFALL >= CURDATE() ORDER BY F.FORFALL LIMIT 1")) {
			ps.setBigDecimal(1, packed(p[0], 11, 0));
			ps.setBigDecimal(2, packed(p[1], 5, 0));
			try (ResultSet rs = ps.executeQuery()) {
				boolean found = rs.next();
				put(p[3], DEC13_2, found ? rs.getBigDecimal(1) : BigDecimal.ZERO);
				put(p[4], DEC8, found ? rs.getBigDecimal(2) : BigDecimal.ZERO);
				text(p[5], found ? "  " : "30");
			}
		}
	}
}
