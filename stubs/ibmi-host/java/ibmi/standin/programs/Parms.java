/*
 * Part of the stand-in for the bank's IBM i (not the real host): reading and writing the parameter
 * buffers of its RPG programs (MNS230RM and the others in this package) with jt400's converters.
 * Text is CCSID 37; a value too long for its field is cut, null becomes blanks or zero.
 */
package ibmi.standin.programs;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ibmi.standin.HostProgram;

final class Parms {

	static final AS400PackedDecimal DEC3 = new AS400PackedDecimal(3, 0);
	static final AS400PackedDecimal DEC4 = new AS400PackedDecimal(4, 0);
	static final AS400PackedDecimal DEC5 = new AS400PackedDecimal(5, 0);
	static final AS400PackedDecimal DEC7 = new AS400PackedDecimal(7, 0);
	static final AS400PackedDecimal DEC8 = new AS400PackedDecimal(8, 0);
	static final AS400PackedDecimal DEC11 = new AS400PackedDecimal(11, 0);
	static final AS400PackedDecimal DEC13_2 = new AS400PackedDecimal(13, 2);

	private Parms() {
	}

	static AS400Text txt(int length) {
		return new AS400Text(length, HostProgram.CCSID);
	}

	static BigDecimal num(byte[] parm, AS400PackedDecimal type) {
		return (BigDecimal) type.toObject(parm);
	}

	/** The whole buffer as text, trimmed (x'00' padding included). */
	static String str(byte[] parm) {
		return (String) get(parm, txt(parm.length));
	}

	/** A value of the given type; text comes trimmed. */
	static Object get(byte[] parm, AS400DataType type) {
		Object value = type.toObject(parm);
		return value instanceof String ? ((String) value).trim() : value;
	}

	static void put(byte[] parm, AS400DataType type, Object value) {
		type.toBytes(fit(type, value), parm);
	}

	/** Text over the whole buffer (a status, for instance). */
	static void put(byte[] parm, String value) {
		put(parm, txt(parm.length), value);
	}

	/**
	 * Fills the array parameters parm[first], parm[first + 1], ... with the columns of rs (one per
	 * type), row i in slot i, blanks or zeros in the slots after the last row.
	 *
	 * @return the number of rows placed (at most the arrays' length)
	 */
	static int rows(ResultSet rs, byte[][] parm, int first, AS400DataType... types) throws SQLException {
		int slots = parm[first].length / types[0].getByteLength();
		List<Object[]> rows = new ArrayList<>();
		while (rows.size() < slots && rs.next()) {
			Object[] row = new Object[types.length];
			for (int c = 0; c < types.length; c++) {
				row[c] = rs.getObject(c + 1);
			}
			rows.add(row);
		}
		for (int c = 0; c < types.length; c++) {
			Object[] values = new Object[slots];
			for (int i = 0; i < slots; i++) {
				values[i] = fit(types[c], i < rows.size() ? rows.get(i)[c] : null);
			}
			new AS400Array(types[c], slots).toBytes(values, parm[first + c]);
		}
		return rows.size();
	}

	private static Object fit(AS400DataType type, Object value) {
		if (type instanceof AS400Text) {
			String s = value == null ? "" : value.toString();
			return s.length() > type.getByteLength() ? s.substring(0, type.getByteLength()) : s;
		}
		return value == null ? BigDecimal.ZERO : value;
	}
}
