/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS200RM, one standing order (table OPPDRAG, type 'E') by fnr, account and order no.
 * Parameters (numerics ZONED unless noted): function txt1, fnr zdec11 (echoed), account zdec5 (in:
 * 0 or a filter; out: the order's), order no. zdec4, zdec9 (0), next date zdec8 yyyymmdd, next date
 * txt10 dd.MM.yyyy, amount packed 13,2, receiver name txt30, message lines txt40 ×3, KID txt27,
 * receiver's account zdec11, type txt1, zdec8 (0), frequency txt1, status txt2: 00 found, 01 missing.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS200RM implements HostProgram {

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = zoned(parms[1]);
		BigDecimal account = zoned(parms[2]);
		BigDecimal number = zoned(parms[3]);
		try (PreparedStatement ps = prepare(db, "SELECT FRA_KONTO, NESTE_DATO, BELOP, MOTTAKER_NAVN, MELDING1, MELDING2,"
				+ " MELDING3, KID, MOTTAKER_KONTO, FREKVENS FROM OPPDRAG WHERE TYPE = 'E' AND OPPDRAGSNR = ? AND FNR = ?"
				+ " AND (? = 0 OR FRA_KONTO = ?)", number, fnr, account, account); ResultSet rs = ps.executeQuery()) {
			boolean found = rs.next();
			zoned(parms[1], fnr);
			zoned(parms[2], found ? rs.getBigDecimal(1) : account);
			zoned(parms[3], number);
			zoned(parms[4], null);
			zoned(parms[5], found ? ymd(rs.getDate(2)) : null);
			text(parms[6], found ? dmy(rs.getDate(2)) : "");
			packed(parms[7], 13, 2, found ? rs.getBigDecimal(3) : null);
			for (int i = 0; i < 5; i++)
				text(parms[8 + i], found ? rs.getString(4 + i) : "");
			zoned(parms[13], found ? rs.getBigDecimal(9) : null);
			text(parms[14], found ? "E" : "");
			zoned(parms[15], null);
			text(parms[16], found ? rs.getString(10) : "");
			text(parms[17], 2, found ? "00" : "01");
		}
	}
}
