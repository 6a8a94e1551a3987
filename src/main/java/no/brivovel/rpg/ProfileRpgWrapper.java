/*
 * Reads, updates and checks a member's profile by calling host programs through ProgramCall and
 * translating each fixed-width parameter slot with inherited converters such as txt30 and dec7.
 * getProfile sends MNS340RM a 20-slot list with function code "0" and builds a Profile from the
 * returned slots. When Config.getKID() is true, it then asks MNS175RM for a KID using the member
 * id that came back. updateProfile sends the same 20-slot layout with function code "1" or "2" and
 * maps the returned status through Profile.convertStatus, while checkProfile calls MNS391RM with
 * three slots and reports whether an update is needed. Failed validation, runs or exceptions are
 * reported as null, ProfileStatus.ERROR or false rather than thrown.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.brivovel.mobilbank.enums.ProfileStatus;
import no.brivovel.mobilbank.server.Config;

public class ProfileRpgWrapper extends BaseRpgWrapper {

	/**
	 * Object type passed with RPG_LIBRARY and a program name to QSYSObjectPathName.toPath to build
	 * the path of each program called here.
	 */
	private static final String RPG_PROGRAM_TYPE = "PGM";
	/**
	 * The same program serves both reading (function code "0" in getProfile) and updating
	 * (function code "1" or "2" in updateProfile), with an identical 20-slot parameter layout.
	 */
	private static final String RPG_PROGRAM = "MNS340RM";
	private static final String RPG_KID_PROGRAM = "MNS175RM";
	/**
	 * Called only by checkProfile, with a three-slot list whose last slot carries the returned
	 * status.
	 */
	private static final String RPG_CHECK_PROGRAM = "MNS391RM";

	/**
	 * Two blanks are the success value of every two-character status slot read here;
	 * Profile.convertStatus maps the same value to ProfileStatus.OK.
	 */
	private static final String SUCCESS_STATUS = "  ";

	private static Logger log = Logger
			.getLogger("no.brivovel.mobilbank.server.logging");

	/**
	 * Retrieves a member's profile.
	 * 
	 */
	public static Profile getProfile(BigDecimal fnr, String userId) {

		// Validate parameters
		if (userId == null || userId.equals("") || userId.length() > 10) {
			// A null, empty or over-10-character userId stops the call before any program runs;
			// for example, an 11-character id returns null at once.
			log.log(Level.SEVERE,
					"pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.getProfile().");
			return null;
		}
		// end validate parameters

		BigDecimal memberId = null;
		// These holders stay null unless the program run succeeds, because every failure path
		// returns before the output slots are read.
		String name = null;
		String firstAddressLine = null;
		String secondAddressLine = null;
		String countryCode = null;
		BigDecimal postalCode = null;
		BigDecimal municipalityId = null;
		String privatePhoneNumber = null;
		String email = null;
		String mobilePhoneNumber = null;
		String workPhoneNumber = null;
		String website = null;
		String postalAddress = null;
		@SuppressWarnings("unused")
		String flag1 = null;
		@SuppressWarnings("unused")
		String flag2 = null;
		@SuppressWarnings("unused")
		String flag3 = null;
		@SuppressWarnings("unused")
		String flag4 = null;
		String statusCode = null;

		boolean success = false;

		// Fill array with default values
		BigDecimal zero = new BigDecimal(0);

		// Running index into parameterList; slots are appended in the exact order the host program
		// expects, so inserting or reordering one shifts every later slot.
		int currentParameter;

		// Invoke RPG program to retrieve member data
		ProgramParameter[] parameterList = new ProgramParameter[20];
		// Slot 0 is the function code "0" and slot 1 is fnr; slots 2 to 19 are blank or zero
		// placeholders of the exact byte length of each converter, giving the program its output
		// buffers.
		currentParameter = 0;
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes("0"), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec11
				.toBytes(fnr), dec11.getByteLength());
		// The single zero is reused as the placeholder for the dec7, dec5 and dec4
		// slots.
		parameterList[currentParameter++] = new ProgramParameter(dec7
				.toBytes(zero), dec7.getByteLength());
		// Slots 3 to 5 hold name and the two address lines, 30 characters each, followed by slot 6
		// (country, 3), slot 7 (postal code), and slot 8 (municipality).
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(" "), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(" "), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(" "), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt3
				.toBytes(" "), txt3.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec5
				.toBytes(zero), dec5.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec4
				.toBytes(zero), dec4.getByteLength());
		// Slots 9 to 14 hold private phone, e-mail, mobile phone, work phone, website and postal
		// address, in that order.
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(" "), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt64
				.toBytes(" "), txt64.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(" "), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(" "), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt64
				.toBytes(" "), txt64.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt26
				.toBytes(" "), txt26.getByteLength());
		// Slots 15 to 18 are four one-character flags, and slot 19 is the two-character status,
		// giving 20 slots in all to match the array size.
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt2
				.toBytes(" "), txt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(
				RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), parameterList);

		// Run the program
		try {
			// A false return means the program ran but reported failure, handled below via the
			// message list; an exception returns null at once.
			if (pgm.run() == true) {
				success = true;
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			log.log(Level.SEVERE, "Exception i getProfile()", e);
			return null;
		}

		// Both a failed run and an exception give the caller the same null as invalid input, so
		// the cause is only visible in the log.
		if (success == false) {
			// Show the messages
			AS400Message[] messageList = pgm.getMessageList();
			log
					.log(Level.SEVERE,
							"pgm.run() feilet for henting av personlige opplysninger. Detaler:");
			// Show each message
			for (int i = 0; i < messageList.length; ++i) {
				// Show each message
				AS400Message message = messageList[i];
				log.log(Level.SEVERE, message.toString());
			}
			return null;
		}

		// Get output from RPG program
		currentParameter = 2;
		// Reading restarts at index 2 because slots 0 and 1 are inputs only; each slot must be
		// decoded with the converter that built it, e.g. slot 7 with dec5 into postalCode.
		memberId = (BigDecimal) dec7.toObject(parameterList[currentParameter++]
				.getOutputData());
		name = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		firstAddressLine = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		secondAddressLine = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		countryCode = (String) txt3
				.toObject(parameterList[currentParameter++].getOutputData());
		postalCode = (BigDecimal) dec5
				.toObject(parameterList[currentParameter++].getOutputData());
		municipalityId = (BigDecimal) dec4
				.toObject(parameterList[currentParameter++].getOutputData());
		privatePhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		email = (String) txt64
				.toObject(parameterList[currentParameter++].getOutputData());
		mobilePhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		workPhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		website = (String) txt64
				.toObject(parameterList[currentParameter++].getOutputData());
		postalAddress = (String) txt26
				.toObject(parameterList[currentParameter++].getOutputData());
		flag1 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		flag2 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		flag3 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		flag4 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		// Slot 19 is the last slot read; its value is passed to Profile, which converts it to a
		// ProfileStatus.
		statusCode = (String) txt2
				.toObject(parameterList[currentParameter++].getOutputData());

		// Show the messages
		AS400Message[] messageList = pgm.getMessageList();

		// After a successful run the host messages are still logged, but only at FINEST, whereas a
		// failed run logs them at SEVERE.
		if (messageList.length > 0)
			log.log(Level.FINEST, "AS400Message list:");

		// Show each message
		for (int i = 0; i < messageList.length; ++i) {
			// Show each message
			AS400Message message = messageList[i];
			log.log(Level.FINEST, message.toString());
		}

		log.log(Level.FINEST, "Statuskode etter kall av " + RPG_PROGRAM + " er '"
				+ statusCode + "'.");

		// A non-success status is only logged here. It reaches the caller through the Profile's
		// status; the KID call below does not change statusCode.
		if (statusCode.equals(SUCCESS_STATUS) == false) {
			log
					.log(Level.FINER,
							"Klarte ikke å hente ut personlige opplysninger fordi pmsta='"
									+ statusCode + "'. ");
		} else {
			// Logs the function code "0" that was sent in slot 0.
			log.log(Level.FINER, "pmfnk=" + "0");
		}

		// Default KID is a single blank, which the Profile constructor trims to an empty string,
		// so a disabled or failed KID lookup yields "".
		String kid = " ";

		// The KID lookup runs only when configuration enables it and does not depend on the status
		// from MNS340RM.
		if (Config.getKID()) {
			// Invoke RPG program to retrieve the KID
			parameterList = new ProgramParameter[3];
			currentParameter = 0;
			// Slot 0 reuses the memberId decoded from MNS340RM, slot 1 receives the 30-character
			// KID, and slot 2 carries the two-character status, preset to "0".
			parameterList[currentParameter++] = new ProgramParameter(dec7
					.toBytes(memberId), dec7.getByteLength());
			parameterList[currentParameter++] = new ProgramParameter(txt30
					.toBytes(" "), txt30.getByteLength());
			parameterList[currentParameter++] = new ProgramParameter(txt2
					.toBytes("0"), txt2.getByteLength());

			pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(RPG_LIBRARY,
					RPG_KID_PROGRAM, RPG_PROGRAM_TYPE), parameterList);

			// Run the program
			try {
				// success is set on both branches because it is still true from the first run;
				// without the else, a false return here would be read as success.
				if (pgm.run() == true) {
					success = true;
				} else {
					success = false;
				}
			} catch (Exception e) {
				// An exception here does not abort the profile; it falls into the else branch
				// below, which logs the messages and keeps the blank KID.
				success = false;
				log.log(Level.SEVERE, e.getMessage());
				log.log(Level.SEVERE, "Exception i getProfile()", e);
			}

			if (success == true) {
				// Get output from RPG program
				currentParameter = 1;
				// Output is read from index 1 because slot 0 of this list is input only.
				kid = (String) txt30
						.toObject(parameterList[currentParameter++]
								.getOutputData());
				// The KID program's own status. statusCode keeps the status from MNS340RM.
				String kidStatus = (String) txt2
						.toObject(parameterList[currentParameter++]
								.getOutputData());

				// Show the messages
				messageList = pgm.getMessageList();

				if (messageList.length > 0)
					log.log(Level.FINEST, "AS400Message list:");

				// Show each message
				for (int i = 0; i < messageList.length; ++i) {
					// Show each message
					AS400Message message = messageList[i];
					log.log(Level.FINEST, message.toString());
				}

				log.log(Level.FINEST, "Statuskode etter kall av "+RPG_KID_PROGRAM+" er '" + kidStatus
						+ "'.");

				// A failed KID lookup does not fail the profile
				if (kidStatus.equals(SUCCESS_STATUS) == false) {
					log.log(Level.FINER, "Klarte ikke å hente ut KID fordi pmsta='"
							+ kidStatus + "'. ");
				} else {
					log.log(Level.FINER, "Hentet ut KID, OK. pmsta=" + kidStatus);
				}
			} else {
				// Show the messages
				messageList = pgm.getMessageList();

				log
						.log(Level.SEVERE,
								"pgm.run() feilet for henting av personlige opplysninger. Detaler:");
				// Show each message
				for (int i = 0; i < messageList.length; ++i) {
					// Show each message
					AS400Message message = messageList[i];
					log.log(Level.SEVERE, message.toString());
				}
				// Resets kid to the blank default in case anything above had changed it.
				kid = " ";
			}
		}

		// The constructor calls convertStatus, which calls statusCode.equals, so a null status
		// would throw here; the catch turns any such exception into a null return.
		try {
			// The constructor takes postalAddress right after postalCode, an order that differs
			// from the slot order in which the values were read.
			return new Profile(memberId, name, firstAddressLine,
					secondAddressLine, countryCode, postalCode, postalAddress,
					municipalityId, privatePhoneNumber, email,
					mobilePhoneNumber, workPhoneNumber, website, statusCode,
					kid);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			log
					.log(Level.SEVERE,
							"Exception i getProfile(): Kunne ikke opprette Profile. Statuskode: "
									+ statusCode, e);
			return null;
		}

	}

	/**
	 * Updates personal information.
	 */

	public static ProfileStatus updateProfile(String userId, String functionCode,
			BigDecimal fnr, BigDecimal memberId, String name,
			String firstAddressLine, String secondAddressLine,
			String countryCode, BigDecimal postalCode, String postalAddress,
			BigDecimal municipalityId, String privatePhoneNumber, String email,
			String mobilePhoneNumber, String workPhoneNumber, String website) {

		// Validate parameters
		if (userId == null || userId.equals("") || userId.length() > 10) {
			// The same userId rule as getProfile applies here, but the method returns
			// ProfileStatus.ERROR instead of null.
			log
					.log(Level.SEVERE,
							"pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.getProfile().");
			return ProfileStatus.ERROR;
		}
		// Only "1" or "2" are accepted; "0", the read mode used by getProfile, or null returns
		// ProfileStatus.ERROR without a program run.
		if (functionCode == null
				|| (functionCode.equals("1") == false && functionCode
						.equals("2") == false)) {
			log.log(Level.SEVERE, "pmfnk må være 1 eller 2 for denne operasjonen. pmfnk: "
					+ functionCode);
			return ProfileStatus.ERROR;
		}

		boolean success = false;

		// Invoke RPG program to update member data
		ProgramParameter[] parameterList = new ProgramParameter[20];
		int currentParameter = 0;
		// Fills the same 20-slot layout as getProfile, but with the caller's values instead of
		// placeholders, so each argument must fit its converter's width.
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(functionCode), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec11
				.toBytes(fnr), dec11.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec7
				.toBytes(memberId), dec7.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(name), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(firstAddressLine), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt30
				.toBytes(secondAddressLine), txt30.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt3
				.toBytes(countryCode), txt3.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec5
				.toBytes(postalCode), dec5.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(dec4
				.toBytes(municipalityId), dec4.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(privatePhoneNumber), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt64
				.toBytes(email), txt64.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(mobilePhoneNumber), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt15
				.toBytes(workPhoneNumber), txt15.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt64
				.toBytes(website), txt64.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt26
				.toBytes(postalAddress), txt26.getByteLength());
		// The four flag slots and the status slot are sent blank; the status slot is overwritten
		// by the program and read back below.
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt1
				.toBytes(" "), txt1.getByteLength());
		parameterList[currentParameter++] = new ProgramParameter(txt2
				.toBytes(" "), txt2.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(
				RPG_LIBRARY, RPG_PROGRAM, RPG_PROGRAM_TYPE), parameterList);

		// Run the program
		try {
			// A false return means the program reported failure; an exception returns
			// ProfileStatus.ERROR directly.
			if (pgm.run() == true) {
				success = true;
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			log.log(Level.SEVERE, "Exception i updateProfile()", e);
			return ProfileStatus.ERROR;
		}

		// The host messages explain the failed run, and the result is ProfileStatus.ERROR, just as
		// for invalid input.
		if (success == false) {
			// Show the messages
			AS400Message[] messageList = pgm.getMessageList();
			log
					.log(Level.SEVERE,
							"pgm.run() feilet for oppdatering av personlige opplysninger. Detaler:");
			// Show each message
			for (int i = 0; i < messageList.length; ++i) {
				// Show each message
				AS400Message message = messageList[i];
				log.log(Level.SEVERE, message.toString());
			}
			return ProfileStatus.ERROR;
		}

		// Get output from RPG program
		BigDecimal outMemberId;
		String outName;
		String outFirstAddressLine;
		String outSecondAddressLine;
		String outCountryCode;
		BigDecimal outPostalCode;
		BigDecimal outMunicipalityId;
		String outPrivatePhoneNumber;
		String outEmail;
		String outMobilePhoneNumber;
		String outWorkPhoneNumber;
		String outWebsite;
		String outPostalAddress;
		String outFlag1;
		String outFlag2;
		String outFlag3;
		String outFlag4;
		String statusCode;

		// All output slots from index 2 onward are decoded, but only statusCode affects the
		// result; the other out values are not returned.
		currentParameter = 2;
		outMemberId = (BigDecimal) dec7
				.toObject(parameterList[currentParameter++].getOutputData());
		outName = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		outFirstAddressLine = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		outSecondAddressLine = (String) txt30
				.toObject(parameterList[currentParameter++].getOutputData());
		outCountryCode = (String) txt3
				.toObject(parameterList[currentParameter++].getOutputData());
		outPostalCode = (BigDecimal) dec5
				.toObject(parameterList[currentParameter++].getOutputData());
		outMunicipalityId = (BigDecimal) dec4
				.toObject(parameterList[currentParameter++].getOutputData());
		outPrivatePhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		outEmail = (String) txt64
				.toObject(parameterList[currentParameter++].getOutputData());
		outMobilePhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		outWorkPhoneNumber = (String) txt15
				.toObject(parameterList[currentParameter++].getOutputData());
		outWebsite = (String) txt64
				.toObject(parameterList[currentParameter++].getOutputData());
		outPostalAddress = (String) txt26
				.toObject(parameterList[currentParameter++].getOutputData());
		outFlag1 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		outFlag2 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		outFlag3 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		outFlag4 = (String) txt1
				.toObject(parameterList[currentParameter++].getOutputData());
		statusCode = (String) txt2
				.toObject(parameterList[currentParameter++].getOutputData());

		// Show the messages
		AS400Message[] messageList = pgm.getMessageList();

		if (messageList.length > 0)
			log.log(Level.FINEST, "AS400Message list:");

		// Show each message
		for (int i = 0; i < messageList.length; ++i) {
			// Show each message
			AS400Message message = messageList[i];
			log.log(Level.FINEST, message.toString());
		}

		log.log(Level.FINEST, "Statuskode etter kall av " + RPG_PROGRAM + " er '"
				+ statusCode + "'.");

		// A non-blank status is mapped through Profile.convertStatus, e.g. "03" becomes
		// ADDRESS_ERROR and an unlisted code such as "42" becomes UNKNOWN_STATUS.
		if (statusCode.equals(SUCCESS_STATUS) == false) {
			log.log(Level.SEVERE,
					"Klarte ikke å oppdatere personlige opplysninger fordi pmsta='"
							+ statusCode + "'. ");
			return Profile.convertStatus(statusCode);
		} else {
			// Two blanks mean the update succeeded, and the function code sent is logged at FINER.
			log.log(Level.FINER, "pmfnk=" + functionCode);
			return ProfileStatus.OK;
		}
	}

	/**
	 * Checks member's profile. Returns whether personal information needs to be
	 * updated or not.
	 */
	public static boolean checkProfile(BigDecimal fnr, BigDecimal municipalityId,
			String userId) {

		// Validate parameters
		if (userId == null || userId.equals("") || userId.length() > 10) {
			// Invalid userId returns false, the same value as a profile that needs no update.
			log
					.log(Level.SEVERE,
							"pmusr er tom eller null eller mer enn 10 tegn lang. Avbryter operasjon ProfileRpgCall.checkProfile().");
			return false;
		}

		boolean success = false;

		// Invoke RPG program to check member data
		ProgramParameter[] parameterList = new ProgramParameter[3];
		// Three slots: fnr (dec11), municipalityId (dec4) and a two-character status preset to two
		// blanks that the program overwrites.
		parameterList[0] = new ProgramParameter(dec11.toBytes(fnr), dec11
				.getByteLength());
		parameterList[1] = new ProgramParameter(dec4.toBytes(municipalityId),
				dec4.getByteLength());
		parameterList[2] = new ProgramParameter(txt2.toBytes(SUCCESS_STATUS), txt2
				.getByteLength());

		ProgramCall pgm = new ProgramCall(sys, QSYSObjectPathName.toPath(
				RPG_LIBRARY, RPG_CHECK_PROGRAM, RPG_PROGRAM_TYPE), parameterList);

		// Run the program
		try {
			// An exception during the run logs the error and returns false.
			if (pgm.run() == true) {
				success = true;
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			log.log(Level.SEVERE, "Exception i updateProfile()", e);
			return false;
		}

		if (success == false) {
			// Show the messages
			AS400Message[] messageList = pgm.getMessageList();
			log.log(Level.SEVERE,
					"pgm.run() feilet for sjekk av profil. Detaler:");
			// Show each message
			for (int i = 0; i < messageList.length; ++i) {
				// Show each message
				AS400Message message = messageList[i];
				log.log(Level.SEVERE, message.toString());
			}
			// A failed run also returns false, so callers cannot tell it apart from a profile that
			// needs no update.
			return false;
		}

		// The status is the only output and is read from slot 2.
		String statusCode = (String) txt2.toObject(parameterList[2]
				.getOutputData());

		// Show the messages
		AS400Message[] messageList = pgm.getMessageList();

		if (messageList.length > 0)
			log.log(Level.FINEST, "AS400Message list:");

		// Show each message
		for (int i = 0; i < messageList.length; ++i) {
			// Show each message
			AS400Message message = messageList[i];
			log.log(Level.FINEST, message.toString());
		}

		log.log(Level.FINEST, "Statuskode etter kall av " + RPG_CHECK_PROGRAM
				+ " er '" + statusCode + "'.");

		// Any status other than two blanks means an update is needed, e.g. "01" returns true,
		// while two blanks return false.
		if (statusCode.equals(SUCCESS_STATUS) == false) {
			log.log(Level.FINEST,
					"Personlige opplysninger må oppdateres fordi pmsta='"
							+ statusCode + "'. ");
			return true;
		} else {
			log.log(Level.FINER, "pmsta=" + statusCode);
			return false;
		}
	}

}
