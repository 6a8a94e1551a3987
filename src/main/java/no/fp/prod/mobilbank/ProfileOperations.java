/*
 * Reads and updates the user's profile on the server and keeps one ProfileData in a static field.
 * getRefreshedProfileData fetches the profile JSON and maps it to a new ProfileData, converting
 * numeric ids and the mobile number to int. uploadProfileData stores the given object and posts it
 * back as JSON, turning the ints into BigDecimal again. Each response's session id is written to
 * ClientSession before the method returns.
 */
package no.fp.prod.mobilbank;

import java.math.BigDecimal;

import no.fp.prod.mobilbank.activities.ProfileActivity;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;
import no.brivovel.mobilbank.enums.ProfileStatus;
import no.brivovel.mobilbank.json.ProfileJson;
import no.brivovel.mobilbank.json.ProfileResponseJson;

public class ProfileOperations {

	/**
	 * Only uploadProfileData assigns this field. getRefreshedProfileData returns a new local
	 * object without storing it, so getProfileData keeps fetching until a profile has been
	 * uploaded.
	 */
	private static ProfileData profileData;

	/**
	 * Returnerer bufret ProfileData, eller henter den fra serveren om den
	 * ikke er bufret.
	 * 
	 * @return ProfileData
	 * @throws AppErrorException
	 * @throws InvalidSessionException
	 * @throws ServerFaultException
	 * @throws NetworkErrorException
	 */
	public static ProfileData getProfileData() throws AppErrorException,
			InvalidSessionException, ServerFaultException,
			NetworkErrorException {

		if (profileData == null) {
			return getRefreshedProfileData();
		} else {
			// return bufferet profildata
			return profileData;
		}
	}

	public static ProfileData getRefreshedProfileData()
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {

		ProfileJson profileJson = null;

		profileJson = requestProfile();

		ProfileData profileData = new ProfileData();

		ClientSession.setSessionId(profileJson.getSessionId());

		profileData.setStatus(profileJson.getStatus());
		// doubleValue followed by an int cast drops any fraction, so 1234.0 becomes 1234. Values
		// outside the int range are clamped to Integer.MIN_VALUE or MAX_VALUE.
		profileData.setMemberId((int) profileJson.getMemberId().doubleValue());
		profileData.setPostalCode((int) profileJson.getPostalCode().doubleValue());
		profileData.setMunicipalityId((int) profileJson.getMunicipalityId()
				.doubleValue());
		profileData.setName(profileJson.getName());
		profileData.setFirstAddressLine(profileJson.getFirstAddressLine());
		profileData.setSecondAddressLine(profileJson.getSecondAddressLine());
		profileData.setCountryCode(profileJson.getCountryCode());
		profileData.setPostalAddress(profileJson.getPostalAddress());
		profileData.setPrivatePhoneNumber(profileJson.getPrivatePhoneNumber());
		profileData.setEmail(profileJson.getEmail());
		profileData.setWorkPhoneNumber(profileJson.getWorkPhoneNumber());
		profileData.setWebsite(profileJson.getWebsite());
		profileData.setKid(profileJson.getKid());
		
		// An empty string maps to 0, which uploadProfileData turns back into an empty string;
		// numbers above 2147483647 fail parseInt like non-digits do.
		if (profileJson.getMobilePhoneNumber().equals("")) 
			profileData.setMobilePhoneNumber(0);
		else 
		{
			try
			{
				profileData.setMobilePhoneNumber(Integer.parseInt(profileJson
					.getMobilePhoneNumber()));
			}
			catch (NumberFormatException e)
			{
				// The parse failure is rethrown as AppErrorException, so callers handle it with
				// the other declared errors.
				throw new AppErrorException("NumberFormatException ved parsing av mobilnummer"); 
			}
		}
		
		return profileData;
	}
	

	public static ProfileStatus uploadProfileData(ProfileData profileData)
			throws ServerFaultException, InvalidSessionException,
			NetworkErrorException, AppErrorException {
		// The object is cached before the request is sent, so it stays cached even if the upload
		// throws.
		ProfileOperations.profileData = profileData;
		// The current session id from ClientSession goes into the body as well as the request
		// path.
		ProfileJson profileJson = new ProfileJson(
				ProfileOperations.profileData.getStatus(), new BigDecimal(
						ProfileOperations.profileData.getMemberId()),
				new BigDecimal(ProfileOperations.profileData.getPostalCode()),
				new BigDecimal(ProfileOperations.profileData
						.getMunicipalityId()), ClientSession.getSessionId(),
				ProfileOperations.profileData.getName(),
				ProfileOperations.profileData.getFirstAddressLine(),
				ProfileOperations.profileData.getSecondAddressLine(),
				ProfileOperations.profileData.getCountryCode(),
				ProfileOperations.profileData.getPostalAddress(),
				ProfileOperations.profileData.getPrivatePhoneNumber(),
				ProfileOperations.profileData.getEmail(),
				ProfileOperations.profileData.getMobilePhoneNumber() == 0 ? ""
						: String
								.valueOf(ProfileOperations.profileData
										.getMobilePhoneNumber()),
				ProfileOperations.profileData.getWorkPhoneNumber(),
				ProfileOperations.profileData.getWebsite(),
				ProfileOperations.profileData.getKid());

		ProfileResponseJson profileResponseJson = requestUpdate(profileJson);

		ClientSession.setSessionId(profileResponseJson.getSessionId());

		return profileResponseJson.getStatus();
	}

	private static ProfileResponseJson requestUpdate(ProfileJson profileJson)
			throws AppErrorException, InvalidSessionException,
			ServerFaultException, NetworkErrorException {
		// POST to deviceId/<device id>/sessionId/<session id>/update with the profile JSON as
		// body.
		return (ProfileResponseJson) ServerUtility.getJsonFromServer("POST",
				"deviceId/" + ClientSession.getDeviceId() + "/sessionId/"
						+ ClientSession.getSessionId() + "/update",
				profileJson.jsonToString(), ProfileResponseJson.class);
	}

	public static void deleteBufferedProfileData() {
		// Resets the screen's retrieved flag together with the cache, so both are cleared at once.
		ProfileActivity.PROFILE_RETRIEVED = false;
		profileData = null;
	}

	private static ProfileJson requestProfile() throws AppErrorException,
			InvalidSessionException, ServerFaultException,
			NetworkErrorException {

		// GET with an empty body; the response carries the next session id.
		return (ProfileJson) ServerUtility.getJsonFromServer("GET",
				"deviceId/" + ClientSession.getDeviceId() + "/sessionId/"
						+ ClientSession.getSessionId() + "/profile", "",
				ProfileJson.class);
	}
}
