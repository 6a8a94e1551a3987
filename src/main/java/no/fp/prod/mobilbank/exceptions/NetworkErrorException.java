package no.fp.prod.mobilbank.exceptions;

/**
 * Exception to signal that there is a problem with the network
 * 
 */
public class NetworkErrorException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;
}
