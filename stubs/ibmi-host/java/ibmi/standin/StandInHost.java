/*
 * Part of the stand-in for the bank's IBM i (not the real host): stands in for its host servers as
 * jt400 reaches them on 127.0.0.1 - the port mapper (449), the sign-on server (8476) and the remote
 * command server (8475) - with the host's tables in MariaDB. One thread per connection.
 *
 * Start (as root, for port 449): java -cp <jt400, MariaDB driver, these classes> ibmi.standin.StandInHost
 * System properties: ibmi.standin.user / ibmi.standin.password (the profile that may sign on, also the
 * database login; default MOBILBANK / mobil2026), ibmi.standin.db (default
 * jdbc:mariadb://127.0.0.1:3306/mobilbank).
 */
package ibmi.standin;

import com.ibm.as400.access.CharConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

public class StandInHost {

	static final String USER = System.getProperty("ibmi.standin.user", "MOBILBANK").toUpperCase();
	static final String PASSWORD = System.getProperty("ibmi.standin.password", "mobil2026");
	static final String DB_URL = System.getProperty("ibmi.standin.db", "jdbc:mariadb://127.0.0.1:3306/mobilbank");

	static final int SIGNON_PORT = 8476, RMTCMD_PORT = 8475;
	/** Password level sent to the client: 2 = SHA-1 substitutes. */
	static final int PASSWORD_LEVEL = 2;
	/** Return codes of the sign-on and start-server replies. */
	static final int RC_USER_UNKNOWN = 0x00020001, RC_PASSWORD_WRONG = 0x0003000B;

	static final CharConverter EBCDIC = converter(HostProgram.CCSID);

	private static Connection db;

	public static void main(String[] args) throws Exception {
		listen(449, StandInHost::portMapper);
		listen(SIGNON_PORT, SignonServer::serve);
		listen(RMTCMD_PORT, CommandServer::serve);
		System.out.println("Stand-in IBM i host: 127.0.0.1 ports 449, " + SIGNON_PORT + ", " + RMTCMD_PORT
				+ "; tables in " + DB_URL);
	}

