/*
 * Pairs a session id with a list of due payments. getPaymentList returns the very list passed to
 * the constructor, not a copy, so later changes the caller makes to that list show through here.
 */
package no.brivovel.mobilbank.json;

import java.util.List;

public class PaymentsDueJson extends BaseJson {
    private String sessionId;
    private List<PaymentDueJson> paymentList;
    
    public PaymentsDueJson() {
        super();
    }
    
    public PaymentsDueJson(String sessionId, List<PaymentDueJson> paymentList) {
        this.sessionId = sessionId;
        this.paymentList = paymentList;
    }
    
    public List<PaymentDueJson> getPaymentList() {
        return paymentList;
    }
    
    public String getSessionId() {
        return sessionId;
    }
}
