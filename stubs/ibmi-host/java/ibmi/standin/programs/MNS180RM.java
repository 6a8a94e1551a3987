/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS180RM, the owner's and the account's names for a person and an internal account no.
 * Parameters: fnr dec11, account dec5 (in); customer no. dec7 (KONTO.KUNDENR), owner name txt30
 * (MEDLEM.NAVN), account name txt30 (KONTO.KONTONAVN), status txt2 (out): blanks found, 30 no such
 * member, 31 the person has no such account.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS180RM implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = packed(parms[0], 11, 0);
		BigDecimal customerNo = BigDecimal.ZERO;
		String owner = "", accountName = "", status = "";
		try (PreparedStatement ps = prepare(db, "SELECT NAVN FROM MEDLEM WHERE FNR = ?", fnr);
				ResultSet rs = ps.executeQuery()) {
			if (rs.next())
				owner = rs.getString(1);
			else
				status = "30";
		}
		try (PreparedStatement ps = prepare(db, "SELECT KUNDENR, KONTONAVN FROM KONTO WHERE KONTONR = ? AND FNR = ?",
				packed(parms[1], 5, 0), fnr); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				customerNo = nz(rs.getBigDecimal(1));
				accountName = rs.getString(2);
			} else if (status.isEmpty()) {
				status = "31";
			}
		}
		packed(parms[2], 7, 0, customerNo);
		text(parms[3], owner);
		text(parms[4], accountName);
		text(parms[5], status);
	}
}
