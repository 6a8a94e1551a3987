package no.brivovel.mobilbank.server;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Klassen sender SMS til bruker.
 */
public class Sms {

    private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

    /**
     * Sender en SMS til brukeren med den angitte meldingen.
     * 
     * @param fnr
     * @param message
     * @return
     */
    public static boolean send(BigDecimal fnr, String message) {
        String phoneNumber = UserOperations.getMobileNumber(fnr);
        if (phoneNumber == null || phoneNumber.equals("")) {
            logger.log(Level.WARNING, "Fant ikke mobilnummer for kunde med fnr=" + fnr.toString());
            return false;
        }
        String GSMModem = Config.getGsmModem();
        String command = "SMS/SNDSMSMSG TEXT('" + message.replace("'", "''") + "') " +
                "PHONE(" + phoneNumber + ") OPRID(" + GSMModem + ")";
        return runCommand(command);
    }


    /**
     * Funksjon for å kjøre kommandoer på AS/400.
     * 
     * @param command
     * @return
     */
    private static boolean runCommand(String command) {
        AS400 as400 = Config.getAS400();

        CommandCall cmd = new CommandCall(as400);
        try {

            if (cmd.run(command)) {
                return true;
            }

            // Hvis problem med kommandoen blir feilmeldingen logget.
            logger.log(Level.WARNING, "Noe gikk galt ved kjøring av kommando=" + command);
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; ++i) {

                // Hent ut meldingstekst (kort)
                logger.log(Level.WARNING, messageList[i].getText());

                // Hent ut hjelpetekst til melding
                messageList[i].load();
                logger.log(Level.WARNING, messageList[i].getHelp());
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception ved forsøk på kjøring av kommando=" + command, e);
            return false;
        }
        finally {
            as400.disconnectService(AS400.COMMAND);
        }
        return false;
    }
}
