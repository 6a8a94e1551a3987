/*
 * Fetches the signed-in applicant's details from the server and turns them into a LoanFormData.
 * The three product URLs in it carry the applicant's name, email, mobile number and national id as
 * query parameters. A fetch runs requestLoanFormData, then getRefreshedLoanFormData copies the new
 * session id and the fields, then appendUrlParameters extends each URL. sendApplicationEmail is a
 * separate GET that names a form function and an account. Every server call here replaces the
 * ClientSession session id with the one in its response.
 */
package no.fp.prod.mobilbank;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import no.fp.prod.mobilbank.activities.OrderProductActivity;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.json.ApplicantInfoJson;
import no.brivovel.mobilbank.json.ApplicationResponseJson;

public class LoanFormOperations {

	/**
	 * Read on every appendUrlParameters call and appended as noScroll=true or noScroll=false, so
	 * changing it affects only URLs built afterwards.
	 */
	public static boolean noScroll = true;

	/**
	 * Henter LoanFormData fra serveren via getRefreshedLoanFormData().
	 * 
	 * @return LoanFormData
	 * @throws AppErrorException
	 * @throws InvalidSessionException
	 * @throws ServerFaultException
	 * @throws NetworkErrorException 
	 */
	public static LoanFormData getLoanFormData() throws AppErrorException,
			InvalidSessionException, ServerFaultException, NetworkErrorException {
		// Always goes to the server; no result is kept between calls.
		return getRefreshedLoanFormData();
	}
	public static LoanFormData getRefreshedLoanFormData() throws AppErrorException,
			InvalidSessionException, ServerFaultException, NetworkErrorException {
		
		ApplicantInfoJson applicantInfo = null;
			applicantInfo = requestLoanFormData();
		
		LoanFormData loanData = new LoanFormData();

		// The response's session id must be stored before any later request, because request paths
		// embed ClientSession.getSessionId().
		ClientSession.setSessionId(applicantInfo.getSessionId());

		String creditcardURL = applicantInfo.getCreditCardUrl();
		String refinanceURL = applicantInfo.getRefinanceUrl();
		String loanURL = applicantInfo.getLoanUrl();

		// toPlainString avoids exponent notation, so a value such as 4.7E+7 is written as
		// 47000000.
		String tlfnr = applicantInfo.getMobile().toPlainString();
		// Name and email are trimmed once, and the same trimmed values go into all three URLs and
		// the stored fields.
		String epost = applicantInfo.getEmail().trim();
		String navn = applicantInfo.getName().trim();
		String ssn = applicantInfo.getFnr().toPlainString();

		loanURL = appendUrlParameters(loanURL, ssn, navn, epost, tlfnr);
		refinanceURL = appendUrlParameters(refinanceURL, ssn, navn, epost, tlfnr);
		creditcardURL = appendUrlParameters(creditcardURL, ssn, navn, epost, tlfnr);

		loanData.setName(navn);
		loanData.setEmail(epost);
		loanData.setLoanUrl(loanURL);
		loanData.setRefinanceUrl(refinanceURL);
		loanData.setCreditCardUrl(creditcardURL);
		loanData.setFnr(applicantInfo.getFnr());
		loanData.setStatus(applicantInfo.getStatus());
		loanData.setMobile(applicantInfo.getMobile());
		loanData.setHasLoan(applicantInfo.isHasLoan());
		loanData.setHasCreditCard(applicantInfo.isHasCreditCard());

		return loanData;
	}
	
	public static void deleteBufferedLoanFormData() { 
	    return;
	  } 
	
	/**
	 * An empty URL is returned unchanged. Parameters are always joined with "&", so a non-empty
	 * URL must already carry a query part. The name and email are encoded; mobile is appended
	 * raw.
	 */
	private static String appendUrlParameters(String url, String fnr, String navn, String epost, String
	        mobilnummer) {

	    if (url.length() > 0) {

	      if (navn.length() > 0) {
	        url += "&name=";

	        try {
	          // ISO-8859-1 is a charset every Java runtime must support, so the fallback below is
	          // not expected to run; URLEncoder turns spaces into '+'.
	          url += URLEncoder.encode(navn, "ISO-8859-1");
	        }
	        catch (UnsupportedEncodingException e) {
	          url += "%20";
	        }
	      }

	      if (epost.length() > 0) {
	        url += "&email=";

	        try {
	          // "@" is allowed in a query part, so it is kept as it is.
	          url += URLEncoder.encode(epost, "ISO-8859-1").replace("%40", "@");
	        }
	        catch (UnsupportedEncodingException e) {
	          url += epost;
	        }
	      }

	      if (mobilnummer.length() > 0) {
	        url += "&mobilNo=";
	        url += mobilnummer;
	      }
	      
	      // Fødselsnummer med 10 siffer har mistet ledende null
	      switch (fnr.length()) {
	        case 10:
	          url += "&ssn=0";
	          url += fnr;
	          break;
	        case 11:
	          url += "&ssn=";
	          url += fnr;
	          break;  
	      }
	      
	      // These two flags are added to every non-empty URL, after the applicant fields.
	      url += "&hideHF=true";
	      url += "&noScroll=" + noScroll;
	    }

	    return url;
	  }

	private static ApplicantInfoJson requestLoanFormData()
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {
		// GET with an empty body; the path is deviceId/<device id>/sessionId/<session
		// id>/applicant.
		return (ApplicantInfoJson) ServerUtility.getJsonFromServer("GET", "deviceId/"
				+ ClientSession.getDeviceId() + "/sessionId/"
				+ ClientSession.getSessionId() + "/applicant", "",
				ApplicantInfoJson.class);
	}

	/**
	 * The path segment after the session id comes from formType.getFunction(). period
	 * is added as a last segment only when it parses to a number above 0; a non-numeric value
	 * throws NumberFormatException.
	 */
	public static ApplicationResponseJson sendApplicationEmail(BigDecimal accountNumber,
			OrderProductActivity.FormType formType, String period)
			throws ServerFaultException, InvalidSessionException,
			NetworkErrorException, AppErrorException {

		// Example: function "f", account 12345 and period "3" give the path .../f/12345/3, while
		// period null or "0" gives .../f/12345.
		ApplicationResponseJson applicationResponseJson = (ApplicationResponseJson) ServerUtility
				.getJsonFromServer(
						"GET",
						"deviceId/"
								+ ClientSession.getDeviceId() + "/sessionId/"
								+ ClientSession.getSessionId() + "/"
								+ formType.getFunction() + "/"
								+ accountNumber.toString()
								+ (((period == null || (period != null && Integer.valueOf(period) <= 0))) ? ""
										: "/" + period), "",
						ApplicationResponseJson.class);

		// The caller receives the whole response; only its session id is used here.
		ClientSession.setSessionId(applicationResponseJson.getSessionId());

		return applicationResponseJson;
	}
}
