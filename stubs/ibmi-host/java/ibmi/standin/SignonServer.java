/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for its sign-on host
 * server (as-signon, server ID 0xE009), which jt400 asks once per AS400 object - exchange of
 * attributes and seeds, then the sign-on, checked with a SHA-1 password substitute (password level 2).
 */
package ibmi.standin;

import ibmi.standin.StandInHost.Reply;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Arrays;

final class SignonServer {

	static final int SERVER_ID = 0xE009;
	/** What the sign-on server reports: version 7.5, server level 10. */
	static final int VRM = 0x00070500, LEVEL = 10;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static LocalDateTime lastSignon = LocalDateTime.now();

	static void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] clientSeed = new byte[8], serverSeed = new byte[8];
		RANDOM.nextBytes(serverSeed);
		for (byte[] ds; (ds = StandInHost.read(in)) != null;) {
			int corr = StandInHost.correlation(ds);
			switch (StandInHost.requestId(ds)) {
			case 0x7003: // exchange attributes
				byte[] seed = StandInHost.item(ds, 20, 0x1103);
				if (seed != null)
					clientSeed = Arrays.copyOf(seed, 8);
				new Reply(SERVER_ID, corr, 0xF003).b4(0)
						.b4(10).b2(0x1101).b4(VRM)
						.b4(8).b2(0x1102).b2(LEVEL)
						.item(0x1103, serverSeed)
						.item(0x1119, new byte[] { StandInHost.PASSWORD_LEVEL })
						.send(out);
				break;
			case 0x7004: // sign-on information
				byte[] user = StandInHost.item(ds, 21, 0x1104), substitute = StandInHost.item(ds, 21, 0x1105);
				int rc = user == null || substitute == null ? StandInHost.RC_USER_UNKNOWN
						: StandInHost.checkPassword(StandInHost.EBCDIC.byteArrayToString(user), ds[20], substitute,
								serverSeed, clientSeed);
				Reply r = new Reply(SERVER_ID, corr, 0xF004).b4(rc);
				if (rc == 0) {
					LocalDateTime now = LocalDateTime.now(), last;
					synchronized (SignonServer.class) {
						last = lastSignon;
						lastSignon = now;
					}
					r.b4(10).b2(0x1114).b4(HostProgram.CCSID).item(0x1106, date(now)).item(0x1107, date(last))
							.b4(20).b2(0x1104).b4(37).raw(user);
				}
				r.send(out);
				break;
			case 0x7006: // end server
				return;
			default:
				throw new IOException("sign-on server: unknown request " + Integer.toHexString(StandInHost.requestId(ds)));
			}
		}
	}

	/** year BIN2, month, day, hour, minute, second */
	private static byte[] date(LocalDateTime t) {
		return new byte[] { (byte) (t.getYear() >> 8), (byte) t.getYear(), (byte) t.getMonthValue(),
				(byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond() };
	}
}
