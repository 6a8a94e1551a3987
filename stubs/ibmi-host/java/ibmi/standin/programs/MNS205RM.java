/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS205RM, the customer's payees from table BETMOTTAKER.
 * Parameters: fnr dec11, user txt10, type txt1, then 1000 slots each of name txt30, address lines
 * txt30 ×2, postal code dec5, postal place txt26, account dec11, and status txt2 (blanks).
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS205RM implements HostProgram {

	private static final int SLOTS = 1000;

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		String[] name = blanks(SLOTS), address1 = blanks(SLOTS), address2 = blanks(SLOTS), place = blanks(SLOTS);
		BigDecimal[] postCode = zeros(SLOTS), account = zeros(SLOTS);
		try (PreparedStatement ps = prepare(db, "SELECT NAVN, ADRESSE1, ADRESSE2, POSTNR, POSTSTED, KONTONR"
				+ " FROM BETMOTTAKER WHERE FNR = ? ORDER BY NAVN, ID", packed(parms[0], 11, 0));
				ResultSet rs = ps.executeQuery()) {
			for (int i = 0; i < SLOTS && rs.next(); i++) {
				name[i] = fit(rs.getString(1), 30);
				address1[i] = fit(rs.getString(2), 30);
				address2[i] = fit(rs.getString(3), 30);
				postCode[i] = rs.getBigDecimal(4);
				place[i] = fit(rs.getString(5), 26);
				account[i] = rs.getBigDecimal(6);
			}
		}
		array(parms[3], txt(30), name);
		array(parms[4], txt(30), address1);
		array(parms[5], txt(30), address2);
		array(parms[6], dec(5, 0), postCode);
		array(parms[7], txt(26), place);
		array(parms[8], dec(11, 0), account);
		text(parms[9], "");
	}
}
