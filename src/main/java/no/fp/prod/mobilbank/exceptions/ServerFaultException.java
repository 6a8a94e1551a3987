package no.fp.prod.mobilbank.exceptions;

/**
 * Signalling that there has been some general problem with the server
 * 
 */
public class ServerFaultException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;
}
