/*
 * Calls programs on an IBM i system through the Toolbox ProgramCall to read a customer's due
 * payments: getPaymentsDue fetches the whole list, getPayment, getFopd and getTransfer each fetch
 * one item, and those three call getOwnerDetails to add two text fields for an account. Every call
 * follows one path: fill a fixed-order ProgramParameter array with encoded inputs and blank or
 * zero output slots, run the program in RPG_LIBRARY over the inherited sys connection, then decode
 * each slot's output bytes with the same converter that encoded it. An exception from run is
 * logged and yields null. A false result from run is logged with the system messages and yields
 * null everywhere except getOwnerDetails. The two-character status returned by the detail programs
 * is logged and passed on, never used to stop early.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.server.Config;

/**
 * Holds only static methods; sys, RPG_LIBRARY and the dec, zdec, txt and array converters used
 * throughout are inherited from BaseRpgWrapper, and their byte layouts must match what each called
 * program declares.
 */
public class PaymentsDueRpgWrapper extends BaseRpgWrapper {

    /**
     * Object type given to QSYSObjectPathName.toPath, together with RPG_LIBRARY and a program
     * name, to build the path that ProgramCall runs.
     */
    private static final String RPG_PROGRAM_TYPE = "PGM";
    /**
     * Shared by all methods: SEVERE for exceptions, failed runs and a non-OK owner status, FINER
     * for the summary of a fetched item, FINEST for status codes and the message list of a
     * successful run.
     */
    private static Logger logger = Logger.getLogger("no.brivovel.mobilbank.server.logging");

    // Hent betaling og utvalgte felter knyttet til betalingen
    private static final String RPG_FOPD_PROGRAM = "MNS200RM"; // fast oppdrag
                                                                    // detaljer
    private static final String RPG_ILTP_PROGRAM = "MNS290RM"; // gå inn på :
                                                                    // en
                                                                    // forfalt
                                                                    // betaling,
                                                                    // hent
    // detaljert betalingsinfo
    private static final String RPG_NAME_PROGRAM = "MNS180RM";
    private static final String RPG_OVFG_PROGRAM = "MNS301RM"; // overføring
                                                                    // detaljer
    private static final String RPG_PROGRAM = "MNS246RM"; // hent liste med
                                                                    // forfalte
                                                                    // oppdrag
    private static final String STATUS_OK = "  ";


