/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS391RM,
 * "must the member confirm the contact details?". p0 packed(11,0) fnr; p1 packed(4,0) interval in
 * days; p2 char(2) status: blanks if MEDLEM.KONTAKT_BEKREFTET lies within the interval, "01" if it is
 * older, missing or the member is unknown.
 */
package ibmi.standin.programs;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS391RM implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = (BigDecimal) new AS400PackedDecimal(11, 0).toObject(parms[0]);
		BigDecimal days = (BigDecimal) new AS400PackedDecimal(4, 0).toObject(parms[1]);
		boolean confirmed = false;
		try (PreparedStatement ps = db.prepareStatement(
				"SELECT KONTAKT_BEKREFTET >= CURRENT_DATE - INTERVAL ? DAY FROM MEDLEM WHERE FNR = ?")) {
			ps.setInt(1, days.intValue());
			ps.setBigDecimal(2, fnr);
			try (ResultSet rs = ps.executeQuery()) {
				confirmed = rs.next() && rs.getBoolean(1);
			}
		}
		new AS400Text(2, CCSID).toBytes(confirmed ? "  " : "01", parms[2], 0);
	}
}
