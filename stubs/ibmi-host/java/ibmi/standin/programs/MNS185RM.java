/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS185RM,
 * the "churn" e-mail request for one of the customer's accounts, recorded in table CHURN.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import ibmi.standin.HostProgram;

public class MNS185RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO CHURN (FNR, KONTONR, BRUKER)"
				+ " SELECT FNR, KONTONR, ? FROM KONTO WHERE FNR = ? AND KONTONR = ?")) {
			ps.setString(1, str(p[3]));
			ps.setBigDecimal(2, packed(p[0], 11, 0));
			ps.setBigDecimal(3, packed(p[2], 5, 0));
			text(p[4], ps.executeUpdate() == 0 ? "61" : "  "); // 61: not the customer's account
		}
	}
}
