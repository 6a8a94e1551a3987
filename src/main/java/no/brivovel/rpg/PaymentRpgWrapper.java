package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.server.Config;

/**
 * Class used for calling RPG program in the backend server.
 * The program is used for processing payments.
 *
 */
public class PaymentRpgWrapper extends BaseRpgWrapper
{
  private static final String RPG_PROGRAM = "MNS270RM";
  private static final String RPG_PROGRAM_TYPE = "PGM";

  private static final String SUCCESS_STATUS      = "  ";

  private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");


  /**
   * Returns null for an invalid userName, an exception from run(), or a failed run. Otherwise it
   * returns a Payment whose status is mapped from the returned pmsta, even when the program
   * rejected the payment.
   */
  public static Payment processPayment(String userName, String operationMode, BigDecimal customerNumber,
                                       BigDecimal senderAccount, BigDecimal receiverAccount, String receiverName,
                                       BigDecimal sum, String transferDate, String customerId, String paymentMessage,
                                       boolean receipt, String receiptType, String lineNumberStr, String line1)
  {
    if (userName == null || userName.equals("") || userName.length() > 10)
    {
      logger.log(Level.SEVERE, "pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon PaymentRpgCall.pay().");
      return null;
    }

    final String BLANK_LINE = "  ";   // Two blanks are used for empty fields.

    // A non-numeric lineNumberStr throws NumberFormatException, and a null one throws
    // NullPointerException. Neither is caught here, so both reach the caller.
    BigDecimal sentLineNumber = new BigDecimal(lineNumberStr);
    // receipt becomes the one-character flag "J" or "N". The same value is passed to Payment
    // as its receipt flag.
    String pmpmt = (receipt ? "J" : "N");
    String pmmal = (paymentMessage == null ? "" : paymentMessage.trim());
    String pmmm1 = null;
    String pmmm2 = null;
    String pmmm3 = null;

    // The payment message is split into lines of 40 characters, depending on the configured message length:
    int maxMessageLength = Config.getPaymentMessageLength();
    int messageLength = pmmal.length();
    if (messageLength > 0)
    {
      if (maxMessageLength > 80)   // Message over three lines
      {
        if (messageLength > 80)
        {
          pmmm1 = pmmal.substring(0, 40);
          pmmm2 = pmmal.substring(40, 80);
          pmmm3 = (messageLength <= maxMessageLength ? pmmal.substring(80, messageLength) : pmmal.substring(80, maxMessageLength));
          // Parameter 9 is sent from pmmal, not pmmm2, so pmmal must carry the second line.
          pmmal = pmmm2;
        }
        else
        {
          if (messageLength > 40)
          {
            pmmm1 = pmmal.substring(0, 40);
            // For 41 to 80 characters, the remainder goes in pmmal as the second line. The third
            // line is empty.
            pmmal = pmmal.substring(40, messageLength);
            pmmm2 = "";
            pmmm3 = "";
          }
          else
          {
            pmmm1 = pmmal;
            pmmal = "";
            pmmm2 = "";
            pmmm3 = "";
          }
        }
      }
      else
      {
        if (maxMessageLength > 40)   // First line from line1, message over the other two lines
        {
          // line1 supplies the first line and the message starts on the second.
          pmmm1 = (line1 == null ? "" : line1.trim());
          if (messageLength > 40)
          {
            pmmm2 = pmmal.substring(0, 40);
            pmmm3 = (messageLength <= maxMessageLength ? pmmal.substring(40, messageLength) : pmmal.substring(40, maxMessageLength));
            pmmal = pmmm2;
          }
          else
          {
            // pmmal is left untouched, so a message of 40 characters or fewer is sent whole as the
            // second line.
            pmmm2 = "";
            pmmm3 = "";
          }
        }
        else   // Just one line
        {
          // With max 40 or less, the message becomes the first line, cut to the configured maximum.
          pmmm1 = (messageLength <= maxMessageLength ? pmmal : pmmal.substring(0, maxMessageLength));
          pmmal = "";
          pmmm2 = "";
          pmmm3 = "";
        }
      }
    }
    else
    {
      // An empty message sends two blanks in every line, the same filler used for the status.
      pmmm1 = BLANK_LINE;
      pmmal = BLANK_LINE;
      pmmm2 = BLANK_LINE;
      pmmm3 = BLANK_LINE;
    }

    // The status starts as two blanks, the success value.
    String pmsta = BLANK_LINE;

    // Initialising parameters:
    ProgramParameter parameters[] = new ProgramParameter[15];
    parameters[0] = new ProgramParameter(txt1.toBytes(operationMode),   txt1.getByteLength());
    parameters[1] = new ProgramParameter(dec11.toBytes(customerNumber), dec11.getByteLength());
    parameters[2] = new ProgramParameter(dec5.toBytes(senderAccount),   dec5.getByteLength());
    parameters[3] = new ProgramParameter(dec11.toBytes(receiverAccount),dec11.getByteLength());
    parameters[4] = new ProgramParameter(txt30.toBytes(receiverName),   txt30.getByteLength());
    parameters[5] = new ProgramParameter(dec13_2.toBytes(sum),          dec13_2.getByteLength());
    parameters[6] = new ProgramParameter(txt10.toBytes(transferDate),   txt10.getByteLength());
    parameters[7] = new ProgramParameter(txt27.toBytes(customerId),     txt27.getByteLength());
    // Payment message lines of 40 characters each:
    parameters[8] = new ProgramParameter(txt40.toBytes(pmmm1),          txt40.getByteLength());
    parameters[9] = new ProgramParameter(txt40.toBytes(pmmal),          txt40.getByteLength());
    parameters[10]= new ProgramParameter(txt40.toBytes(pmmm3),          txt40.getByteLength());
    parameters[11]= new ProgramParameter(txt1.toBytes(pmpmt),           txt1.getByteLength());
    parameters[12]= new ProgramParameter(txt1.toBytes(receiptType),     txt1.getByteLength());
    parameters[13]= new ProgramParameter(dec4.toBytes(sentLineNumber),  dec4.getByteLength());
    parameters[14]= new ProgramParameter(txt2.toBytes(pmsta),           txt2.getByteLength());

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
    try
    {
      result = pgm.run();
    }
    catch (Exception exception)
    {
      logger.log(Level.SEVERE, exception.getMessage());
      logger.log(Level.SEVERE, "Exception i OverfoeringRpgKall()", exception);
      return null;
    }

    // Failed. Use the PC Support API to get the list of messages.
    if (result != true)
    {
      // Print out the messages.
      AS400Message[] messageList = pgm.getMessageList();
      logger.log(Level.SEVERE, "pgm.run() feilet for overføring. Detaler:");
      for (int i = 0; i < messageList.length; ++i)
      {
        // Show each message.
        AS400Message message = messageList[i];
        logger.log(Level.SEVERE, message.toString());
      }
      return null;
    }

    // Extract return data from the program:
    byte[] data = parameters[13].getOutputData();
    BigDecimal returnedLineNumber = (BigDecimal)dec4.toObject(data);

    data = parameters[14].getOutputData();
    pmsta = (String)txt2.toObject(data);

    // toPlainString avoids exponent form, so a returned 12 becomes "12".
    String lineNumber = returnedLineNumber.toPlainString();

    // Extract error- and status messages (if any) from the RPG program:
    AS400Message[] messageList = pgm.getMessageList();
    if (messageList.length > 0) logger.log(Level.FINEST, "AS400Message list:");
    for (int i = 0; i < messageList.length; i++)
    {
      AS400Message message = messageList[i];
      logger.log(Level.FINEST, message.toString());
    }

    logger.log(Level.FINEST, "Statuskode etter kall av MNS270RM er '" + pmsta + "'.");
    // A non-success status is only logged. A Payment is still built and carries the mapped status.
    if (! pmsta.equals(SUCCESS_STATUS))
    {
      logger.log(Level.FINER, "Betalingen ble ikke registrert fordi pmsta='" + pmsta + "'. ");
    }
    else
    {
      // operationMode must not be null here. On success, modes other than "1" and "2" log nothing.
      if (operationMode.equals("1"))
      {
        logger.log(Level.FINER, "Betalingen ble godkjent: pmsta='" + pmsta + "'. "
                    + sum.toString() + " kr fra " + senderAccount.toString() + " til " + receiverAccount.toString() +
                    " (" + receiverName.trim() + ") blir nå kontrollert...");
      }
      else if (operationMode.equals("2"))
      {
        logger.log(Level.FINER, "Betalingen ble registrert: pmsta='" + pmsta + "'. "
                    + sum.toString() + " kr blir betalt fra " + senderAccount.toString() + " til " + receiverAccount.toString() +
                    " (" + receiverName.trim() + ")");
      }
    }

    // For an empty message this is six blanks, which Payment trims to "". If line1 was used, its
    // text leads the message.
    String fullMessage = pmmm1 + pmmal + pmmm3;

    // Retreive sender name (if possible):
    Object[] owners = PaymentsDueRpgWrapper.getOwnerDetails(customerNumber, senderAccount);
    // The sender name and account name stay two blanks, which Payment trims to "", unless element
    // 3 of the lookup is non-null.
    String senderName = BLANK_LINE;

    String senderAccountName = BLANK_LINE;
    if (owners[3] != null)
    {
      senderName = (String)owners[1];
      senderAccountName = (String)owners[2];
    }

    try
    {
      // Passes an empty session id, and receipt as the receipt flag. A null pmsta makes the
      // constructor throw, and the catch below turns that into null.
      return new Payment(receipt, receiverAccount, senderAccount, sum, "", fullMessage,
                         customerId, receiverName, transferDate, senderName,
                         senderAccountName, lineNumber, pmsta);
    }
    catch (Exception exception)
    {
      logger.log(Level.SEVERE, exception.getMessage());
      logger.log(Level.SEVERE,
              "Exception i OverfoeringRpgKall(): Kunne ikke opprette RpgOverfoeringResultat (sikkert pga ukjent statuskode).",
              exception);
      return null;
    }
  }
}
