/*
 * Loads the user's saved payees and sends payments to the server in two steps, validate then pay.
 * Payees are cached in a static list on first use. For the validate function, pay() posts the
 * payment, copies the server's name, line number and account name back into it, and posts the
 * confirmation at once if validation returned OK. Each response's session id replaces the one in
 * ClientSession before the next request builds its path.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;
import java.util.ArrayList;

import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.enums.PaymentStatus;
import no.brivovel.mobilbank.json.PayeeJson;
import no.brivovel.mobilbank.json.PayeesJson;
import no.brivovel.mobilbank.json.PaymentJson;

public class PaymentOperations {

  /**
   * The accepted values of pay()'s function argument; any other string yields UNKNOWN_STATUS.
   */
  private static final String CONFIRMATION_FUNCTION = "confirm";
  private static final String VALIDATION_FUNCTION = "validate";

  public static ArrayList<Payee> payees;
  /**
   * Set by pay() to a payment whose validation did not return OK, and cleared by
   * deleteBufferedPaymentData.
   */
  public static Payment payment;

  public static ArrayList<Payee> getPayees() {
    // The list is created before the load, so a failed load leaves an empty list cached. Later
    // calls return it without contacting the server until deleteBufferedPaymentData clears it.
    if (payees == null) {
      payees = new ArrayList<Payee>();
      loadPayeesFromServer();
    }
    return payees;
  }
  
  public static void deleteBufferedPaymentData() {
    payees = null;
    payment = null;
  }

  private static void loadPayeesFromServer() {
    try {
      PayeesJson payeesJson = requestPayees();

      ClientSession.setSessionId(payeesJson.getSessionId());

      // Each PayeeJson becomes a Payee with the same name and account number, in response order.
      for (PayeeJson payee : payeesJson.getPayees()) {
        payees.add(new Payee(payee.getName(), payee.getAccountNumber()));
      }

    }
    catch (AppErrorException e) {
      // All four failures are only printed; the caller cannot tell an error from having no payees.
      e.printStackTrace();
    }
    catch (InvalidSessionException e) {
      e.printStackTrace();
    }
    catch (ServerFaultException e) {
      e.printStackTrace();
    }
    catch (NetworkErrorException e) {
      e.printStackTrace();
    }
  }

  private static PayeesJson requestPayees() throws AppErrorException,
  InvalidSessionException, ServerFaultException, NetworkErrorException {
    return (PayeesJson) ServerUtility.getJsonFromServer("GET", "deviceId/"
            + ClientSession.getDeviceId() + "/sessionId/"
            + ClientSession.getSessionId() + "/payees", "", PayeesJson.class);
  }

  public static PaymentStatus pay(Payment payment, String function) throws AppErrorException,
      InvalidSessionException, ServerFaultException, NetworkErrorException {
    
    PaymentStatus paymentStatus;

    // Checks run in this order: a null payment or function gives UNKNOWN_STATUS before the amount
    // is read. Then an amount of 0 or below, such as -5, gives AMOUNT_CANNOT_BE_ZERO.
    if (payment == null || function == null) {
      return PaymentStatus.UNKNOWN_STATUS;
    }
    else if (payment.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
      return PaymentStatus.AMOUNT_CANNOT_BE_ZERO;
    }
    else if (function.equals(VALIDATION_FUNCTION)) {
      // These fields are reset before validation and then replaced by the server's values.
      payment.setName("");
      payment.setLineNumber("0");
      payment.setAccountName("");

      PaymentJson paymentJson = null;
      try
      {
        paymentJson = requestPaymentValidation(payment);
      } catch (Exception e) {
        e.printStackTrace();
        return PaymentStatus.UNKNOWN_STATUS;
      }
      
      ClientSession.setSessionId(paymentJson.getSessionId());

      paymentStatus = paymentJson.getStatus();
      payment.setName(paymentJson.getName());
      payment.setLineNumber(paymentJson.getLineNumber());
      payment.setAccountName(paymentJson.getAccountName());

      // After an OK validation the method returns the confirmation status.
      if (paymentStatus == PaymentStatus.OK) {
        paymentJson = requestPaymentConfirmation(payment);

        ClientSession.setSessionId(paymentJson.getSessionId());
        paymentStatus = paymentJson.getStatus();
      }
      else { // Feilsituasjon: betalingen bufres
        PaymentOperations.payment = payment;
      }
    }
    else if (function.equals(CONFIRMATION_FUNCTION)) {
      PaymentJson paymentJson = null;
      try
      {
        // Confirming alone sends the payment as given, without resetting or reading back the name
        // fields.
        paymentJson = requestPaymentConfirmation(payment);
      } catch (Exception e)
      {
        e.printStackTrace();
        return PaymentStatus.UNKNOWN_STATUS;
      }

      ClientSession.setSessionId(paymentJson.getSessionId());
      paymentStatus = paymentJson.getStatus();
    }
    else {
      paymentStatus = PaymentStatus.UNKNOWN_STATUS;
    }

    return paymentStatus;
  }

  private static PaymentJson requestPaymentValidation(Payment payment) 
      throws AppErrorException, InvalidSessionException,
      ServerFaultException, NetworkErrorException {

    return sendPaymentRequest(
        payment,
        "POST",
        "deviceId/" + ClientSession.getDeviceId() + "/sessionId/"
            + ClientSession.getSessionId() + "/validate"
        );
  }

  public static PaymentJson requestPaymentConfirmation(Payment payment) 
      throws AppErrorException, InvalidSessionException, ServerFaultException, 
      NetworkErrorException {

    return sendPaymentRequest(
        payment,
        "POST",
        "deviceId/" + ClientSession.getDeviceId() + "/sessionId/"
            + ClientSession.getSessionId() + "/pay"
        );
  }

  /**
   * Message, payee name and name are URL-encoded only when AppConfig.getEncoding() is non-empty;
   * account name and the other fields are sent unchanged.
   */
  private static PaymentJson sendPaymentRequest(Payment payment, String method, String path) 
      throws AppErrorException, InvalidSessionException,
      ServerFaultException, NetworkErrorException {

    String encodedPaymentMessage, encodedPayeeName, encodedName;

    if (AppConfig.getEncoding().length() > 0) {
      encodedPaymentMessage = Utility.urlEncodeString(payment.getPaymentMessage());
      encodedPayeeName = Utility.urlEncodeString(payment.getPayeeName());
      encodedName = Utility.urlEncodeString(payment.getName());
    }
    else {
      encodedPaymentMessage = payment.getPaymentMessage();
      encodedPayeeName = payment.getPayeeName();
      encodedName = payment.getName();
    }

    // The body carries UNKNOWN_STATUS and an empty session id because the session id already
    // travels in the path.
    String paymentJsonString = new PaymentJson(
        PaymentStatus.UNKNOWN_STATUS,
        payment.getReceipt(),
        payment.getPayeeAccount(),
        payment.getPayerAccount(),
        payment.getAmount(),
        "",
        encodedPaymentMessage,
        payment.getCustomerId(),
        encodedPayeeName, 
        payment.getDate(),
        encodedName,
        payment.getAccountName(),
        payment.getLineNumber()
        ).jsonToString();

    return (PaymentJson) ServerUtility.getJsonFromServer(method, path, paymentJsonString, PaymentJson.class);
  }
}
