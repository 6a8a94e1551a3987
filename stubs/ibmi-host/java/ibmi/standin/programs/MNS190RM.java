/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS190RM,
 * a product application (1 credit extension, 2 deferral, 3 installment, 4 insurance) for one of the
 * customer's accounts, recorded in table SOKNAD.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import ibmi.standin.HostProgram;

public class MNS190RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		String type = (String) get(p[2], txt(1));
		if (!type.matches("[1-4]")) {
			text(p[3], "77");
			return;
		}
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO SOKNAD (FNR, KONTONR, SOKNADSTYPE)"
				+ " SELECT FNR, KONTONR, ? FROM KONTO WHERE FNR = ? AND KONTONR = ?")) {
			ps.setString(1, type);
			ps.setBigDecimal(2, packed(p[0], 11, 0));
			ps.setBigDecimal(3, packed(p[1], 5, 0));
			text(p[3], ps.executeUpdate() == 0 ? "61" : "  "); // 61: not the customer's account
		}
	}
}
