/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for RPG program MNS340RM,
 * the member's profile in table MEDLEM. Function 0 reads it; 1 and 2 store the fields sent, set
 * KONTAKT_BEKREFTET to today and copy the mobile number to MCOM.DMCMOB. Status 01 for an unknown fnr.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import com.ibm.as400.access.AS400DataType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ibmi.standin.HostProgram;

public class MNS340RM implements HostProgram {

	/** Parameters 3 to 14: column and type. */
	private static final String[] COLUMNS = { "NAVN", "ADRESSE1", "ADRESSE2", "LANDKODE", "POSTNR", "KOMMUNENR",
			"TLF_PRIVAT", "EPOST", "MOBIL", "TLF_ARBEID", "NETTSTED", "POSTSTED" };
	private static final AS400DataType[] TYPES = { txt(30), txt(30), txt(30), txt(3), DEC5, DEC4, txt(15), txt(64),
			txt(15), txt(15), txt(64), txt(26) };

	@Override
	public void run(byte[][] p, Connection db) throws Exception {
		String function = str(p[0]);
		BigDecimal fnr = packed(p[1], 11, 0);
		String status;
		if (function.equals("0")) {
			try (PreparedStatement ps = db.prepareStatement("SELECT MEDLEMSNR, " + String.join(", ", COLUMNS)
					+ " FROM MEDLEM WHERE FNR = ?")) {
				ps.setBigDecimal(1, fnr);
				try (ResultSet rs = ps.executeQuery()) {
					boolean found = rs.next();
					put(p[2], DEC7, found ? rs.getBigDecimal(1) : null);
					for (int i = 0; i < COLUMNS.length; i++) {
						put(p[3 + i], TYPES[i], found ? rs.getObject(2 + i) : null);
					}
					status = found ? "  " : "01";
				}
			}
			for (int i = 15; i <= 18; i++) {
				text(p[i], " ");
			}
		} else if (function.equals("1") || function.equals("2")) {
			try (PreparedStatement ps = db.prepareStatement("UPDATE MEDLEM SET " + String.join(" = ?, ", COLUMNS)
					+ " = ?, KONTAKT_BEKREFTET = CURDATE() WHERE FNR = ?")) {
				for (int i = 0; i < COLUMNS.length; i++) {
					ps.setObject(1 + i, get(p[3 + i], TYPES[i]));
				}
				ps.setBigDecimal(COLUMNS.length + 1, fnr);
				status = ps.executeUpdate() == 0 ? "01" : "  ";
			}
			String mobile = (String) get(p[11], txt(15));
			if (status.equals("  ") && !mobile.isEmpty()) {
				try (PreparedStatement ps = db.prepareStatement("UPDATE MCOM SET DMCMOB = ? WHERE DMCFNR = ?")) {
					ps.setString(1, mobile);
					ps.setBigDecimal(2, fnr);
					if (ps.executeUpdate() == 0) {
						try (PreparedStatement insert = db.prepareStatement("INSERT INTO MCOM (DMCFNR, DMCMOB) VALUES (?, ?)")) {
							insert.setBigDecimal(1, fnr);
							insert.setString(2, mobile);
							insert.executeUpdate();
						}
					}
				}
			}
		} else {
			status = "99";
		}
		text(p[19], status);
	}
}
