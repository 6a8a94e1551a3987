/*
 * Part of the stand-in for the bank's IBM i (not the real host): what the stand-in's payment
 * programs (MNS180RM, MNS200RM, MNS205RM, MNS246RM, MNS270RM, MNS290RM, MNS301RM) share to read and
 * write their parameters with jt400's converters, and to turn table values into field values.
 */
package ibmi.standin.programs;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;

import ibmi.standin.HostProgram;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Arrays;

final class PaymentIo {

	/** dd.MM.yyyy, the date text of the payment programs. */
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);

	private PaymentIo() {
	}

	/** A statement with its ? bound to values, in order. */
	static PreparedStatement prepare(Connection db, String sql, Object... values) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
		return ps;
	}

	static AS400Text txt(int n) {
		return new AS400Text(n, HostProgram.CCSID);
	}

	static AS400PackedDecimal dec(int digits, int scale) {
		return new AS400PackedDecimal(digits, scale);
	}

	/** A text parameter without trailing blanks and the x'00' padding of a cut input. */
	static String text(byte[] p) {
		return ((String) txt(p.length).toObject(p)).replaceAll("[ \\x00]+$", "");
	}

	/** Writes s blank-padded, cut to the field's length, at offset 0. */
	static void text(byte[] p, int len, String s) {
		txt(len).toBytes(fit(s, len), p, 0);
	}

	static void text(byte[] p, String s) {
		text(p, p.length, s);
	}

	static BigDecimal packed(byte[] p, int digits, int scale) {
		return (BigDecimal) dec(digits, scale).toObject(p, 0);
	}

	static void packed(byte[] p, int digits, int scale, BigDecimal v) {
		dec(digits, scale).toBytes(v == null ? BigDecimal.ZERO : v, p, 0);
	}

	/** Zoned numerics take one byte a digit: the buffer's length is the number of digits. */
	static BigDecimal zoned(byte[] p) {
		return (BigDecimal) new AS400ZonedDecimal(p.length, 0).toObject(p, 0);
	}

	static void zoned(byte[] p, BigDecimal v) {
		new AS400ZonedDecimal(p.length, 0).toBytes(v == null ? BigDecimal.ZERO : v, p, 0);
	}

	/** Writes a whole array parameter; values must have the parameter's element count. */
	static void array(byte[] p, AS400DataType type, Object[] values) {
		new AS400Array(type, values.length).toBytes(values, p, 0);
	}

	static String[] blanks(int n) {
		String[] a = new String[n];
		Arrays.fill(a, "");
		return a;
	}

	static BigDecimal[] zeros(int n) {
		BigDecimal[] a = new BigDecimal[n];
		Arrays.fill(a, BigDecimal.ZERO);
		return a;
	}

	static String fit(String s, int len) {
		if (s == null)
			return "";
		return s.length() > len ? s.substring(0, len) : s;
	}

	static BigDecimal nz(BigDecimal v) {
		return v == null ? BigDecimal.ZERO : v;
	}

	/** The date as the number yyyymmdd, 0 for none. */
	static BigDecimal ymd(Date d) {
		if (d == null)
			return BigDecimal.ZERO;
		LocalDate l = d.toLocalDate();
		return BigDecimal.valueOf(l.getYear() * 10000L + l.getMonthValue() * 100 + l.getDayOfMonth());
	}

	/** The date as dd.MM.yyyy, blank for none. */
	static String dmy(Date d) {
		return d == null ? "" : d.toLocalDate().format(DMY);
	}

	/** A dd.MM.yyyy text as a date, null if it is not one. */
	static LocalDate parseDmy(String s) {
		try {
			return LocalDate.parse(s, DMY);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
