/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the RPG program
 * MNS246RM, the customer's due payments: registered bill payments (rows 'B', table BETALING), then
 * standing orders ('E') and internal transfers ('I', both table OPPDRAG).
 * Parameters: fnr dec11, account filter dec5 (0 = all), status txt2, number of B rows dec3, number
 * of E and I rows dec3, then 28 arrays of 500 (p5-p32), one row per index, laid out as the mobile
 * bank's PaymentsDueRpgWrapper reads them; fields it leaves unused stay blank or zero.
 */
package ibmi.standin.programs;

import static ibmi.standin.programs.Parms.*;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Text;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MNS246RM implements HostProgram {

	private static final int ROWS = 500;

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		BigDecimal fnr = packed(parms[0], 11, 0);
		BigDecimal account = packed(parms[1], 5, 0);
		AS400DataType[] type = new AS400DataType[33];
		Object[][] field = new Object[33][];
		for (int p = 5; p < 33; p++) {
			type[p] = typeOf(p);
			field[p] = type[p] instanceof AS400Text ? blanks(ROWS) : zeros(ROWS);
		}

		int payments = 0, orders = 0;
		try (PreparedStatement ps = prepare(db, "SELECT b.BUNT, b.BUNTNR, b.LINJENR, b.KONTONR, b.MOTTAKER_KONTO,"
				+ " b.MOTTAKER_NAVN, b.BELOP, b.FORFALL, k.KONTONAVN FROM BETALING b LEFT JOIN KONTO k ON k.KONTONR = b.KONTONR"
				+ " WHERE b.FNR = ? AND (? = 0 OR b.KONTONR = ?) ORDER BY b.FORFALL, b.BUNT, b.BUNTNR, b.LINJENR",
				fnr, account, account); ResultSet rs = ps.executeQuery()) {
			for (int i = 0; i < ROWS && rs.next(); i++, payments++) {
				field[12][i] = fit(rs.getString(1), 8);
				field[13][i] = rs.getBigDecimal(2);
				field[14][i] = rs.getBigDecimal(3);
				field[20][i] = rs.getBigDecimal(4);
				field[6][i] = rs.getBigDecimal(5);
				field[5][i] = field[10][i] = fit(rs.getString(6), 30);
				field[7][i] = rs.getBigDecimal(7);
				field[8][i] = ymd(rs.getDate(8));
				field[15][i] = dmy(rs.getDate(8));
				field[18][i] = fit(rs.getString(9), 30);
				field[22][i] = "B";
			}
		}
		// 'E' before 'I'
		try (PreparedStatement ps = prepare(db, "SELECT o.TYPE, o.OPPDRAGSNR, o.FRA_KONTO, o.MOTTAKER_KONTO, o.MOTTAKER_NAVN,"
				+ " o.BELOP, o.NESTE_DATO, o.STOPPET, o.FREKVENS, k.KONTONAVN, t.KONTONAVN FROM OPPDRAG o"
				+ " LEFT JOIN KONTO k ON k.KONTONR = o.FRA_KONTO LEFT JOIN KONTO t ON t.KONTONR = o.TIL_KONTO"
				+ " WHERE o.FNR = ? AND (? = 0 OR o.FRA_KONTO = ?) ORDER BY o.TYPE, o.NESTE_DATO, o.OPPDRAGSNR",
				fnr, account, account); ResultSet rs = ps.executeQuery()) {
			for (int i = payments; i < ROWS && rs.next(); i++, orders++) {
				boolean internal = rs.getString(1).equals("I");
				field[22][i] = rs.getString(1);
				field[16][i] = rs.getBigDecimal(2);
				field[20][i] = rs.getBigDecimal(3);
				field[6][i] = nz(rs.getBigDecimal(4));
				// an internal transfer has no name of its own (the wrapper shows "Intern overføring");
				// its receiver is the account paid to
				field[5][i] = internal ? "" : fit(rs.getString(5), 30);
				field[10][i] = fit(internal ? rs.getString(11) : rs.getString(5), 30);
				field[7][i] = rs.getBigDecimal(6);
				field[8][i] = ymd(rs.getDate(7));
				field[15][i] = dmy(rs.getDate(7));
				field[23][i] = rs.getString(8);
				field[29][i] = rs.getString(9);
				field[18][i] = fit(rs.getString(10), 30);
			}
		}
		text(parms[2], "");
		packed(parms[3], 3, 0, BigDecimal.valueOf(payments));
		packed(parms[4], 3, 0, BigDecimal.valueOf(orders));
		for (int p = 5; p < 33; p++)
			array(parms[p], type[p], field[p]);
	}

	/** The element type of array parameter p. */
	private static AS400DataType typeOf(int p) {
		switch (p) {
		case 5: case 10: case 18: return txt(30);
		case 6: case 17: case 19: return dec(11, 0);
		case 7: return dec(13, 2);
		case 8: case 13: case 14: return dec(8, 0);
		case 9: case 32: return txt(3);
		case 12: return txt(8);
		case 15: return txt(10);
		case 16: return dec(4, 0);
		case 20: case 21: return dec(5, 0);
		case 24: return dec(7, 0);
		case 31: return txt(20);
		default: return txt(1); // 11, 22, 23, 25-30
		}
	}
}
