package no.brivovel.mobilbank.server;

import java.math.BigDecimal;

import no.brivovel.rpg.NettbankUserStatusRpgWrapper;

public class NettbankUser {

	private BigDecimal fnr;

	public NettbankUser(BigDecimal fnr) {
		this.fnr = fnr;
	}

	/**
	 * Sjekk om brukeren er netbankbruker, eller ikke.
	 *
	 * @return Om det finnes en netbankkonto for brukeren.
	 */
	public boolean isRegistered() {
		// Each call goes to the RPG wrapper again. The result is not cached on this object.
		return NettbankUserStatusRpgWrapper.checkNBUser(fnr);
	}
}
