package no.fp.prod.mobilbank.exceptions;

/**
 * Exception to signal an internal error (recognized by the app)
 *
 */
public class AppErrorException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AppErrorException(String msg) {
		super(msg);
	}
}
