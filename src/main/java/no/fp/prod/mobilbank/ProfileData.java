/*
 * Holds the profile as a mutable bean with only the implicit no-argument constructor. Every field
 * starts at its default, null for status and text and 0 for the numbers, until its setter runs,
 * and each getter returns the value last set.
 */
package no.fp.prod.mobilbank;

import no.brivovel.mobilbank.enums.ProfileStatus;

/**
 * The customer's profile as shown and edited in ProfileActivity. A mobile phone number of 0
 * means none.
 */
public class ProfileData {

	private ProfileStatus status;
	/**
	 * A primitive int, so an id that was never set reads as 0, not null.
	 */
	private int memberId;
	/**
	 * Held as an int, so a postal code with a leading zero such as 0150 is stored as 150 and the
	 * leading zero is not kept.
	 */
	private int postalCode;
	private int municipalityId;
	private String name;
	private String firstAddressLine;
	private String secondAddressLine;
	private String countryCode;
	private String postalAddress;
	/**
	 * Phone numbers other than the mobile one are text, so they keep leading zeros, spaces and
	 * prefixes exactly as given.
	 */
	private String privatePhoneNumber;
	private String email;
	private String workPhoneNumber;
	private String website;
	private String kid;
	/**
	 * An int tops out at 2147483647: an eight-digit number such as 12345678 fits, but ten digits
	 * with a country prefix such as 4712345678 would not.
	 */
	private int mobilePhoneNumber;

	public ProfileStatus getStatus() {
		return status;
	}

	public void setStatus(ProfileStatus status) {
		this.status = status;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(int postalCode) {
		this.postalCode = postalCode;
	}

	public int getMunicipalityId() {
		return municipalityId;
	}

	public void setMunicipalityId(int municipalityId) {
		this.municipalityId = municipalityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstAddressLine() {
		return firstAddressLine;
	}

	public void setFirstAddressLine(String firstAddressLine) {
		this.firstAddressLine = firstAddressLine;
	}

	public String getSecondAddressLine() {
		return secondAddressLine;
	}

	public void setSecondAddressLine(String secondAddressLine) {
		this.secondAddressLine = secondAddressLine;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPostalAddress() {
		return postalAddress;
	}

	public void setPostalAddress(String postalAddress) {
		this.postalAddress = postalAddress;
	}

	public String getPrivatePhoneNumber() {
		return privatePhoneNumber;
	}

	public void setPrivatePhoneNumber(String privatePhoneNumber) {
		this.privatePhoneNumber = privatePhoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public int getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(int mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
