/*
 * Holds a member profile: name, two address lines, postal data, country code, phone numbers,
 * email, website, kid, status and session id. All of it is set once through the sixteen-argument
 * constructor and read back through getters. No method changes a field after construction, and the
 * no-argument constructor leaves every field null.
 */
package no.brivovel.mobilbank.json;

import java.math.BigDecimal;

import no.brivovel.mobilbank.enums.ProfileStatus;

public class ProfileJson extends BaseJson {
    private String name,email,postalAddress,countryCode,firstAddressLine,secondAddressLine,mobilePhoneNumber,privatePhoneNumber,workPhoneNumber,website,kid,sessionId;
    private ProfileStatus status;
    /**
     * Member id, postal code and municipality id are numeric BigDecimal values, so no leading zero
     * is kept: a postal code written 0150 is held as 150, and any fixed-width display has to pad
     * it again.
     */
    private BigDecimal memberId,postalCode,municipalityId;
    
    public ProfileJson() {
        super();
    }
    
    /**
     * The four non-String parameters come first, followed by twelve Strings in an order that
     * differs from the field list. The compiler therefore cannot catch two swapped strings, such
     * as email and website, so callers must follow this order exactly.
     */
    public ProfileJson(ProfileStatus status,BigDecimal memberId,BigDecimal postalCode,BigDecimal municipalityId,String sessionId,String name,String firstAddressLine,String secondAddressLine,String countryCode,String postalAddress,String privatePhoneNumber,String email,String mobilePhoneNumber,String workPhoneNumber,String website,String kid) {
        this.kid = kid;
        this.name = name;
        this.email = email;
        this.status = status;
        this.website = website;
        this.memberId = memberId;
        this.sessionId = sessionId;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.postalAddress = postalAddress;
        this.municipalityId = municipalityId;
        this.workPhoneNumber = workPhoneNumber;
        this.firstAddressLine = firstAddressLine;
        this.secondAddressLine = secondAddressLine;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.privatePhoneNumber = privatePhoneNumber;
    }
    
    public String getCountryCode() {
        return countryCode;
    }
    
    public String getEmail() {
        return email;
    }
    
    public String getFirstAddressLine() {
        return firstAddressLine;
    }
    
    public BigDecimal getMemberId() {
        return memberId;
    }
    
    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }
    
    public BigDecimal getMunicipalityId() {
        return municipalityId;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPostalAddress() {
        return postalAddress;
    }
    
    public BigDecimal getPostalCode() {
        return postalCode;
    }
    
    public String getPrivatePhoneNumber() {
        return privatePhoneNumber;
    }
    
    public String getSecondAddressLine() {
        return secondAddressLine;
    }
    
    public ProfileStatus getStatus() {
        return status;
    }
    
    public String getWebsite() {
        return website;
    }
    
    public String getWorkPhoneNumber() {
        return workPhoneNumber;
    }
    
    public String getKid() {
        return kid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
