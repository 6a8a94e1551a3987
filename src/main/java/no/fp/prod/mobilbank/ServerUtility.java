/*
 * Sends HTTPS requests to a base URL from AppConfig and turns the outcome into a string, a JSON
 * object or one of the app's exceptions. callServer builds the connection, writes any body,
 * connects, stores a TestSecuredConnection in Utility's shared static slot and reads it back to
 * check it, then maps the status code. The two public methods wrap callServer. They turn URL
 * failures and I/O failures, timeouts included, into AppErrorException or NetworkErrorException,
 * and getJsonFromServer then deserializes the body.
 */
package no.fp.prod.mobilbank;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import no.fp.prod.mobilbank.activities.BrivovelBaseActivity;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.json.BaseJson;

public class ServerUtility
{
    private static final String ENCODING = "UTF8";
    private static final String CONTENT_TYPE = "application/json; charset=utf8";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String METHOD_GET = "GET";
    private static final int OK = 200;
	
    /**
     * Both values are read once, when the class loads. The timeout is passed in milliseconds to
     * both the connect and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = AppConfig.getConnectionTimeout();
    private static final String MOBILBANK_SERVER_BASE_URL = AppConfig.getMobilbankServerBaseUrl();

    // Forespør ressurs fra tjeneren som er tilgjengelig fra angitt URL.
    // Rå JSON-data returneres og må eventuelt deserialiseres manuelt videre derfra.
    private static String callServer(String method, String uri, String requestBody) throws MalformedURLException, IOException, AppErrorException, InvalidSessionException, ServerFaultException
    {
        URL url;
        try
        {
            // The base URL and the uri are joined by plain concatenation, so the caller supplies
            // the separator. A base ending in "/api/" with uri "accounts" gives
            // ".../api/accounts".
            url = new URL(MOBILBANK_SERVER_BASE_URL + uri);
        }
        catch (MalformedURLException e)
        {
            throw new MalformedURLException("Feil i baseurl eller uri");
        }

        // The cast needs an https base URL. Another scheme yields a different connection class and
        // a ClassCastException here.
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE);
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(CONNECTION_TIMEOUT);

        // A null or empty body means nothing is written. A non-empty body with GET is refused
        // before any output is opened.
        if (requestBody != null && !requestBody.equals(""))
        {
            if (method.equals(METHOD_GET))
                throw new AppErrorException("Feil bruk av HTTP GET metode. Kan ikke bruke request body i GET");

            // Output must be enabled before getOutputStream is called, or the connection refuses
            // to give a stream.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();

            try
            {
                os = conn.getOutputStream();
                // The body is encoded as UTF-8, matching the charset sent in the Content-Type
                // header.
                os.write(requestBody.getBytes(ENCODING));
            }
            finally
            {
                if (os != null)
                {
                    // A failure on close is ignored, so the request still goes on to connect.
                    try { os.close(); } catch (IOException e) {}
                }
            }
        }

        conn.connect();

        // The test result sits in shared static state on Utility, and the checks below read it
        // back from there rather than from a local variable.
        Utility.setConnectionTest(new TestSecuredConnection(conn));
        
        if(Utility.getConnectionTest().getException() != null){
        	// Any exception from the test stops the call; an unverified peer gets its own message.
        	if(Utility.getConnectionTest().getException() instanceof SSLPeerUnverifiedException){
        		throw new AppErrorException("Uverifisert serverport. Vennligst ta kontakt med kundesenteret");
        	}
        	else{
        		throw new AppErrorException(BrivovelBaseActivity.getContext().getString(R.string.app_error));
        	}
        }
        else if(!Utility.getConnectionTest().isValid()){
    		conn.disconnect();
    		throw new AppErrorException("SSL-sertifikatet er ugyldig. Vennligst ta kontakt med kundesenteret");
    	}
        
        // An answer other than OK is not read, so its connection is closed here, not left open
        if (conn.getResponseCode() != OK)
            conn.disconnect();
        // 200 returns the body. 500 and 404 both give ServerFaultException and 403 gives
        // InvalidSessionException. Any other code gives AppErrorException with the code appended,
        // e.g. 401 ends in "(Oppgi denne koden: 401)".
        switch (conn.getResponseCode())
        {
        	case OK:
	            BufferedReader is = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            StringBuffer result = new StringBuffer("");
	            String line;
	
	            // readLine drops line breaks, so a multi-line body comes back as one joined line.
	            while ((line = is.readLine()) != null)
	                result.append(line);
	
	            is.close();
	
	            return result.toString();
	        case 500:
	        	throw new ServerFaultException();
	        case 403:
	        	throw new InvalidSessionException();
	        case 404:
	        	throw new ServerFaultException();
	        	default:
	        		throw new AppErrorException(BrivovelBaseActivity.getContext().getString(R.string.app_error) + "(Oppgi denne koden: " + conn.getResponseCode() + ")");
        }
    }

    // Generisk metode for å gjøre HTTP-kall mot tjeneren, og som returnerer et json-objekt av angitt klasse
    public static <T> Object getJsonFromServer(String method, String uri, String requestBody, Class<? extends BaseJson> jsonClass) throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException
    {
        String responseBodyAsString;
        try
        {
            responseBodyAsString = callServer(method, uri, requestBody);
        }
        catch (MalformedURLException e)
        {
            throw new AppErrorException("Ugyldig URL");
        }
        catch (IOException e)
        {
        	throw new NetworkErrorException();
        }

        // With no target class the call is still made and its status is checked, but null is
        // returned.
        if (jsonClass == null)
            return null;

        try
        {
            return BaseJson.stringToJsonObject(responseBodyAsString, jsonClass);
        }
        catch (UnrecognizedPropertyException e)
        {
            System.out.println(e.getPropertyName());
            e.printStackTrace();
            throw new AppErrorException("Ukjent objektegenskap");
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
            throw new AppErrorException("JsonParseException");
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
            throw new AppErrorException("JsonMappingException");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new AppErrorException("Ukjent feil");
        }
    }

    // Variant av callServer-metoden som ikke forventer respons
    public static void callServerWithoutJsonResponse(String method, String uri, String requestBody) throws AppErrorException, InvalidSessionException, ServerFaultException, NetworkErrorException
    {
        try
        {
            // The response body is discarded. Any non-200 status still throws from callServer.
            callServer(method, uri, requestBody);
        }
        catch (MalformedURLException e)
        {
            throw new AppErrorException("MalformedURLException");
        }
        catch (IOException e)
        {
        	throw new NetworkErrorException();
        }
    }
}
