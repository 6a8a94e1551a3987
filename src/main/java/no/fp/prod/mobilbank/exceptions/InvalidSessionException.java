package no.fp.prod.mobilbank.exceptions;

/**
 * Exception to signal that the session is not valid
 * 
 * 
 */
public class InvalidSessionException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;
}
