/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MOB001RA,
 * the mobile bank's log sink. Stores each record in table LOGG; a date of 0 gets the host's date and
 * time. It never fails: a record it cannot store is printed instead.
 */
package ibmi.standin.programs;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MOB001RA implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) {
		try {
			BigDecimal datem = dec(parms[0], 8), tidm = dec(parms[1], 6);
			if (datem.signum() == 0) {
				LocalDateTime now = LocalDateTime.now();
				datem = new BigDecimal(now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
				tidm = new BigDecimal(now.format(DateTimeFormatter.ofPattern("HHmmss")));
			}
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO LOGG (DATEM, TIDM, MTYPE, BRUKER, PRODNAVN,"
					+ " KOMMENTAR, KONTO, TRANSTYPE, TRANSDATO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				ps.setBigDecimal(1, datem);
				ps.setBigDecimal(2, tidm);
				ps.setBigDecimal(3, dec(parms[2], 2));
				ps.setString(4, text(parms[3]));
				ps.setString(5, text(parms[4]));
				ps.setString(6, text(parms[5]));
				ps.setString(7, text(parms[6]));
				ps.setString(8, text(parms[7]));
				ps.setBigDecimal(9, dec(parms[8], 5));
				ps.executeUpdate();
			}
		} catch (Exception e) {
			System.out.println("MOB001RA: record not stored (" + e + ")");
		}
	}

	private static BigDecimal dec(byte[] p, int digits) {
		return (BigDecimal) new AS400PackedDecimal(digits, 0).toObject(p);
	}

	private static String text(byte[] p) {
		return ((String) new AS400Text(p.length, CCSID).toObject(p)).stripTrailing();
	}
}