    public static List<PaymentDue> getPaymentsDue(BigDecimal fnr, String userId) {
        if (userId == null || userId.equals("") || userId.length() > 10) {
            logger.log(Level.SEVERE, "feil i getForfallsregister() -> userId er: '" + userId + "'");
            return null;
        }

        // Zero placeholder encoded as dec5 and dec3 into slots 1, 3 and 4; slots 3 and 4 come back
        // as the two counts that bound the loop below.
        final BigDecimal konto_nr = BigDecimal.ZERO;
        // Pattern for the eight-digit dates read from slot 8 when building B rows.
        final SimpleDateFormat sdf_inn = new SimpleDateFormat("yyyyMMdd");
        final List<PaymentDue> betaling = new ArrayList<>();
        final List<PaymentDue> oppdrag = new ArrayList<>();
        final List<PaymentDue> overfoeringer = new ArrayList<>();

        // 33 slots whose order and sizes must match the called program; each output slot is read
        // back by the same index after the run.
        final ProgramParameter[] parametere = new ProgramParameter[33];

        // Length of every array parameter; the loop below never reads past it, even when the
        // returned counts add up to more.
        final int maxBetalinger = Config.getMaxPaymentCount();
        final String[] merknad = new String[maxBetalinger];
        // Each array is pre-filled with a blank string or zero so every element has a value when
        // encoded.
        Arrays.fill(merknad, " ");
        final BigDecimal[] belop = new BigDecimal[maxBetalinger];
        Arrays.fill(belop, BigDecimal.ZERO);
        final BigDecimal[] beloep_les = new BigDecimal[maxBetalinger];
        Arrays.fill(beloep_les, BigDecimal.ZERO);
        final BigDecimal[] antatt = new BigDecimal[maxBetalinger];
        Arrays.fill(antatt, BigDecimal.ZERO);
        final String[] melkt = new String[maxBetalinger];
        Arrays.fill(melkt, " ");
        final String[] mttaker_les = new String[maxBetalinger];
        Arrays.fill(mttaker_les, " ");
        final String[] ta_med = new String[maxBetalinger];
        Arrays.fill(ta_med, " ");
        final String[] bbelkt = new String[maxBetalinger];
        Arrays.fill(bbelkt, " ");
        final BigDecimal[] bres = new BigDecimal[maxBetalinger];
        Arrays.fill(bres, BigDecimal.ZERO);
        final BigDecimal[] kress = new BigDecimal[maxBetalinger];
        Arrays.fill(kress, BigDecimal.ZERO);
        final String[] lastpost = new String[maxBetalinger];
        Arrays.fill(lastpost, " ");
        final BigDecimal[] kto_ny = new BigDecimal[maxBetalinger];
        Arrays.fill(kto_ny, BigDecimal.ZERO);
        final BigDecimal[] bl_nst = new BigDecimal[maxBetalinger];
        Arrays.fill(bl_nst, BigDecimal.ZERO);
        final String[] bl_ntl = new String[maxBetalinger];
        Arrays.fill(bl_ntl, " ");
        final BigDecimal[] forf_dt = new BigDecimal[maxBetalinger];
        Arrays.fill(forf_dt, BigDecimal.ZERO);
        final BigDecimal[] ktall_ny = new BigDecimal[maxBetalinger];
        Arrays.fill(ktall_ny, BigDecimal.ZERO);
        final BigDecimal[] typetf = new BigDecimal[maxBetalinger];
        Arrays.fill(typetf, BigDecimal.ZERO);
        final String[] vedtfs = new String[maxBetalinger];
        Arrays.fill(vedtfs, " ");
        final String[] mrkgff = new String[maxBetalinger];
        Arrays.fill(mrkgff, " ");
        final BigDecimal[] kidfks = new BigDecimal[maxBetalinger];
        Arrays.fill(kidfks, BigDecimal.ZERO);
        final String[] kidfkb = new String[maxBetalinger];
        Arrays.fill(kidfkb, " ");
        final String[] velkov = new String[maxBetalinger];
        Arrays.fill(velkov, " ");
        final String[] meldom = new String[maxBetalinger];
        Arrays.fill(meldom, " ");
        final String[] vedtmf = new String[maxBetalinger];
        Arrays.fill(vedtmf, " ");
        final String[] oppdst = new String[maxBetalinger];
        Arrays.fill(oppdst, " ");
        final String[] oppd4g = new String[maxBetalinger];
        Arrays.fill(oppd4g, " ");
        final String[] tekst20 = new String[maxBetalinger];
        Arrays.fill(tekst20, " ");
        final String[] kode3 = new String[maxBetalinger];
        Arrays.fill(kode3, " ");

        // fnr is the only real input; every other slot is a blank or zero placeholder that carries
        // output.
        parametere[0] = new ProgramParameter(dec11.toBytes(fnr), dec11.getByteLength());
        parametere[1] = new ProgramParameter(dec5.toBytes(konto_nr), dec5.getByteLength());
        // Two-character slot sent blank and not read back in this method.
        parametere[2] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());
        parametere[3] = new ProgramParameter(dec3.toBytes(konto_nr), dec3.getByteLength());
        parametere[4] = new ProgramParameter(dec3.toBytes(konto_nr), dec3.getByteLength());
        // From here each slot holds one column; the same index i across all columns describes one
        // row after the run.
        parametere[5] = new ProgramParameter(array500Txt30.toBytes(merknad), array500Txt30.getByteLength());
        parametere[6] = new ProgramParameter(array500Dec11.toBytes(belop), array500Dec11.getByteLength());
        parametere[7] = new ProgramParameter(array500Dec13_2.toBytes(beloep_les), array500Dec13_2.getByteLength());
        parametere[8] = new ProgramParameter(array500Dec8.toBytes(antatt), array500Dec8.getByteLength());
        parametere[9] = new ProgramParameter(array500Txt3.toBytes(melkt), array500Txt3.getByteLength());
        parametere[10] = new ProgramParameter(array500Txt30.toBytes(mttaker_les), array500Txt30.getByteLength());
        parametere[11] = new ProgramParameter(array500Txt1.toBytes(ta_med), array500Txt1.getByteLength());
        parametere[12] = new ProgramParameter(array500Txt8.toBytes(bbelkt), array500Txt8.getByteLength());
        parametere[13] = new ProgramParameter(array500Dec8.toBytes(bres), array500Dec8.getByteLength());
        parametere[14] = new ProgramParameter(array500Dec8.toBytes(kress), array500Dec8.getByteLength());
        parametere[15] = new ProgramParameter(array500Txt10.toBytes(lastpost), array500Txt10.getByteLength());
        parametere[16] = new ProgramParameter(array500Dec4.toBytes(kto_ny), array500Dec4.getByteLength());
        parametere[17] = new ProgramParameter(array500Dec11.toBytes(bl_nst), array500Dec11.getByteLength());
        parametere[18] = new ProgramParameter(array500Txt30.toBytes(bl_ntl), array500Txt30.getByteLength());
        parametere[19] = new ProgramParameter(array500Dec11.toBytes(forf_dt), array500Dec11.getByteLength());
        parametere[20] = new ProgramParameter(array500Dec5.toBytes(ktall_ny), array500Dec5.getByteLength());
        parametere[21] = new ProgramParameter(array500Dec5.toBytes(typetf), array500Dec5.getByteLength());
        parametere[22] = new ProgramParameter(array500Txt1.toBytes(vedtfs), array500Txt1.getByteLength());
        parametere[23] = new ProgramParameter(array500Txt1.toBytes(mrkgff), array500Txt1.getByteLength());
        parametere[24] = new ProgramParameter(array500Dec7.toBytes(kidfks), array500Dec7.getByteLength());
        parametere[25] = new ProgramParameter(array500Txt1.toBytes(kidfkb), array500Txt1.getByteLength());
        parametere[26] = new ProgramParameter(array500Txt1.toBytes(velkov), array500Txt1.getByteLength());
        parametere[27] = new ProgramParameter(array500Txt1.toBytes(meldom), array500Txt1.getByteLength());
        parametere[28] = new ProgramParameter(array500Txt1.toBytes(vedtmf), array500Txt1.getByteLength());
        parametere[29] = new ProgramParameter(array500Txt1.toBytes(oppdst), array500Txt1.getByteLength());
        parametere[30] = new ProgramParameter(array500Txt1.toBytes(oppd4g), array500Txt1.getByteLength());
        parametere[31] = new ProgramParameter(array500Txt20.toBytes(tekst20), array500Txt20.getByteLength());
        parametere[32] = new ProgramParameter(array500Txt3.toBytes(kode3), array500Txt3.getByteLength());

