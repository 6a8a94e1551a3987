package no.brivovel.rpg;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.ProfileStatus;

/**
 * Holds one member's contact details and status as read from MNS340RM. Every field may be null.
 * The value constructor trims text, but the setters store values exactly as given, without
 * trimming.
 */
public class Profile {

	private String kid;

	// sources: MNS340RM
	private String name;
	private String email;
	private String website;
	private BigDecimal memberId;
	private BigDecimal postalCode;
	private String countryCode;
	private String postalAddress;
	private ProfileStatus status; // translated from a 2 character status code
	private BigDecimal municipalityId;
	private String workPhoneNumber;
	private String firstAddressLine;

	private String secondAddressLine;
	private String mobilePhoneNumber;
	private String privatePhoneNumber;

	/**
	 * Default constructor. Initializes all members to null pointers.
	 * 
	 *  
	 */
	public Profile() {
	}

	/**
	 * Constructs a Profile object filled with information retrieved through
	 * invocation of MNS340RM.
	 * 
	 *  
	 */
	public Profile(BigDecimal memberId, String name, String firstAddressLine,
			String secondAddressLine, String countryCode,
			BigDecimal postalCode, String postalAddress,
			BigDecimal municipalityId, String privatePhoneNumber, String email,
			String mobilePhoneNumber, String workPhoneNumber, String website,
			String statusCode, String kid) {

		// Each non-null text field is trimmed before it is stored, so fixed-width values lose
		// their padding. A null stays null. A blank " ", such as the default KID, becomes the
		// empty string "".
		if (kid != null) {
			kid = kid.trim();
		}
		if (name != null) {
			name = name.trim();
		}
		if (email != null) {
			email = email.trim();
		}
		if (website != null) {
			website = website.trim();
		}

		if (countryCode != null) {
			countryCode = countryCode.trim();
		}
		if (postalAddress != null) {
			postalAddress = postalAddress.trim();
		}
		if (workPhoneNumber != null) {
			workPhoneNumber = workPhoneNumber.trim();
		}
		if (firstAddressLine != null) {
			firstAddressLine = firstAddressLine.trim();
		}
		if (mobilePhoneNumber != null) {
			mobilePhoneNumber = mobilePhoneNumber.trim();
		}
		if (secondAddressLine != null) {
			secondAddressLine = secondAddressLine.trim();
		}
		if (privatePhoneNumber != null) {
			privatePhoneNumber = privatePhoneNumber.trim();
		}

		this.kid = kid;
		this.name = name;
		this.email = email;
		this.website = website;
		this.memberId = memberId;
		this.postalCode = postalCode;
		this.countryCode = countryCode;
		this.postalAddress = postalAddress;
		// The status code must stay untrimmed. The success code is two spaces, and trimming it to
		// "" would map it to UNKNOWN_STATUS instead of OK.
		this.status = convertStatus(statusCode);
		this.municipalityId = municipalityId;
		this.workPhoneNumber = workPhoneNumber;
		this.firstAddressLine = firstAddressLine;
		this.secondAddressLine = secondAddressLine;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.privatePhoneNumber = privatePhoneNumber;
	}
	
	/**
	 * Translates status code to status.
	 */
	public static ProfileStatus convertStatus(String statusCode) {

		// statusCode must not be null, because equals is called on it. Matching is exact, so a
		// code with other padding, such as " 1" or a single space, falls through to
		// UNKNOWN_STATUS. This method never returns null or ProfileStatus.ERROR.
		if (statusCode.equals("  ")) {
			return ProfileStatus.OK;
		} else if (statusCode.equals("01")) {
			return ProfileStatus.FNR_ERROR;
		} else if (statusCode.equals("03")) {
			return ProfileStatus.ADDRESS_ERROR;
		} else if (statusCode.equals("77")) {
			return ProfileStatus.EF_ERROR;
		} else if (statusCode.equals("90")) {
			return ProfileStatus.FILE_ERROR;
		} else if (statusCode.equals("99")) {
			return ProfileStatus.PROGRAM_ERROR;
		} else {
			return ProfileStatus.UNKNOWN_STATUS;
		}
	}

	// GETTERS

	/**
	 * Returns the country code.
	 * 
	 *  
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns the e-mail address.
	 * 
	 *  
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Returns the first line of the address.
	 * 
	 *  
	 */
	public String getFirstAddressLine() {
		return firstAddressLine;
	}

