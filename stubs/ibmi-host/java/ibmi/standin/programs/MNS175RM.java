/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS175RM,
 * the member's KID (MEDLEM.KID) by member number. Status 01 for an unknown member.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS175RM implements HostProgram {

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("SELECT KID FROM MEDLEM WHERE MEDLEMSNR = ?")) {
			ps.setBigDecimal(1, packed(p[0], 7, 0));
			try (ResultSet rs = ps.executeQuery()) {
				boolean found = rs.next();
				text(p[1], found ? rs.getString(1) : "");
				text(p[2], found ? "  " : "01");
			}
		}
	}
}