        // Path of the list program inside RPG_LIBRARY.
        String rpgObject = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE);

        ProgramCall rpgKall = new ProgramCall(sys, rpgObject, parametere);

        // Kall RPG-programmet
        boolean isSuccessful = true;
        try {
            // Any exception from run is logged, message first and then with its stack trace, and
            // turned into null for the caller.
            isSuccessful = rpgKall.run();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ProgramCall.run() [" + RPG_PROGRAM + "]", e);
            return null;
        }

        // Det oppsto feil ved kjøring av RPG-programmet!!!
        if (!isSuccessful) {
            // On a failed run the system messages are the only detail available, so each is logged
            // at SEVERE before returning null.
            AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
            // Det oppstod en feil ved kjøring av programmet. Skriv ut meldingene til loggen.
            logger.log(Level.SEVERE, RPG_PROGRAM + " feilet. Detaljer:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.SEVERE, as400Melding.toString());
            }
            return null;
        }

        // Counts of payments and of orders; their sum is the number of rows to read.
        final BigDecimal antall_beta = (BigDecimal) dec3.toObject(parametere[3].getOutputData());
        final BigDecimal antall_opdr = (BigDecimal) dec3.toObject(parametere[4].getOutputData());
        // Each output slot is decoded with the converter used to encode it and cast to Object[],
        // with BigDecimal elements for dec columns and String elements for txt columns, as the
        // casts in the loop expect.
        final Object[] merknad_ut = (Object[]) array500Txt30.toObject(parametere[5].getOutputData());
        final Object[] belop_ut = (Object[]) array500Dec11.toObject(parametere[6].getOutputData());
        final Object[] beloep_les_ut = (Object[]) array500Dec13_2.toObject(parametere[7].getOutputData());
        final Object[] antatt_ut = (Object[]) array500Dec8.toObject(parametere[8].getOutputData());
        final Object[] melkt_ut = (Object[]) array500Txt3.toObject(parametere[9].getOutputData());
        final Object[] mttaker_les_ut = (Object[]) array500Txt30.toObject(parametere[10].getOutputData());
        final Object[] ta_med_ut = (Object[]) array500Txt1.toObject(parametere[11].getOutputData());
        final Object[] bbelkt_ut = (Object[]) array500Txt8.toObject(parametere[12].getOutputData());
        final Object[] bres_ut = (Object[]) array500Dec8.toObject(parametere[13].getOutputData());
        final Object[] kress_ut = (Object[]) array500Dec8.toObject(parametere[14].getOutputData());
        final Object[] lastpost_ut = (Object[]) array500Txt10.toObject(parametere[15].getOutputData());
        final Object[] kto_ny_ut = (Object[]) array500Dec4.toObject(parametere[16].getOutputData());
        final Object[] bl_nst_ut = (Object[]) array500Dec11.toObject(parametere[17].getOutputData());
        final Object[] bl_ntl_ut = (Object[]) array500Txt30.toObject(parametere[18].getOutputData());
        final Object[] forf_dt_ut = (Object[]) array500Dec11.toObject(parametere[19].getOutputData());
        final Object[] ktall_ny_ut = (Object[]) array500Dec5.toObject(parametere[20].getOutputData());
        final Object[] typetf_ut = (Object[]) array500Dec5.toObject(parametere[21].getOutputData());
        final Object[] vedtfs_ut = (Object[]) array500Txt1.toObject(parametere[22].getOutputData());
        final Object[] mrkgff_ut = (Object[]) array500Txt1.toObject(parametere[23].getOutputData());
        final Object[] kidfks_ut = (Object[]) array500Dec7.toObject(parametere[24].getOutputData());
        final Object[] kidfkb_ut = (Object[]) array500Txt1.toObject(parametere[25].getOutputData());
        final Object[] velkov_ut = (Object[]) array500Txt1.toObject(parametere[26].getOutputData());
        final Object[] meldom_ut = (Object[]) array500Txt1.toObject(parametere[27].getOutputData());
        final Object[] vedtmf_ut = (Object[]) array500Txt1.toObject(parametere[28].getOutputData());
        final Object[] oppdst_ut = (Object[]) array500Txt1.toObject(parametere[29].getOutputData());
        final Object[] oppd4g_ut = (Object[]) array500Txt1.toObject(parametere[30].getOutputData());
        final Object[] tekst20_ut = (Object[]) array500Txt20.toObject(parametere[31].getOutputData());
        final Object[] kode3_ut = (Object[]) array500Txt3.toObject(parametere[32].getOutputData());

        // Messages can be present even on success; they are logged at FINEST only.
        final AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
        // Programmet kjørte uten feil; skriv eventuelle meldinger til loggen.
        if (as400MeldingsListe.length > 0) {
            logger.log(Level.FINEST, "AS400Message list:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                final AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.FINEST, as400Melding.toString());
            }
        }

        // Begrens antall gjennomløp til antallet betalinger og oppdrag som programmet returnerte.
        final int maxAntallTrans = maxBetalinger > antall_beta.add(antall_opdr).intValue() ? antall_beta.add(antall_opdr).intValue()
                : maxBetalinger;

        // Rows read are the smaller of maxBetalinger and the two counts added: with maxBetalinger
        // 50, counts 3 and 4 give 7 rows, while counts 40 and 20 give 50.
        for (int i = 0; i < maxAntallTrans; i++) {
            // The amount comes from the dec13_2 column and the receiver text from slot 10; these
            // two decide whether the row is kept.
            final BigDecimal beloep = (BigDecimal) beloep_les_ut[i];
            final String mottaker = (String) mttaker_les_ut[i];

            // Empty rows are skipped: a null in either column, or a blank receiver together with
            // an amount whose text is exactly 0.00. The text test matches only a zero with scale
            // 2, so a zero printed as 0 is kept.
            if (mottaker == null || beloep == null || (mottaker.trim().length() == 0 && beloep.toString().equals("0.00"))) {
                continue; // Hopp ut umiddelbart og gå videre til neste iterasjon
            }

            // Local names do not follow the array names: senderAccount is read from ktall_ny,
            // transferNumber from kto_ny, accountName from bl_ntl and frequency from oppdst.
            final String merknad1 = (String) merknad_ut[i];
            final BigDecimal belop1 = (BigDecimal) belop_ut[i];
            final String melkt1 = (String) melkt_ut[i];
            final String tlang = (String) ta_med_ut[i];
            final String batch = (String) bbelkt_ut[i];
            // batchNumber, lineNumber and transferNumber are passed to PaymentDue as text through
            // toString.
            final BigDecimal batchNumber = (BigDecimal) bres_ut[i];
            final BigDecimal lineNumber = (BigDecimal) kress_ut[i];
            final BigDecimal transferNumber = (BigDecimal) kto_ny_ut[i];
            final BigDecimal avslt = (BigDecimal) bl_nst_ut[i];
            final String accountName = (String) bl_ntl_ut[i];
            final BigDecimal fordt = (BigDecimal) forf_dt_ut[i];
            final BigDecimal senderAccount = (BigDecimal) ktall_ny_ut[i];
            final BigDecimal typetf1 = (BigDecimal) typetf_ut[i];
            final String vedtfs1 = (String) vedtfs_ut[i];
            final String mrkgf1 = (String) mrkgff_ut[i];
            final BigDecimal kidfks1 = (BigDecimal) kidfks_ut[i];
            final String kidfkb1 = (String) kidfkb_ut[i];
            final String velkov1 = (String) velkov_ut[i];
            final String meldo1 = (String) meldom_ut[i];
            final String vedtmf1 = (String) vedtmf_ut[i];
            final String frequency = (String) oppdst_ut[i];
            final String oppfg1 = (String) oppd4g_ut[i];
            final String lastpost1 = (String) tekst20_ut[i];
            final String melkt_to = (String) kode3_ut[i];

            // Erstatt HTML-entiteten "&aring" i mottakernavnet med riktig tegn
            final String nm1 = mottaker.indexOf("&aring") > -1 ? mottaker.replace("&aring", "\u00E5") : mottaker;

            // Set in each branch to the due date as six digits ddMMyy, or to one blank when the
            // source text does not parse. nm1, built just above, is the receiver with the text
            // &aring replaced by å and is used only for B rows.
            String datoTekst;

            if (vedtfs1.equals("I") || vedtfs1.equals("E")) {
                final String sta;
                // Only N gives Aktiv; every other marker, blank included, gives Stoppet.
                if (mrkgf1.equals("N")) {
                    sta = "Aktiv";
                } else {
                    sta = "Stoppet";
                }

                try {
                    // lastpost text in dd.MM.yyyy form is parsed and printed again as ddMMyy,
                    // dropping the dots and the century; both formatters are built anew for each
                    // row.
                    datoTekst = new SimpleDateFormat("ddMMyy").format(new SimpleDateFormat("dd.MM.yyyy").parse(lastpost_ut[i].toString()));
                } catch (ParseException pe) {
                    // A date that fails to parse is logged at FINEST and left as one blank, so the
                    // row is still added.
                    logger.log(Level.FINEST, "Oppdrag: " + i + " : " + lastpost_ut[i].toString() + " feilet å hente ut dato");
                    datoTekst = " ";
                }

                if (vedtfs1.equals("I")) {
                    String merknad_div = merknad1;
                    if (merknad_div == null || merknad_div.trim().length() == 0) {
                        merknad_div = "Intern overføring";
                    }
                    oppdrag.add(new PaymentDue(senderAccount, accountName, vedtfs1, datoTekst, merknad_div, sta, beloep, batch, batchNumber.toString(),
                            lineNumber.toString(), transferNumber.toString(), frequency));
                } else if (vedtfs1.equals("E")) {
                    overfoeringer.add(new PaymentDue(senderAccount, accountName, vedtfs1, datoTekst, merknad1, sta, beloep, batch, batchNumber.toString(),
                            lineNumber.toString(), transferNumber.toString(), frequency));
                }
            } else {
                try {
                    // Payment dates come from the dec8 column through BigDecimal.toString, so an
                    // eight-digit value parses as yyyyMMdd; text that does not parse yields a
                    // blank date.
                    datoTekst = new SimpleDateFormat("ddMMyy").format(sdf_inn.parse(antatt_ut[i].toString()));
                } catch (ParseException pe) {
                    logger.log(Level.FINEST, "Betaling: " + i + " : " + antatt_ut[i].toString() + " feilet å hente ut dato");
                    datoTekst = " ";
                }

                // B rows carry the fixed type B rather than the vedtfs marker, and nm1 in place of
                // a status.
                betaling.add(new PaymentDue(senderAccount, accountName, "B", datoTekst, merknad1, nm1, beloep, batch, batchNumber.toString(),
                        lineNumber.toString(), transferNumber.toString(), frequency));
            } // else

        } // for

        betaling.addAll(overfoeringer);
        betaling.addAll(oppdrag);
        return betaling;

    }


    /**
     * Fetches one due payment: bunttype, fnr, knr and buntnr are sent as given, lino and save_oid
     * are parsed to numbers, and the remaining slots are outputs. new BigDecimal throws
     * NumberFormatException for non-numeric lino or save_oid before any call and outside the try.
     * The result combines the program's fields, the composed message and two texts from
     * getOwnerDetails; null comes back on an exception, a failed run or a result constructor that
     * throws.
     */
    public static PaymentDueResult getPayment(final String bunttype, final BigDecimal fnr, final BigDecimal knr, final String buntnr,
            final String lino, final String save_oid) {
        // Configured message length; chooses which of the three 40-character info lines make up
        // the message.
        final int MNS290RM_MAX_ANTALL_INFOLINJER = Config.getPaymentMessageLength();

        final BigDecimal konto_nr = new BigDecimal("0");
        // lino goes into slot 6 and save_oid into slot 7, both as dec8; they come back as bunte
        // and linje.
        final BigDecimal maxDb = new BigDecimal(lino);
        final BigDecimal bunter = new BigDecimal(save_oid);

        // 18 slots in the order the detail program expects; every one is decoded again after the
        // run.
        final ProgramParameter[] parametere = new ProgramParameter[18];
        parametere[0] = new ProgramParameter(txt1.toBytes(bunttype), txt1.getByteLength());
        parametere[1] = new ProgramParameter(dec11.toBytes(fnr), dec11.getByteLength());
        parametere[2] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[3] = new ProgramParameter(dec5.toBytes(knr), dec5.getByteLength());
        parametere[4] = new ProgramParameter(dec5.toBytes(konto_nr), dec5.getByteLength());
        parametere[5] = new ProgramParameter(txt8.toBytes(buntnr), txt8.getByteLength());
        parametere[6] = new ProgramParameter(dec8.toBytes(maxDb), dec8.getByteLength());
        parametere[7] = new ProgramParameter(dec8.toBytes(bunter), dec8.getByteLength());
        parametere[8] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[9] = new ProgramParameter(txt30.toBytes(" "), txt30.getByteLength());
        parametere[10] = new ProgramParameter(dec13_2.toBytes(konto_nr), dec13_2.getByteLength());
        parametere[11] = new ProgramParameter(txt10.toBytes(" "), txt10.getByteLength());
        parametere[12] = new ProgramParameter(txt27.toBytes(" "), txt27.getByteLength());
        parametere[13] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[14] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[15] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[16] = new ProgramParameter(txt1.toBytes(" "), txt1.getByteLength());
        parametere[17] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());

        // Same library and object type as the list call, different program.
        final String rpgObject = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_ILTP_PROGRAM, RPG_PROGRAM_TYPE);

        final ProgramCall rpgKall = new ProgramCall(sys, rpgObject, parametere);

        // Kall RPG-programmet
        boolean isSuccessful = true;
        try {
            isSuccessful = rpgKall.run();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall", e);
            return null;
        }

        // Det oppsto feil ved kjøring av RPG-programmet!!!
        if (!isSuccessful) {
            final AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
            // Det oppstod en feil ved kjøring av programmet. Skriv ut meldingene til loggen.
            logger.log(Level.SEVERE, RPG_ILTP_PROGRAM + " feilet. Detaler:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                final AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.SEVERE, as400Melding.toString());
            }
            return null;
        }

        // Every slot is decoded, input slots included, and the returned values are the ones used
        // later, e.g. fodnro and knro for the owner lookup.
        final String buntty = (String) txt1.toObject(parametere[0].getOutputData());
        final BigDecimal fodnro = (BigDecimal) dec11.toObject(parametere[1].getOutputData());
        final BigDecimal mtkto = (BigDecimal) dec11.toObject(parametere[2].getOutputData());
        final BigDecimal knro = (BigDecimal) dec5.toObject(parametere[3].getOutputData());
        final BigDecimal mtkno = (BigDecimal) dec5.toObject(parametere[4].getOutputData());
        final String buntne = (String) txt8.toObject(parametere[5].getOutputData());
        final BigDecimal bunte = (BigDecimal) dec8.toObject(parametere[6].getOutputData());
        final BigDecimal linje = (BigDecimal) dec8.toObject(parametere[7].getOutputData());
        final BigDecimal beloep1 = (BigDecimal) dec11.toObject(parametere[8].getOutputData());
        final String mttakr = (String) txt30.toObject(parametere[9].getOutputData());
        final BigDecimal belopp = (BigDecimal) dec13_2.toObject(parametere[10].getOutputData());
        final String avtald = (String) txt10.toObject(parametere[11].getOutputData());
        final String kidref = (String) txt27.toObject(parametere[12].getOutputData());
        final String melk = (String) txt40.toObject(parametere[13].getOutputData());
        final String melk2 = (String) txt40.toObject(parametere[14].getOutputData());
        final String melk3 = (String) txt40.toObject(parametere[15].getOutputData());
        final String typetf = (String) txt1.toObject(parametere[16].getOutputData());
        // Two-character status, tested against two blanks below.
        final String pmstat = (String) txt2.toObject(parametere[17].getOutputData());

        // Hvis kalleren vil bruke bare én infolinje opp til 40 tegn:
        // bruk melk (første linje)
        // Hvis kalleren vil bruke to infolinjer opp til 80 tegn:
        // bruk melk2 + melk3 (andre + tredje linje)
        // Hvis kalleren vil bruke tre infolinjer opp til 120 tegn:
        // bruk melk + melk2 + melk3 (alle infolinjene)
        String melk_div1 = melk;
        // Null or all-blank info lines become empty strings, so concatenation adds nothing for
        // them; non-blank lines keep their padding.
        if (melk_div1 == null || melk_div1.trim().length() < 1) {
            melk_div1 = "";
        }
        String melk_div2 = melk2;
        if (melk_div2 == null || melk_div2.trim().length() < 1) {
            melk_div2 = "";
        }
        String melk_div3 = melk3;
        if (melk_div3 == null || melk_div3.trim().length() < 1) {
            melk_div3 = "";
        }

        String melding;
        // A length above 80 joins all three lines, above 40 joins lines two and three, otherwise
        // line one is used trimmed: 120 gives all three, 80 gives lines two and three, 40 gives
        // line one.
        if (MNS290RM_MAX_ANTALL_INFOLINJER > 80) {
            melding = melk_div1 + melk_div2 + melk_div3;
        } else if (MNS290RM_MAX_ANTALL_INFOLINJER > 40) {
            melding = melk_div2 + melk_div3;
        } else {
            melding = melk_div1.trim();
        }

        final AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
        // Programmet kjørte uten feil; skriv eventuelle meldinger til loggen.
        if (as400MeldingsListe.length > 0) {
            logger.log(Level.FINEST, "AS400Message list:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                final AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.FINEST, as400Melding.toString());
            }
        }

        // Two blanks is the success status; any other value is only logged here and still passed
        // into the result.
        logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_ILTP_PROGRAM + " er '" + pmstat + "'.");
        if (pmstat.equals("  ")) {
            logger.log(Level.FINER, "Følgende betaling ble hentet opp: " + " - fødselsnummer: " + fodnro.toString() + " - kontonummer: "
                    + knro.toString() + " - forfallsdato: " + avtald.toString() + " - beløp: " + belopp.toString() + " - mottaker: "
                    + mttakr.trim() + " - til konto: " + beloep1.toString() + " - KID: " + kidref.trim() + " - beløpet gjelder: "
                    + melding.trim() + " - bunttype: " + buntne + " - buntnummer: " + bunte.toString() + " - linjenummer: "
                    + linje.toString());
        } else {
            logger.log(Level.FINER, "Betaling ble IKKE hentet opp fordi pmsta='" + pmstat + "'. ");
        }

        // Owner texts for the returned fnr and account; intValue drops any fraction of knro before
        // it becomes the dec5 input.
        final Object[] user = getOwnerDetails(fodnro, new BigDecimal(knro.intValue()));

        String for_tx = " ";
        String et_tx = " ";

        // user is null only when the lookup threw; a failed lookup returns empty texts and an
        // empty, non-null status, so those empty texts are used. user[1] becomes et_tx and user[2]
        // for_tx, and both stay one blank when user is null.
        if (user != null && user[3] != null) {
            et_tx = (String) user[1];
            for_tx = (String) user[2];
        }

        PaymentDueResult result = null;
        try {
            // Any exception from the constructor is logged and the method returns null instead of
            // a result.
            result = new PaymentDueResult(et_tx, knro, for_tx, avtald, belopp, mttakr, beloep1, kidref, melding, pmstat);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall(): "
                    + "Kunne ikke opprette RpgBetalingResultat (sikkert pga ukjent statuskode).", e);
            return null;
        }

        return result;

    }

    // Kaller RPG-prosedyre MNS180RM
    public static Object[] getOwnerDetails(BigDecimal fnr, BigDecimal knr) {
        // Returns four elements: the account number from slot 2, the text from slot 3, the text
        // from slot 4 and the status. After a failed run it returns zero, two empty texts and an
        // empty status; only an exception from run gives null. A non-OK status is logged, but the
        // decoded values are still returned.
        final Object[] ret = new Object[4];

        BigDecimal toKontoNr = BigDecimal.ZERO;
        // Six slots: fnr and knr as inputs, then an account number, two 30-character texts and the
        // status as outputs.
        final ProgramParameter[] parametere = new ProgramParameter[6];
        final String rpgObject = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_NAME_PROGRAM, RPG_PROGRAM_TYPE);

        // The slots are filled after this call object is built but before run.
        final ProgramCall rpgKall = new ProgramCall(sys, rpgObject, parametere);

        parametere[0] = new ProgramParameter(dec11.toBytes(fnr), dec11.getByteLength());
        parametere[1] = new ProgramParameter(dec5.toBytes(knr), dec5.getByteLength());
        // Zero placeholder; its returned value becomes element 0 after a successful run.
        parametere[2] = new ProgramParameter(dec7.toBytes(toKontoNr), dec7.getByteLength());
        parametere[3] = new ProgramParameter(txt30.toBytes(""), txt30.getByteLength());
        parametere[4] = new ProgramParameter(txt30.toBytes(""), txt30.getByteLength());
        parametere[5] = new ProgramParameter(txt2.toBytes(""), txt2.getByteLength());

        // Kall RPG-programmet
        boolean isSuccessful = true;
        try {
            isSuccessful = rpgKall.run();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall", e);
            return null;
        }

        // Defaults returned when the run fails.
        String et_tx = "";
        String for_tx = "";
        String pmstat = "";
        // Det oppsto feil ved kjøring av RPG-programmet!!!
        if (!isSuccessful) {
            final AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
            // Det oppstod en feil ved kjøring av programmet. Skriv ut meldingene til loggen.
            logger.log(Level.SEVERE, RPG_ILTP_PROGRAM + " feilet. Detaler:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                final AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.SEVERE, as400Melding.toString());
            }
        } else {
            // Decoded only after a successful run; slot 3 becomes for_tx in element 1 and slot 4
            // becomes et_tx in element 2.
            toKontoNr = (BigDecimal) dec7.toObject(parametere[2].getOutputData());
            for_tx = (String) txt30.toObject(parametere[3].getOutputData());
            et_tx = (String) txt30.toObject(parametere[4].getOutputData());
            pmstat = (String) txt2.toObject(parametere[5].getOutputData());

            // Anything but two blanks is logged at SEVERE, yet the values are returned unchanged.
            if (pmstat == null || !pmstat.equals(STATUS_OK)) {
                logger.log(Level.SEVERE, RPG_NAME_PROGRAM + " feilet. Status: '" + pmstat + "'");
            }
        }

        // Fixed layout that getPayment, getFopd and getTransfer read by index.
        ret[0] = toKontoNr;
        ret[1] = for_tx;
        ret[2] = et_tx;
        ret[3] = pmstat;

        return ret;

    }

    // Kaller RPG-prosedyre MNS200RM (detaljert info om fast oppdrag)
    public static RecurringPaymentResult getFopd(BigDecimal fnr, BigDecimal knr, String oppd) {
        // getFopd fetches one recurring order: fnr, knr and the order number parsed from oppd go
        // in through zdec converters, and the same configured message length as in getPayment
        // picks the info lines. A non-numeric oppd throws NumberFormatException before the call.
        final int MNS200RM_MAX_ANTALL_INFOLINJER = Config.getPaymentMessageLength();

        BigDecimal konto_nr = new BigDecimal("0");
        BigDecimal oppdrn = new BigDecimal(oppd);

        ProgramParameter[] parametere = new ProgramParameter[18];

        // Slot 0 is sent as the text 0 and decoded back as oppdty.
        parametere[0] = new ProgramParameter(txt1.toBytes("0"), txt1.getByteLength());
        parametere[1] = new ProgramParameter(zdec11.toBytes(fnr), zdec11.getByteLength());
        parametere[2] = new ProgramParameter(zdec5.toBytes(knr), zdec5.getByteLength());
        // The parsed order number goes in slot 3 as zdec4; after the run slot 2 is read as mtkto
        // and slot 3 as knro, so mtkto holds the account and knro the order number, as the log
        // below labels them.
        parametere[3] = new ProgramParameter(zdec4.toBytes(oppdrn), zdec4.getByteLength());
        // Zero and blank placeholders for the output fields, with the status in slot 17.
        parametere[4] = new ProgramParameter(zdec9.toBytes(konto_nr), zdec9.getByteLength());
        parametere[5] = new ProgramParameter(zdec8.toBytes(konto_nr), zdec8.getByteLength());
        parametere[6] = new ProgramParameter(txt10.toBytes(" "), txt10.getByteLength());
        parametere[7] = new ProgramParameter(dec13_2.toBytes(konto_nr), dec13_2.getByteLength());
        parametere[8] = new ProgramParameter(txt30.toBytes(" "), txt30.getByteLength());
        parametere[9] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[10] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[11] = new ProgramParameter(txt40.toBytes(" "), txt40.getByteLength());
        parametere[12] = new ProgramParameter(txt27.toBytes(" "), txt27.getByteLength());
        parametere[13] = new ProgramParameter(zdec11.toBytes(konto_nr), zdec11.getByteLength());
        parametere[14] = new ProgramParameter(txt1.toBytes(" "), txt1.getByteLength());
        parametere[15] = new ProgramParameter(zdec8.toBytes(konto_nr), zdec8.getByteLength());
        parametere[16] = new ProgramParameter(txt1.toBytes(" "), txt1.getByteLength());
        parametere[17] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());

        String rpgObject = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_FOPD_PROGRAM, RPG_PROGRAM_TYPE);

        ProgramCall rpgKall = new ProgramCall(sys, rpgObject, parametere);

        // Kall RPG-programmet
        boolean isSuccessful = true;
        try {
            isSuccessful = rpgKall.run();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall", e);
            return null;
        }

        // Det oppsto feil ved kjøring av RPG-programmet!!!
        if (!isSuccessful) {
            AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
            // Det oppstod en feil ved kjøring av programmet. Skriv ut meldingene til loggen.
            logger.log(Level.SEVERE, RPG_FOPD_PROGRAM + " feilet. Detaler:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.SEVERE, as400Melding.toString());
            }
            return null;
        }

        // Slot 13 gives toKontoNr and slot 16 the frequency; both go into the result along with
        // the amount, receiver, KID and message.
        String oppdty = (String) txt1.toObject(parametere[0].getOutputData());
        BigDecimal fodnro = (BigDecimal) zdec11.toObject(parametere[1].getOutputData());
        BigDecimal mtkto = (BigDecimal) zdec5.toObject(parametere[2].getOutputData());
        BigDecimal knro = (BigDecimal) zdec4.toObject(parametere[3].getOutputData());
        BigDecimal oppdnr = (BigDecimal) zdec9.toObject(parametere[4].getOutputData());
        BigDecimal oppdne = (BigDecimal) zdec8.toObject(parametere[5].getOutputData());
        String avtald = (String) txt10.toObject(parametere[6].getOutputData());
        BigDecimal beloep1 = (BigDecimal) dec13_2.toObject(parametere[7].getOutputData());
        String mttakr = (String) txt30.toObject(parametere[8].getOutputData());
        String melk = (String) txt40.toObject(parametere[9].getOutputData());
        String melk2 = (String) txt40.toObject(parametere[10].getOutputData());
        String melk3 = (String) txt40.toObject(parametere[11].getOutputData());
        String kidref = (String) txt27.toObject(parametere[12].getOutputData());
        BigDecimal toKontoNr = (BigDecimal) zdec11.toObject(parametere[13].getOutputData());
        String typetf = (String) txt1.toObject(parametere[14].getOutputData());
        BigDecimal maxantl = (BigDecimal) zdec8.toObject(parametere[15].getOutputData());
        String freqt = (String) txt1.toObject(parametere[16].getOutputData());
        String pmstat = (String) txt2.toObject(parametere[17].getOutputData());

        // Hvis kalleren vil bruke bare én infolinje opp til 40 tegn:
        // bruk melk (første linje)
        // Hvis kalleren vil bruke to infolinjer opp til 80 tegn:
        // bruk melk2 + melk3 (andre + tredje linje)
        // Hvis kalleren vil bruke tre infolinjer opp til 120 tegn:
        // bruk melk + melk2 + melk3 (alle infolinjene)
        String melk_div1 = melk;
        // Same blank-to-empty rule as in getPayment.
        if (melk_div1 == null || melk_div1.trim().length() < 1) {
            melk_div1 = "";
        }
        String melk_div2 = melk2;
        if (melk_div2 == null || melk_div2.trim().length() < 1) {
            melk_div2 = "";
        }
        String melk_div3 = melk3;
        if (melk_div3 == null || melk_div3.trim().length() < 1) {
            melk_div3 = "";
        }

        String melding;
        // Same length rule as in getPayment: above 80 all lines, above 40 lines two and three,
        // else line one trimmed.
        if (MNS200RM_MAX_ANTALL_INFOLINJER > 80) {
            melding = melk_div1 + melk_div2 + melk_div3;
        } else if (MNS200RM_MAX_ANTALL_INFOLINJER > 40) {
            melding = melk_div2 + melk_div3;
        } else {
            melding = melk_div1.trim();
        }

        AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
        // Programmet kjørte uten feil; skriv eventuelle meldinger til loggen.
        if (as400MeldingsListe.length > 0) {
            logger.log(Level.FINEST, "AS400Message list:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.FINEST, as400Melding.toString());
            }
        }

        logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_FOPD_PROGRAM + " er '" + pmstat + "'.");
        // Two blanks means the order was found; otherwise only the status is logged.
        if (pmstat.equals("  ")) {
            logger.log(Level.FINER, "Følgende fast oppdrag ble hentet opp: " + " - fødselsnummer: " + fodnro.toString()
                    + " - kontonummer: " + mtkto.toString() + " - beløp: " + beloep1.toString() + " - mottaker: " + avtald.trim()
                    + " - til konto: " + toKontoNr.toString() + " - KID: " + kidref.trim() + " - beløpet gjelder: " + melding.trim()
                    + " - frekvens: " + freqt + " - oppdragsnummer: " + knro.toString());
        } else {
            logger.log(Level.FINER, "Fast oppdrag ble IKKE hentet fordi pmsta='" + pmstat + "'. ");
        }

        // Owner texts for the returned fnr and the account returned in slot 2.
        final Object[] user = getOwnerDetails(fodnro, new BigDecimal(mtkto.intValue()));

        String et_tx = " ";
        String for_tx = " ";

        // user[1] goes to et_tx and user[2] to for_tx; element 3 is null-checked although
        // getOwnerDetails returns null only when its run threw.
        if (user != null && user[3] != null) {
            et_tx = (String) user[1];
            for_tx = (String) user[2];
        }

        RecurringPaymentResult result = null;
        try {
            // Construction errors are logged and turn into null.
            result = new RecurringPaymentResult(et_tx, mtkto, for_tx, beloep1, mttakr, toKontoNr, kidref, melding, freqt, pmstat);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall(): "
                    + "Kunne ikke opprette RpgOppdragResultat (sikkert pga ukjent statuskode).", e);
            return null;
        }

        return result;

    }

    // Kaller RPG-prosedyre MNS301RM (detaljert overføringsinfo)
    public static TransactionResult getTransfer(BigDecimal fnr, BigDecimal knr, String overf) {
        // getTransfer fetches one transfer: fnr, knr and the number parsed from overf are the
        // inputs, the other slots are outputs, and two owner lookups add texts for the sending and
        // the receiving side. A non-numeric overf throws NumberFormatException before the call.
        BigDecimal konto_nr = new BigDecimal("0");
        BigDecimal bunter = new BigDecimal(overf);

        // 13 slots; slots 2, 3, 5 and 7 to 11 are zero or blank placeholders, and slot 12 is the
        // status.
        ProgramParameter[] parametere = new ProgramParameter[13];

        parametere[0] = new ProgramParameter(txt1.toBytes("0"), txt1.getByteLength());
        parametere[1] = new ProgramParameter(dec11.toBytes(fnr), dec11.getByteLength());
        parametere[2] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[3] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[4] = new ProgramParameter(dec5.toBytes(knr), dec5.getByteLength());
        parametere[5] = new ProgramParameter(dec5.toBytes(konto_nr), dec5.getByteLength());
        // overf goes in slot 6 as dec4 and is read back as buntnr.
        parametere[6] = new ProgramParameter(dec4.toBytes(bunter), dec4.getByteLength());
        parametere[7] = new ProgramParameter(dec5.toBytes(konto_nr), dec5.getByteLength());
        parametere[8] = new ProgramParameter(dec13_2.toBytes(konto_nr), dec13_2.getByteLength());
        parametere[9] = new ProgramParameter(txt10.toBytes(" "), txt10.getByteLength());
        parametere[10] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[11] = new ProgramParameter(dec11.toBytes(konto_nr), dec11.getByteLength());
        parametere[12] = new ProgramParameter(txt2.toBytes(" "), txt2.getByteLength());

        String rpgObject = QSYSObjectPathName.toPath(RPG_LIBRARY, RPG_OVFG_PROGRAM, RPG_PROGRAM_TYPE);

        ProgramCall rpgKall = new ProgramCall(sys, rpgObject, parametere);

        // Kall RPG-programmet
        boolean isSuccessful = true;
        try {
            isSuccessful = rpgKall.run();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i ForfallsregisterRpgKall", e);
            return null;
        }

        // Det oppsto feil ved kjøring av RPG-programmet!!!
        if (!isSuccessful) {
            AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
            // Det oppstod en feil ved kjøring av programmet. Skriv ut meldingene til loggen.
            logger.log(Level.SEVERE, RPG_ILTP_PROGRAM + " feilet. Detaler:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.SEVERE, as400Melding.toString());
            }
            return null;
        }

        // Slot 3 comes back as tmtkto and slot 7 as knrx; these pair up as the fnr and account
        // arguments of the second owner lookup.
        String buntty = (String) txt1.toObject(parametere[0].getOutputData());
        BigDecimal fodnro = (BigDecimal) dec11.toObject(parametere[1].getOutputData());
        BigDecimal fmtkto = (BigDecimal) dec11.toObject(parametere[2].getOutputData());
        BigDecimal tmtkto = (BigDecimal) dec11.toObject(parametere[3].getOutputData());
        BigDecimal knro = (BigDecimal) dec5.toObject(parametere[4].getOutputData());
        BigDecimal mtkno = (BigDecimal) dec5.toObject(parametere[5].getOutputData());
        BigDecimal buntnr = (BigDecimal) dec4.toObject(parametere[6].getOutputData());
        BigDecimal knrx = (BigDecimal) dec5.toObject(parametere[7].getOutputData());
        BigDecimal beloep1 = (BigDecimal) dec13_2.toObject(parametere[8].getOutputData());
        String avtald = (String) txt10.toObject(parametere[9].getOutputData());
        BigDecimal fbunne = (BigDecimal) dec11.toObject(parametere[10].getOutputData());
        BigDecimal fmdb = (BigDecimal) dec11.toObject(parametere[11].getOutputData());
        String pmstat = (String) txt2.toObject(parametere[12].getOutputData());

        AS400Message[] as400MeldingsListe = rpgKall.getMessageList();
        // Programmet kjørte uten feil; skriv eventuelle meldinger til loggen.
        if (as400MeldingsListe.length > 0) {
            logger.log(Level.FINEST, "AS400Message list:");
            for (int i = 0; i < as400MeldingsListe.length; ++i) {
                AS400Message as400Melding = as400MeldingsListe[i];
                logger.log(Level.FINEST, as400Melding.toString());
            }
        }

        logger.log(Level.FINEST, "Statuskode etter kall av " + RPG_OVFG_PROGRAM + " er '" + pmstat + "'.");

        // Two blanks means found; the log only records which transfer was read.
        if (pmstat.equals("  ")) {
            logger.log(Level.FINER, "Følgende overføring ble hentet opp: " + " - fødselsnummer: " + fodnro.toString()
                    + " - kontonummer: " + knro.toString() + " - forfallsdato: " + avtald + " - beløp: " + beloep1.toString()
                    + " - mottaker: " + tmtkto.toString() + " - til konto: " + knrx.toString() + " - oppdragsnummer: "
                    + buntnr.toString());
        } else {
            logger.log(Level.FINER, "Overføring ble IKKE hentet fordi pmsta='" + pmstat + "'. ");
        }

        // First lookup, for the sending side, from the returned fnr and account.
        final Object[] user = getOwnerDetails(fodnro, new BigDecimal(knro.intValue()));

        String for_tx = " ";
        String et_tx = " ";

        // Here user[1] goes to for_tx and user[2] to et_tx; with this constructor's argument
        // order, user[1] still ends up first and user[2] third, as in getPayment and getFopd.
        if (user != null && user[3] != null) {
            for_tx = (String) user[1];
            et_tx = (String) user[2];
        }

        // Second lookup, for the receiving side, uses tmtkto as the fnr argument and knrx as the
        // account, with any fraction dropped by intValue.
        final Object[] user2 = getOwnerDetails(tmtkto, new BigDecimal(knrx.intValue()));

        String for_tx2 = " ";
        String et_tx2 = " ";
        // mtkto2 takes element 0, the account number from the second lookup, and stays zero when
        // that lookup threw.
        BigDecimal mtkto2 = new BigDecimal("0");
        if (user2 != null && user2[3] != null) {
            mtkto2 = (BigDecimal) user2[0];
            for_tx2 = (String) user2[1];
            et_tx2 = (String) user2[2];
        }

        TransactionResult result = null;
        try {
            // Arguments pair the sender texts and account with the date and amount, then the
            // receiver's account number, texts and account; an exception from the constructor
            // yields null.
            result = new TransactionResult(for_tx, knro, et_tx, avtald, beloep1, mtkto2, for_tx2, knrx, et_tx2, pmstat);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            logger.log(Level.SEVERE, "Exception i OverfoeringRpgKall(): "
                    + "Kunne ikke opprette RpgOverfoeringResultat (sikkert pga ukjent statuskode).", e);
            return null;
        }

        return result;
    }
}