	/**
	 * Returns the member ID.
	 * 
	 *  
	 */
	public BigDecimal getMemberId() {
		return memberId;
	}

	/**
	 * Returns the mobile phone number.
	 * 
	 *  
	 */
	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	/**
	 * Returns the municipality ID (aka [kommunenummer]).
	 * 
	 *  
	 */
	public BigDecimal getMunicipalityId() {
		return municipalityId;
	}

	/**
	 * Returns the full name.
	 * 
	 *  
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the postal address.
	 * 
	 *  
	 */
	public String getPostalAddress() {
		return postalAddress;
	}

	/**
	 * Returns the postal code (aka [postnummer]).
	 * 
	 *  
	 */
	public BigDecimal getPostalCode() {
		return postalCode;
	}

	/**
	 * Returns the private phone number.
	 * 
	 *  
	 */
	public String getPrivatePhoneNumber() {
		return privatePhoneNumber;
	}

	/**
	 * Returns the second line of the address.
	 * 
	 *  
	 */
	public String getSecondAddressLine() {
		return secondAddressLine;
	}

	/**
	 * Returns the status.
	 * 
	 *  
	 */
	public ProfileStatus getStatus() {
		return status;
	}

	/**
	 * Returns the web site address.
	 * 
	 *  
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * Returns the work phone number.
	 * 
	 *  
	 */
	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	/**
	 * After the value constructor this is trimmed, so it is "" when the KID lookup was not run or
	 * its call failed. After the default constructor it is null unless set.
	 */
	public String getKid() {
		return kid;
	}

	// SETTERS

	/**
	 * Sets the country code.
	 * 
	 * @param countryCode -
	 *            the country code.
	 *  
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Sets the e-mail address.
	 * 
	 * @param email -
	 *            the e-mail address.
	 *  
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the first line of the address.
	 * 
	 * @param firstAddressLine -
	 *            the first line of the address.
	 *  
	 */
	public void setFirstAddressLine(String firstAddressLine) {
		this.firstAddressLine = firstAddressLine;
	}

	/**
	 * Sets the member ID.
	 * 
	 * @param memberId -
	 *            ID for the member.
	 *  
	 */
	public void setMemberId(BigDecimal memberId) {
		this.memberId = memberId;
	}

	/**
	 * Sets the mobile phone number.
	 * 
	 * @param mobilePhoneNumber -
	 *            the mobile phone number.
	 *  
	 */
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	/**
	 * Sets the municipality ID (aka [kommunenummer]).
	 * 
	 * @param municipalityId -
	 *            [kommunenummer]
	 *  
	 */
	public void setMunicipalityId(BigDecimal municipalityId) {
		this.municipalityId = municipalityId;
	}

	/**
	 * Sets the full name.
	 * 
	 * @param name -
	 *            the full name.
	 *  
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the postal address.
	 * 
	 * @param postalAddress -
	 *            the postal address.
	 *  
	 */
	public void setPostalAddress(String postalAddress) {
		this.postalAddress = postalAddress;
	}

	/**
	 * Sets the postal code (aka [postnummer]).
	 * 
	 * @param postalCode -
	 *            the postal code
	 *  
	 */
	public void setPostalCode(BigDecimal postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * Sets the private phone number.
	 * 
	 * @param privatePhoneNumber -
	 *            the private phone number.
	 *  
	 */
	public void setPrivatePhoneNumber(String privatePhoneNumber) {
		this.privatePhoneNumber = privatePhoneNumber;
	}

	/**
	 * Sets the second line of the address.
	 * 
	 * @param secondAddressLine -
	 *            the second line of the address.
	 *  
	 */
	public void setSecondAddressLine(String secondAddressLine) {
		this.secondAddressLine = secondAddressLine;
	}

	/**
	 * Sets the status.
	 * 
	 * @param status -
	 *            the status.
	 * 
	 */
	public void setStatus(ProfileStatus status) {
		this.status = status;
	}

	/**
	 * Sets the web site address.
	 * 
	 * @param website -
	 *            the web site address.
	 *  
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Sets the work phone number.
	 * 
	 * @param workPhoneNumber -
	 *            the work phone number.
	 *  
	 */
	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

}