	/** Accepts connections on 127.0.0.1:port, each served on its own thread. */
	private static void listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> {
						try (s) {
							handler.serve(s);
						} catch (IOException e) {
							// closed by the client
						}
					}).start();
				} catch (IOException e) {
					System.err.println("accept on " + port + ": " + e);
				}
			}
		}, "listen-" + port).start();
	}

	interface Handler {
		void serve(Socket s) throws IOException;
	}

	/** Port mapper: the service name in ASCII (no length, no end mark) → '+' and the port. */
	private static void portMapper(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		byte[] buf = new byte[16];
		String name = "";
		// read until the name is whole, or can no longer become a name served here
		for (int n = 0, r; !name.equals("as-signon") && !name.equals("as-rmtcmd")
				&& ("as-signon".startsWith(name) || "as-rmtcmd".startsWith(name))
				&& (r = in.read(buf, n, buf.length - n)) > 0;) {
			n += r;
			name = new String(buf, 0, n, StandardCharsets.US_ASCII);
		}
		int port = name.equals("as-signon") ? SIGNON_PORT : name.equals("as-rmtcmd") ? RMTCMD_PORT : 0;
		OutputStream out = s.getOutputStream();
		out.write(port == 0 ? new byte[] { '-', 0, 0, 0, 0 }
				: new byte[] { '+', (byte) (port >> 24), (byte) (port >> 16), (byte) (port >> 8), (byte) port });
		out.flush();
	}

	/** The host's tables: one shared connection (autocommit), opened again when it has gone bad. */
	static synchronized Connection db() throws SQLException {
		if (db == null || !db.isValid(2)) {
			db = DriverManager.getConnection(DB_URL, USER, PASSWORD);
			db.setAutoCommit(true);
		}
		return db;
	}

	/**
	 * Checks a user ID and SHA-1 password substitute (password level 2).
	 *
	 * @return 0 if they match the stand-in's profile, else the reply's return code
	 */
	static int checkPassword(String user, int authType, byte[] substitute, byte[] serverSeed, byte[] clientSeed) {
		if (!USER.equals(user.trim()))
			return RC_USER_UNKNOWN;
		try {
			byte[] uid = String.format("%-10s", USER).getBytes(StandardCharsets.UTF_16BE);
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(uid);
			byte[] token = sha.digest(PASSWORD.stripTrailing().getBytes(StandardCharsets.UTF_16BE));
			for (byte[] part : new byte[][] { token, serverSeed, clientSeed, uid })
				sha.update(part);
			byte[] expected = sha.digest(new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 });
			return authType == 3 && Arrays.equals(expected, substitute) ? 0 : RC_PASSWORD_WRONG;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static CharConverter converter(int ccsid) {
		try {
			return new CharConverter(ccsid);
		} catch (Exception e) {
			throw new IllegalArgumentException("CCSID " + ccsid, e);
		}
	}

	// ---- data stream helpers -------------------------------------------------------------------

	/** Reads one data stream (length-prefixed); null at end of stream. */
	static byte[] read(DataInputStream in) throws IOException {
		int len;
		try {
			len = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		if (len < 20 || len > 64 << 20)
			throw new IOException("bad data stream length " + len);
		byte[] ds = new byte[len];
		ds[0] = (byte) (len >> 24);
		ds[1] = (byte) (len >> 16);
		ds[2] = (byte) (len >> 8);
		ds[3] = (byte) len;
		in.readFully(ds, 4, len - 4);
		return ds;
	}

	static int b4(byte[] a, int off) {
		return (a[off] & 0xFF) << 24 | (a[off + 1] & 0xFF) << 16 | (a[off + 2] & 0xFF) << 8 | a[off + 3] & 0xFF;
	}

	static int b2(byte[] a, int off) {
		return (a[off] & 0xFF) << 8 | a[off + 1] & 0xFF;
	}

	static int requestId(byte[] ds) {
		return b2(ds, 18);
	}

	static int correlation(byte[] ds) {
		return b4(ds, 12);
	}

	/** The data of the first LL/CP item with code cp from offset off on, or null. */
	static byte[] item(byte[] ds, int off, int cp) {
		while (off + 6 <= ds.length) {
			int ll = b4(ds, off);
			if (ll < 6)
				break;
			if (b2(ds, off + 4) == cp)
				return Arrays.copyOfRange(ds, off + 6, Math.min(off + ll, ds.length));
			off += ll;
		}
		return null;
	}

	/** A reply data stream: the 20-byte header, then whatever is added; send() sets the length. */
	static final class Reply extends ByteArrayOutputStream {

		/** Bytes without a header, for the parts of a reply. */
		Reply() {
		}

		Reply(int serverId, int correlation, int replyId) {
			b4(0).b2(0).b2(serverId).b4(0).b4(correlation).b2(0).b2(replyId);
		}

		Reply b4(int v) {
			return b2(v >>> 16).b2(v);
		}

		Reply b2(int v) {
			write(v >> 8);
			write(v);
			return this;
		}

		Reply raw(byte[] data) {
			write(data, 0, data.length);
			return this;
		}

		Reply item(int cp, byte[] data) {
			return b4(6 + data.length).b2(cp).raw(data);
		}

		/** Sets header byte 5 (server attributes). */
		Reply attributes(int v) {
			buf[5] = (byte) v;
			return this;
		}

		void send(OutputStream out) throws IOException {
			int n = count;
			buf[0] = (byte) (n >> 24);
			buf[1] = (byte) (n >> 16);
			buf[2] = (byte) (n >> 8);
			buf[3] = (byte) n;
			out.write(buf, 0, n);
			out.flush();
		}
	}
}
