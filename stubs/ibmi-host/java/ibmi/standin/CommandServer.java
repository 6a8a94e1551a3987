/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for its remote command
 * host server (as-rmtcmd, server ID 0xE008). It starts a "job" for the signed-on profile, calls
 * programs (/QSYS.LIB/<lib>.LIB/<PGM>.PGM runs class ibmi.standin.programs.<PGM>; the QSYS APIs that
 * jt400 calls by itself are classes in ibmi.standin) and runs the one CL command the bank uses,
 * SMS/SNDSMSMSG, which here records the SMS in table SMS and prints it instead of sending it.
 */
package ibmi.standin;

import ibmi.standin.StandInHost.Reply;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class CommandServer {

	static final int SERVER_ID = 0xE008;
	/** Datastream level: commands come in UTF-16, in/out parameters with usage 33. */
	static final int DS_LEVEL = 10;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicInteger JOBS = new AtomicInteger(100000);

	static void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] clientSeed = null, serverSeed = new byte[8];
		RANDOM.nextBytes(serverSeed);
		boolean started = false;
		for (byte[] ds; (ds = StandInHost.read(in)) != null;) {
			int corr = StandInHost.correlation(ds), id = StandInHost.requestId(ds);
			if (!started && id != 0x7001 && id != 0x7002)
				throw new IOException("remote command server: request " + Integer.toHexString(id) + " before start");
			switch (id) {
			case 0x7001: // exchange random seeds
				clientSeed = Arrays.copyOfRange(ds, 20, 28);
				new Reply(SERVER_ID, corr, 0xF001).attributes(StandInHost.PASSWORD_LEVEL).b4(0).raw(serverSeed).send(out);
				break;
			case 0x7002: // start server: sign-on of the job
				byte[] user = StandInHost.item(ds, 22, 0x1104), substitute = StandInHost.item(ds, 22, 0x1105);
				int rc = user == null || substitute == null || clientSeed == null ? StandInHost.RC_USER_UNKNOWN
						: StandInHost.checkPassword(StandInHost.EBCDIC.byteArrayToString(user), ds[20], substitute,
								serverSeed, clientSeed);
				Reply r = new Reply(SERVER_ID, corr, 0xF002).b4(rc);
				if (rc == 0) {
					String name = JOBS.incrementAndGet() + "/" + StandInHost.USER + "/QZRCSRVS"; // number/user/job
					byte[] job = StandInHost.EBCDIC.stringToByteArray(name);
					r.b4(20).b2(0x1104).b4(37).raw(user).b4(10 + job.length).b2(0x111F).b4(37).raw(job);
				}
				r.send(out);
				started = rc == 0;
				break;
			case 0x1001: // exchange attributes: job CCSID, NLV, version, datastream level
				new Reply(SERVER_ID, corr, 0x8001).b2(0).b4(HostProgram.CCSID)
						.raw(StandInHost.EBCDIC.stringToByteArray("2924")).b4(1).b2(DS_LEVEL).send(out);
				break;
			case 0x1003:
				callProgram(ds, corr).send(out);
				break;
			case 0x1002:
				runCommand(ds, corr).send(out);
				break;
			case 0x1004: // end job
				return;
			default:
				throw new IOException("remote command server: unknown request " + Integer.toHexString(id));
			}
		}
	}

	/** 0x1003: calls a program; the reply has each output and in/out parameter at its declared length. */
	private static Reply callProgram(byte[] ds, int corr) {
		String pgm = StandInHost.EBCDIC.byteArrayToString(ds, 20, 10).trim();
		String lib = StandInHost.EBCDIC.byteArrayToString(ds, 30, 10).trim();
		int count = StandInHost.b2(ds, 41);
		byte[][] parms = new byte[count][];
		int[] usage = new int[count];
		for (int i = 0, off = 43; i < count; i++) {
			int ll = StandInHost.b4(ds, off), length = StandInHost.b4(ds, off + 6);
			usage[i] = StandInHost.b2(ds, off + 10);
			byte[] data = Arrays.copyOfRange(ds, off + 12, off + ll);
			// input comes without its trailing x'00', and RLE-compressed when that is shorter
			parms[i] = usage[i] == 21 || usage[i] == 23 ? expand(data, length) : Arrays.copyOf(data, length);
			off += ll;
		}
		HostMessage failure = run(lib, pgm, parms);
		Reply r = new Reply(SERVER_ID, corr, 0x8003);
		if (failure != null)
			return r.b2(0x0501).b2(1).raw(failure.encode());
		r.b2(0).b2(0);
		for (int i = 0; i < count; i++)
			if (usage[i] != 255 && (usage[i] % 10 == 2 || usage[i] % 10 == 3)) // output, input/output
				r.b4(12 + parms[i].length).b2(0x1103).b4(parms[i].length).b2(10 + usage[i] % 10).raw(parms[i]);
		return r;
	}

	/** Runs a program; null when it ended normally, else its escape message. */
	static HostMessage run(String lib, String pgm, byte[][] parms) {
		Class<?> cls;
		try {
			cls = Class.forName((lib.equals("QSYS") ? "ibmi.standin." : "ibmi.standin.programs.") + pgm);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			cls = null;
		}
		if (cls == null || !HostProgram.class.isAssignableFrom(cls)) {
			System.err.println("Program " + lib + "/" + pgm + " not found");
			return new HostMessage("CPF9811", HostMessage.ESCAPE, pgm, lib);
		}
		try {
			synchronized (StandInHost.class) {
				((HostProgram) cls.getDeclaredConstructor().newInstance()).run(parms, StandInHost.db());
			}
			return null;
		} catch (Exception | LinkageError e) {
			System.err.println(lib + "/" + pgm + " ended with: " + e);
			return new HostMessage("CPF9898", HostMessage.ESCAPE, e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	/** RLE: x'1B1B' is one x'1B'; x'1B' b1 b2 c1 c2 is the pair b1 b2 repeated c1c2 times. */
	static byte[] expand(byte[] data, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length);
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0x1B)
				out.write(data[i]);
			else if (data[i + 1] == 0x1B)
				out.write(data[++i]);
			else {
				for (int n = StandInHost.b2(data, i + 3); n > 0; n--)
					out.write(data, i + 1, 2);
				i += 4;
			}
		}
		return Arrays.copyOf(out.toByteArray(), length);
	}

	/** 0x1002: runs a command; the reply carries the messages of a failed one. */
	private static Reply runCommand(byte[] ds, int corr) {
		String command = StandInHost.b2(ds, 25) == 0x1104
				? new String(ds, 31, StandInHost.b4(ds, 21) - 10, StandardCharsets.UTF_16BE)
				: StandInHost.EBCDIC.byteArrayToString(ds, 27, StandInHost.b4(ds, 21) - 6);
		HostMessage[] messages = command(command.trim());
		Reply r = new Reply(SERVER_ID, corr, 0x8002).b2(messages.length == 0 ? 0 : 0x0400).b2(messages.length);
		for (HostMessage m : messages)
			r.raw(m.encode());
		return r;
	}

	/** Runs a CL command: no messages when it ended normally. */
	static HostMessage[] command(String command) {
		int end = command.indexOf(' ');
		String name = (end < 0 ? command : command.substring(0, end)).toUpperCase();
		String lib = name.contains("/") ? name.substring(0, name.indexOf('/')) : "*LIBL";
		name = name.substring(name.indexOf('/') + 1);
		if (!name.equals("SNDSMSMSG") || !(lib.equals("SMS") || lib.equals("*LIBL"))) {
			System.err.println("Command not found: " + command);
			return new HostMessage[] { new HostMessage("CPD0030", HostMessage.DIAGNOSTIC, name, lib),
					new HostMessage("CPF0006", HostMessage.ESCAPE) };
		}
		try {
			sndSmsMsg(keywords(command.substring(end + 1)));
			return new HostMessage[0];
		} catch (Exception e) {
			System.err.println("SNDSMSMSG ended with: " + e);
			return new HostMessage[] { new HostMessage("CPF9898", HostMessage.ESCAPE, e.getMessage()) };
		}
	}

	/** SMS/SNDSMSMSG TEXT(...) PHONE(...) OPRID(...): records the message and prints it. */
	private static void sndSmsMsg(Map<String, String> parms) throws Exception {
		String text = parms.get("TEXT"), phone = parms.get("PHONE"), oprid = parms.getOrDefault("OPRID", "*GSM");
		if (text == null || phone == null || !phone.matches("\\+?[0-9]{1,15}"))
			throw new IllegalArgumentException("SNDSMSMSG: TEXT and a PHONE number are required");
		synchronized (StandInHost.class) {
			try (PreparedStatement ps = StandInHost.db().prepareStatement(
					"INSERT INTO SMS (TIDSPUNKT, TELEFON, TEKST, OPRID) VALUES (CURRENT_TIMESTAMP, ?, ?, ?)")) {
				ps.setString(1, phone);
				ps.setString(2, text);
				ps.setString(3, oprid);
				ps.executeUpdate();
			}
		}
		System.out.println("SMS til " + phone + ": " + text);
	}

	/** KEYWORD(value) ... ; a quoted value keeps its case and blanks, '' inside it is one quote. */
	static Map<String, String> keywords(String s) {
		Map<String, String> parms = new HashMap<>();
		for (int i = 0; i < s.length();) {
			if (s.charAt(i) == ' ') {
				i++;
				continue;
			}
			int open = s.indexOf('(', i);
			if (open < 0)
				throw new IllegalArgumentException("value missing after " + s.substring(i));
			StringBuilder value = new StringBuilder();
			boolean quoted = false;
			int j = open + 1;
			for (; j < s.length() && (quoted || s.charAt(j) != ')'); j++) {
				if (s.charAt(j) != '\'')
					value.append(s.charAt(j));
				else if (quoted && j + 1 < s.length() && s.charAt(j + 1) == '\'')
					value.append(s.charAt(++j));
				else
					quoted = !quoted;
			}
			if (j >= s.length())
				throw new IllegalArgumentException("')' missing after " + s.substring(i));
			parms.put(s.substring(i, open).trim().toUpperCase(), value.toString());
			i = j + 1;
		}
		return parms;
	}
}
