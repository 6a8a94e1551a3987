/*
 * Answers a transfer with only the session id and a TransferStatus. Both are set by the
 * two-argument constructor and remain null when the no-argument constructor is used.
 */
package no.brivovel.mobilbank.json;

import no.brivovel.mobilbank.enums.TransferStatus;

public class TransferResponseJson extends BaseJson {
    private String sessionId;
    private TransferStatus status;
    
    public TransferResponseJson() {
        super();
    }
    
    public TransferResponseJson(String sessionId,TransferStatus status) {
        this.sessionId = sessionId;
        this.status = status;
    }
    
    public TransferStatus getStatus() {
        return status;
    }
    
    public String getSessionId() {
        return sessionId;
    }
}
