/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for API QSYS/QMHRTVM,
 * Retrieve Message, which jt400's AS400Message.load() calls. It answers format RTVM0400 from the
 * stand-in's message file (HostMessage), with the substitution data filled in when asked.
 */
package ibmi.standin;

import java.sql.Connection;
import java.util.Arrays;

public class QMHRTVM implements HostProgram {

	/** When the stand-in's messages were created and changed, CYYMMDD. */
	static final String CREATED = "1240101";
	/** Where the variable part of RTVM0400 starts, after the fixed fields. */
	static final int VARIABLE = 256;

	@Override
	public void run(byte[][] parms, Connection db) throws Exception {
		String format = text(parms[2], 0, 8), id = text(parms[3], 0, 7);
		String file = text(parms[4], 0, 10).trim(), lib = text(parms[4], 10, 10).trim();
		byte[] data = Arrays.copyOf(parms[5], StandInHost.b4(parms[6], 0));
		boolean replace = text(parms[7], 0, 4).equals("*YES");
		if (!format.equals("RTVM0400"))
			throw new IllegalArgumentException("Format " + format + " not valid.");
		HostMessage.Description d = HostMessage.lookup(file, lib.equals("*LIBL") ? HostMessage.LIBRARY : lib, id);
		if (d == null)
			throw new IllegalArgumentException("Message " + id + " not found in message file " + lib + "/" + file + ".");
		byte[] text = StandInHost.EBCDIC.stringToByteArray(replace ? d.format(d.text(), data) : d.text());
		byte[] help = StandInHost.EBCDIC.stringToByteArray(replace ? d.format(d.help(), data) : d.help());

		byte[] r = new byte[VARIABLE + text.length + help.length];
		put(r, 4, r.length); // bytes available
		put(r, 8, d.severity());
		put(r, 16, "*NO      N"); // alert option, log indicator
		put(r, 26, id);
		put(r, 48, CCSID); // of the text returned
		put(r, 52, VARIABLE); // default reply: none
		put(r, 64, VARIABLE);
		put(r, 68, text.length);
		put(r, 72, text.length);
		put(r, 76, VARIABLE + text.length);
		put(r, 80, help.length);
		put(r, 84, help.length);
		put(r, 88, r.length); // substitution variable formats: none
		put(r, 200, CREATED);
		put(r, 212, CREATED); // changed
		System.arraycopy(text, 0, r, VARIABLE, text.length);
		System.arraycopy(help, 0, r, VARIABLE + text.length, help.length);

		byte[] receiver = parms[0];
		int returned = Math.min(r.length, Math.min(receiver.length, StandInHost.b4(parms[1], 0)));
		put(r, 0, returned);
		System.arraycopy(r, 0, receiver, 0, returned);
	}

	private static String text(byte[] p, int off, int len) {
		return StandInHost.EBCDIC.byteArrayToString(p, off, len);
	}

	private static void put(byte[] r, int off, int v) {
		for (int i = 0; i < 4; i++)
			r[off + i] = (byte) (v >> (24 - 8 * i));
	}

	private static void put(byte[] r, int off, String s) {
		byte[] b = StandInHost.EBCDIC.stringToByteArray(s);
		System.arraycopy(b, 0, r, off, b.length);
	}
}
