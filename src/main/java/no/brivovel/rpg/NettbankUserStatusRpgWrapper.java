package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NettbankUserStatusRpgWrapper extends BaseRpgWrapper
{
  private static final String RPG_PROGRAM = "MOB105RA";
  private static final String RPG_PROGRAM_TYPE = "PGM";

  private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");


  /**
   * @param fnr User's SSN
   * @return true if a SSN has a corresponding entry in the
   * database table NBUSER. False otherwise.
   */
  public static boolean checkNBUser (BigDecimal fnr)
  {
    // The status parameter is seeded with 1. Only a 0 returned by the program counts as "found".
    int status = checkNBUser(fnr, new BigDecimal(1));

    logger.log(Level.INFO, "sjekker NBUSER for fnr: " + fnr.toString() + " status: " + status);
    // Every failure in the overload, including exceptions and a failed run, returns 1. A broken
    // call therefore reads as "no NBUSER entry" rather than throwing.
    return (status == 0);
  }


  /**
   * This is a wrapper around the RPG program
   * MOB105RA, which checks the table NBUSER
   * for the given SSN.
   *
   * @param fnr Customer's SSN number
   * @param dummy Initial value of the status parameter; the program returns the status in it
   * @return 0 if the given SSN exists in the database table NBUSER
   *         1 if the SSN do NOT exist or the call failed
   */
  private static int checkNBUser(BigDecimal fnr, BigDecimal dummy)
  {

    // Parameters are positional and must match the program's parameter list: SSN first, status
    // second.
    ProgramParameter[] tab = new ProgramParameter[2];

    // Converting 'fnr' to a char-string with 11 digits:
    String fnrString = String.format("%011d", fnr.toBigInteger());
    fnrString = fnrString.trim();
    byte[] fnrBuffer = txt11.toBytes(fnrString);
    ProgramParameter fnrParam = new ProgramParameter(fnrBuffer, txt11.getByteLength());
    tab[0] = fnrParam;

    // Converting 'dummy' to a decimal with 1 digit:
    byte[] dummyBuffer = dec1.toBytes(dummy);
    ProgramParameter dummyParam
            = new ProgramParameter(dummyBuffer, dec1.getByteLength());
    tab[1] = dummyParam;

    // Instantiate the program call object:
    ProgramCall pgm = new ProgramCall(
            sys,
            QSYSObjectPathName.toPath(
                    RPG_LIBRARY,
                    RPG_PROGRAM,
                    RPG_PROGRAM_TYPE),
            tab);

    // Run the program:
    boolean result = false;
    try
    {
      result = pgm.run();
    }
    catch (Exception exception)
    {
      logger.log(Level.SEVERE, exception.getMessage());
      logger.log(Level.SEVERE, "Exception i OverfoeringRpgKall()", exception);
      // Exceptions from run() are logged and reported as status 1, the same value as "not found".
      return 1;
    }

    // Failed. Use the PC Support API to get the list of messages.
    if (result != true)
    {
      // run() returned false, so the status parameter is never read. Only the message list is
      // logged.
      AS400Message[] messageList = pgm.getMessageList();
      logger.log(Level.SEVERE, "pgm.run() feilet for overføring. Detaler:");
      for (int i = 0; i < messageList.length; ++i)
      {
        AS400Message message = messageList[i];
        logger.log(Level.SEVERE, message.toString());
      }
      return 1;
    }

    // Extract thumbs-up or -down from the RPG program:
    byte[] statusBuffer = tab[1].getOutputData();
    BigDecimal status = (BigDecimal) dec1.toObject(statusBuffer);
    // Any nonzero status collapses to 1.
    if (status.intValue() == 0)
      return 0;
    else
      return 1;

  }


}
