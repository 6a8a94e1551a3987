/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for API QSYS/QZRUCLSP,
 * through which jt400 calls a procedure of a service program. The one procedure here is QSYVLDL's
 * QsyVerifyValidationLstEntry, which checks a password against the validation list in table
 * VALIDERINGSLISTE (passwords kept as SHA-256 in hex).
 */
package ibmi.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class QZRUCLSP implements HostProgram {

	/** errno: validation list not found / entry not found */
	static final int ENOENT = 3025, ENOREC = 3026;

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		String srvpgm = StandInHost.EBCDIC.byteArrayToString(parms[0], 0, 10).trim();
		String lib = StandInHost.EBCDIC.byteArrayToString(parms[0], 10, 10).trim();
		int nul = 0;
		while (nul < parms[1].length && parms[1][nul] != 0)
			nul++;
		String procedure = StandInHost.converter(37).byteArrayToString(parms[1], 0, nul);
		if (!(lib.equals("QSYS") || lib.equals("*LIBL")) || !srvpgm.equals("QSYVLDL")
				|| !procedure.equals("QsyVerifyValidationLstEntry") || parms.length != 10)
			throw new IllegalArgumentException("Procedure " + procedure + " not found in service program " + lib + "/"
					+ srvpgm + ".");
		int[] result = verify(db, parms[7], text(parms[8]), text(parms[9]));
		byte[] ret = parms[6]; // return value BIN4, errno BIN4
		for (int i = 0; i < Math.min(8, ret.length); i++)
			ret[i] = (byte) (result[i / 4] >> (24 - 8 * (i % 4)));
	}

	/** QsyVerifyValidationLstEntry: 0 the data matches, 1 it does not, -1 with errno if there is no such entry. */
	static int[] verify(Connection db, byte[] qualifiedList, String entry, String data) throws Exception {
		String list = StandInHost.EBCDIC.byteArrayToString(qualifiedList, 0, 10).trim();
		String lib = StandInHost.EBCDIC.byteArrayToString(qualifiedList, 10, 10).trim();
		try (PreparedStatement ps = db.prepareStatement("SELECT PASSORD = SHA2(?, 256) FROM VALIDERINGSLISTE"
				+ " WHERE LISTE = ? AND BIBLIOTEK = ? AND OPPFOERING = ?")) {
			ps.setString(1, data);
			ps.setString(2, list);
			ps.setString(3, lib);
			ps.setString(4, entry);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					return new int[] { rs.getBoolean(1) ? 0 : 1, 0 };
			}
		}
		try (PreparedStatement ps = db.prepareStatement(
				"SELECT 1 FROM VALIDERINGSLISTE WHERE LISTE = ? AND BIBLIOTEK = ? LIMIT 1")) {
			ps.setString(1, list);
			ps.setString(2, lib);
			try (ResultSet rs = ps.executeQuery()) {
				return new int[] { -1, rs.next() ? ENOREC : ENOENT };
			}
		}
	}

	/** A validation-list data structure: BIN4 length, BIN4 CCSID, the bytes. */
	private static String text(byte[] p) {
		int ccsid = StandInHost.b4(p, 4);
		return StandInHost.converter(ccsid == 0 ? CCSID : ccsid).byteArrayToString(p, 8, StandInHost.b4(p, 0));
	}
}
