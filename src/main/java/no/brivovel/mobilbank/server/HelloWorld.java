/*
 * Holds one stateless static method whose only behavior is returning true.
 */
package no.brivovel.mobilbank.server;

public class HelloWorld {

	public static boolean alive() {
		return true;
	}
}
