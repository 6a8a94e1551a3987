/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MOB105RA,
 * "is this fnr a net-bank user?". p0 char(11) fnr, all 11 digits; p1 packed(1,0) status: 0 if the
 * fnr is in NBUSER, else 1.
 */
package ibmi.standin.programs;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MOB105RA implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		String fnr = ((String) new AS400Text(11, CCSID).toObject(parms[0])).trim();
		boolean found = false;
		if (fnr.matches("[0-9]{11}")) {
			try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM NBUSER WHERE DNUFNR = ?")) {
				ps.setBigDecimal(1, new BigDecimal(fnr));
				try (ResultSet rs = ps.executeQuery()) {
					found = rs.next();
				}
			}
		}
		new AS400PackedDecimal(1, 0).toBytes(BigDecimal.valueOf(found ? 0 : 1), parms[1], 0);
	}
}
