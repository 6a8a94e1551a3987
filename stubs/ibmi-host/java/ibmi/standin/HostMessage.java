/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for the messages its
 * programs and commands end with, from the stand-in's copy of message file QSYS/QCPFMSG (only the
 * messages the stand-in sends), and their wire form in the remote command server's replies.
 */
package ibmi.standin;

import ibmi.standin.StandInHost.Reply;

import java.util.Map;

final class HostMessage {

	static final int DIAGNOSTIC = 2, ESCAPE = 15;
	static final String FILE = "QCPFMSG", LIBRARY = "QSYS";

	/** A message description: &1, &2 ... are 10-byte fields of the substitution data, the last takes the rest. */
	record Description(int severity, String text, String help) {

		/** The text or help with the substitution variables filled in. */
		String format(String s, byte[] data) {
			int vars = 0;
			for (int n = 1; n <= 9; n++)
				if (text.contains("&" + n) || help.contains("&" + n))
					vars = n;
			for (int n = vars; n >= 1; n--) {
				int from = Math.min((n - 1) * 10, data.length), to = n == vars ? data.length : Math.min(n * 10, data.length);
				s = s.replace("&" + n, StandInHost.EBCDIC.byteArrayToString(data, from, to - from).trim());
			}
			return s;
		}
	}

	private static final Map<String, Description> QCPFMSG = Map.of(
			"CPF9811", new Description(40, "Program &1 in library &2 not found.",
					"The program &1 was not found in library &2. Correct the program or library name."),
			"CPF9898", new Description(40, "&1", "The program ended with escape message: &1"),
			"CPD0030", new Description(30, "Command &1 in library &2 not found.",
					"The command &1 does not exist in library &2 on this system."),
			"CPF0006", new Description(30, "Errors occurred in command.",
					"See the messages sent before this one for the errors in the command."));

	final String id;
	final int type;
	final byte[] data;

	/** A message of QCPFMSG with its substitution variables (all but the last cut to 10 characters). */
	HostMessage(String id, int type, String... variables) {
		this.id = id;
		this.type = type;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < variables.length; i++)
			s.append(i < variables.length - 1 ? String.format("%-10.10s", variables[i]) : variables[i]);
		data = StandInHost.EBCDIC.stringToByteArray(s.toString());
	}

	/** The description of a message in the stand-in's message file, or null. */
	static Description lookup(String file, String library, String id) {
		return FILE.equals(file) && LIBRARY.equals(library) ? QCPFMSG.get(id) : null;
	}

	String text() {
		Description d = QCPFMSG.get(id);
		return d.format(d.text(), data);
	}

	/** The message as an item of a 0x8002 / 0x8003 reply. */
	byte[] encode() {
		Description d = QCPFMSG.get(id);
		Reply body = new Reply().b4(HostProgram.CCSID).b4(HostProgram.CCSID).b2(d.severity());
		String[] fields = { String.format("%02d", type), id, String.format("%-10s", FILE), String.format("%-10s", LIBRARY),
				text() };
		for (String f : fields) {
			byte[] b = StandInHost.EBCDIC.stringToByteArray(f);
			body.b4(b.length).raw(b);
		}
		byte[] help = StandInHost.EBCDIC.stringToByteArray(d.format(d.help(), data));
		body.b4(data.length).raw(data).b4(help.length).raw(help);
		return new Reply().item(0x1106, body.toByteArray()).toByteArray();
	}
}
