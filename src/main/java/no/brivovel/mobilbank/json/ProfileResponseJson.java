/*
 * Answers a profile request with only the session id and a ProfileStatus. Both are fixed at
 * construction and stay null when the no-argument constructor is used.
 */
package no.brivovel.mobilbank.json;

import no.brivovel.mobilbank.enums.ProfileStatus;

public class ProfileResponseJson extends BaseJson {
    private String sessionId;
    private ProfileStatus status;
    
    public ProfileResponseJson() {
        super();
    }
    
    public ProfileResponseJson(String sessionId,ProfileStatus status) {
        this.sessionId = sessionId;
        this.status = status;
    }
    
    public ProfileStatus getStatus() {
        return status;
    }
    
    public String getSessionId() {
        return sessionId;
    }
}
