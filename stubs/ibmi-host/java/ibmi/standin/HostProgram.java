/*
 * Stand-in for the bank's IBM i (not the real host): the contract of one program that the stand-in
 * host runs when jt400 calls /QSYS.LIB/<library>.LIB/<program>.PGM. Each program is the class
 * ibmi.standin.programs.<program name>; a name without such a class ends with an escape message, as
 * on a host without that program.
 */
package ibmi.standin;

import java.sql.Connection;

public interface HostProgram {

	/** The CCSID of the stand-in's jobs and sign-on, the one the server's AS400Text(n) picks. */
	int CCSID = 37;

	/**
	 * Runs the program.
	 *
	 * @param parms every parameter's buffer at its declared length, input bytes padded with x'00';
	 *            outputs are written into the same buffers, which go back whole
	 * @param db the host's tables
	 * @throws Exception ends the program with an escape message: the caller's run() returns false
	 */
	void run(byte[][] parms, Connection db) throws Exception;
}
