/*
 * Serves app settings, feature switches and URLs from Android resources, all read through one
 * static Resources reference. setResources must run before any getter, because every getter
 * dereferences that reference and throws NullPointerException while it is still null. Nothing is
 * cached: each call looks the value up again, so results follow whichever Resources object was set
 * last.
 */
package no.fp.prod.mobilbank;

import android.content.res.Resources;

public class AppConfig {

	/**
	 * Shared by every getter and replaced wholesale by each setResources call, so the most recent
	 * call wins.
	 */
	private static Resources resources = null;
	
	/**
	 * Stores the reference only and reads no values, so a resource id that does not resolve shows
	 * up only when its getter is called.
	 */
	public static void setResources(Resources resources) {
		AppConfig.resources = resources;
	}

	public static String getMobilbankServerBaseUrl() {
		return resources.getString(R.string.MOBILBANK_SERVER_BASE_URL);
	}
	
	public static String getHomepageLink() {
		return resources.getString(R.string.HOME_PAGE);
	}
	
	public static boolean shouldDisplayComplianceInfo() {
		return resources.getBoolean(R.bool.COMPLIANCE);
	}
	
	/**
	 * The configured integer is passed through unchanged, with no unit conversion, so callers must
	 * apply the unit they expect.
	 */
	public static int getConnectionTimeout() {
		return resources.getInteger(R.integer.CONNECTION_TIMEOUT);
	}
	
	public static int getSplashDuration() {
		return resources.getInteger(R.integer.SPLASH_DURATION);
	}
	
	public static int getSleepTimeoutSeconds() {
		return resources.getInteger(R.integer.SLEEP_TIMEOUT_SECONDS);
	}

	public static String getContactInfoURL() {
		return resources.getString(R.string.CONTACT_INFO_URL);
	}
	
	public static String getHelpURL() {
		return resources.getString(R.string.HELP_URL);
	}
	
	public static String getCreditCardInfoURL() {
		return resources.getString(R.string.CC_INFO_URL);
	}
	
	public static String getLoanInfoURL() {
		return resources.getString(R.string.LOAN_INFO_URL);
	}
	
	public static String getDetailedLoanInfoURL() {
		return resources.getString(R.string.DETAILED_LOAN_INFO_URL);
	}
	
	public static String getDetailedCreditCardInfoURL() {
		return resources.getString(R.string.DETAILED_CC_INFO_URL);
	}
	
	public static String getCompanyId() {
		return resources.getString(R.string.COMPANY_ID);
	}

	public static int getProductPeriod() {
		return resources.getInteger(R.integer.PRODUCT_PERIOD);
	}
	
	public static String getPhoneNumberNorway() {
		return resources.getString(R.string.CANCEL_CREDIT_CARD_NORWAY);
	}
	
	public static String getPhoneNumberAbroad() {
		return resources.getString(R.string.CANCEL_CREDIT_CARD_ABROAD);
	}

	public static String getSharedPrefsName() {
		return resources.getString(R.string.SHARED_PREFS_NAME);
	}
	
	public static String getBannerURL() {
		return resources.getString(R.string.BANNER_URL);
	}

	public static String getEncoding() {
		return resources.getString(R.string.ENCODING);
	}
	
	/**
	 * The feature switches below are plain boolean resources read on each call. FirstMenuFragment
	 * uses transferAllowed, paymentAllowed and productsAllowed to decide which menu buttons
	 * appear.
	 */
	public static boolean isChurnEnabled() {
		return resources.getBoolean(R.bool.CHURN);
	}

	/**
	 * True only for an exact, case-sensitive match: "NUMERIC" gives true, while "numeric" or "
	 * NUMERIC" give false.
	 */
	public static boolean isNumericPassword() {
		String inputType = resources.getString(R.string.LOGIN_INPUT_TYPE);
		return inputType.equals("NUMERIC");
	}
	
	public static boolean transferAllowed() {
		return resources.getBoolean(R.bool.TRANSFER);
	}

	public static boolean paymentAllowed() {
		return resources.getBoolean(R.bool.PAYMENT);
	}

	public static boolean productsAllowed() {
		return resources.getBoolean(R.bool.PRODUCTS);
	}
	
	public static boolean bannerAllowed() {
		return resources.getBoolean(R.bool.BANNER);
	}
	
	public static boolean shouldConfirmTransfer() {
		return resources.getBoolean(R.bool.CONFIRM_TRANSFER);
	}
	
	public static boolean shouldCheckInsurance() {
		return resources.getBoolean(R.bool.CHECK_INSURANCE);
	}

	public static boolean isAddressEditingAllowed() {
		return resources.getBoolean(R.bool.EDIT_ADDRESS);
	}

	public static boolean shouldDisplayMemberId() {
		return resources.getBoolean(R.bool.MEMBER_ID);
	}

}
