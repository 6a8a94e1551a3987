/*
 * Calls the RPG program MNS205RM through one ProgramCall and turns its parallel output arrays into
 * a list of Payee objects. getPayees first checks the user name, then builds ten parameters from
 * blank or zero-filled arrays sized by Config. It runs the program on the sys connection inherited
 * from BaseRpgWrapper and reads the arrays back by parameter index, where row i of the name array
 * and row i of the account-number array form one payee. Any failure gives null, so callers must
 * tell null (error) apart from an empty list (no payees).
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.server.Config;

/**
 * Class used for calling RPG program in the backend server.
 * The program is used for retrieving the user's payees.
 *
 */
public class PayeesRpgWrapper extends BaseRpgWrapper
{
  private static final String RPG_PROGRAM = "MNS205RM";
  private static final String RPG_PROGRAM_TYPE = "PGM";

  private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");


  /**
   * Returns all payees registered by the user.
   *
   * @param pmuid customerNumber Customer number
   * @param pmusr userName
   * @return List of constructed Payee objects (or null if an error occured.)
   */
  public static List<Payee> getPayees(BigDecimal pmuid, String pmusr)
  {
    // The user name goes into a ten-character text parameter, so a null, empty or eleven-character
    // name is rejected with null before any program call.
    if (pmusr == null || pmusr.equals("") || pmusr.length() > 10)
    {
      logger.log(Level.SEVERE, "Feil i getPayees() -> userName er : '" + pmusr + "'");
      return null;
    }

    BigDecimal zero = new BigDecimal(0);
    String pmtps = "0";
    // Every input array gets this configured length, and the result loop walks the same number of
    // rows in each returned array.
    int arrayLength = Config.getNumberOfPayees();
    String[] pmmnv = new String[arrayLength];
    // Each slot starts as blank text or zero, so the program receives a defined value in every row
    // instead of null.
    Arrays.fill(pmmnv, "");
    String[] pmap1 = new String[arrayLength];
    Arrays.fill(pmap1, "");
    String[] pmap2 = new String[arrayLength];
    Arrays.fill(pmap2, "");
    BigDecimal[] pmmkt = new BigDecimal[arrayLength];
    Arrays.fill(pmmkt, zero);
    String[] pmmtt = new String[arrayLength];
    Arrays.fill(pmmtt, "");
    BigDecimal[] pmmkn = new BigDecimal[arrayLength];
    Arrays.fill(pmmkn, zero);
    String pmsta = "";

    // Initialising parameters:
    ProgramParameter parameters[] = new ProgramParameter[10];
    // The parameter order must match the program's parameter list: customer number, user name, a
    // one-character flag, six arrays, then the two-character status. The same indexes are read
    // back after the run.
    parameters[0] = new ProgramParameter(dec11.toBytes(pmuid),  dec11.getByteLength());
    parameters[1] = new ProgramParameter(txt10.toBytes(pmusr),  txt10.getByteLength());
    parameters[2] = new ProgramParameter(txt1.toBytes(pmtps),   txt1.getByteLength());
    parameters[3] = new ProgramParameter(array999Txt30.toBytes(pmmnv),  array999Txt30.getByteLength());
    parameters[4] = new ProgramParameter(array999Txt30.toBytes(pmap1),  array999Txt30.getByteLength());
    parameters[5] = new ProgramParameter(array999Txt30.toBytes(pmap2),  array999Txt30.getByteLength());
    parameters[6] = new ProgramParameter(array999Dec5.toBytes(pmmkt),   array999Dec5.getByteLength());
    parameters[7] = new ProgramParameter(array999Txt26.toBytes(pmmtt),  array999Txt26.getByteLength());
    parameters[8] = new ProgramParameter(array999Dec11.toBytes(pmmkn),  array999Dec11.getByteLength());
    parameters[9] = new ProgramParameter(txt2.toBytes(pmsta), txt2.getByteLength());

    // Instantiate the program call object:
    ProgramCall pgm = new ProgramCall(
            sys,
            QSYSObjectPathName.toPath(
                    RPG_LIBRARY,
                    RPG_PROGRAM,
                    RPG_PROGRAM_TYPE),
            parameters);

    // Run the program:
    boolean result = false;
    // Exceptions from run are logged and turned into a null result instead of reaching the caller.
    try
    {
      result = pgm.run();
    }
    catch (Exception exception)
    {
      logger.log(Level.SEVERE, exception.getMessage());
      logger.log(Level.SEVERE, "Exception i getAccounts()", exception);
      return null;
    }

    // Failed. Use the PC Support API to get the list of messages.
    if (result != true)
    {
      // Print out the messages.
      AS400Message[] messageList = pgm.getMessageList();
      logger.log(Level.SEVERE, "pgm.run() feilet i getAccounts(). Detaler: ");
      for (int i = 0; i < messageList.length; ++i)
      {
        // Show each message.
        AS400Message message = messageList[i];
        logger.log(Level.SEVERE, message.toString());
      }
      // run returned false, so no output is read; the messages are logged and null is returned.
      return null;
    }

    // Extract return data from the program:
    byte[] data = parameters[3].getOutputData();
    // Each array converter returns Object[], so elements are cast one by one in the loop below,
    // which uses the names from parameter 3 and the account numbers from parameter 8.
    Object[] pmmnvTemp = (Object[]) array999Txt30.toObject(data);
    data = parameters[4].getOutputData();
    Object[] pmap1Temp = (Object[]) array999Txt30.toObject(data);
    data = parameters[5].getOutputData();
    Object[] pmap2Temp = (Object[]) array999Txt30.toObject(data);
    data = parameters[6].getOutputData();
    Object[] pmmktTemp = (Object[]) array999Dec5.toObject(data);
    data = parameters[7].getOutputData();
    Object[] pmmttTemp = (Object[]) array999Txt26.toObject(data);
    data = parameters[8].getOutputData();
    Object[] pmmknTemp = (Object[]) array999Dec11.toObject(data);
    data = parameters[9].getOutputData();
    // The status code is only logged here; it does not change the returned list.
    pmsta = (String) txt2.toObject(data);

    logger.log(Level.FINEST, "Hentet opp mottakere fra mottakerregister. Statuskode er '" + pmsta + "'");

    // Extract error- and status messages (if any) from the RPG program:
    AS400Message[] messageList = pgm.getMessageList();
    // After a successful run the program's messages are still logged, at FINEST, so they show only
    // with detailed logging enabled.
    if (messageList.length > 0) logger.log(Level.FINEST, "AS400Message list:");
    for (int i = 0; i < messageList.length; i++)
    {
      AS400Message message = messageList[i];
      logger.log(Level.FINEST, message.toString());
    }

    // Construct Payee objects:
    List<Payee> returnList = new ArrayList<Payee>();
    for (int i = 0; i < arrayLength; i++)
    {
      String payeeName = (String) pmmnvTemp[i];
      BigDecimal payeeNumber = (BigDecimal) pmmknTemp[i];
      // A row counts only if its name is non-blank and its account number is above zero; for
      // example a row of "" and 0 is skipped, while "Rent      " with 12345678903 becomes a Payee
      // named "Rent" with that account number.
      if (payeeName != null && payeeNumber != null && !payeeName.trim().equals("")
          && payeeNumber.compareTo(zero) > 0)
      {
        Payee payee = new Payee(payeeName.trim(), payeeNumber);
        returnList.add(payee);
      }
    }

    // An empty list means the call succeeded but no row qualified.
    return returnList;
  }

}
