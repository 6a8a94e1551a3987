/*
 * Collects static helpers that a banking app shares: styling buttons and caching fonts, reading
 * screen size, formatting amounts, account numbers and date strings, computing a modulus-11 check
 * digit and an unsalted SHA-256 hex digest, and keeping string values in a password-protected
 * KeyStore file. Fonts, display metrics, the URL encoding name and the KeyStore are cached in
 * static fields on first use and reused by later calls. The KeyStore path runs loadKeyStore, then
 * a change through updateKeyStore or deleteFromKeyStore, then storeAwayKeyStore, which rewrites
 * the whole file. The last group of helpers checks the runtime environment: build tags, files that
 * exist, and the output of a spawned command.
 */
package no.fp.prod.mobilbank;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import no.fp.prod.mobilbank.activities.BrivovelBaseActivity;

import org.jasypt.digest.StandardStringDigester;

public class Utility {

    private static final String ENCRYPTION_ALGORITHM = "SHA-256";
    private static final String CURRENT_ALGORITHM = "AES";
    private static final String PRIOR_ALGORITHM = "DES";
    /**
     * Iteration count handed to the digester in encrypt; changing it changes every digest, so
     * values computed earlier would no longer match.
     */
    private static final int ITERATIONS = 555;

    private static final String HEXADECIMAL = "hexadecimal";
    public static final String OK = "OK";
    public static final String BLANK = "";
    public static final String CHURN = "L";
    public static final int MIN_SCREEN_WIDTH = 768;
    public static final int MIN_SCREEN_HEIGHT = 1080;
    public static TestSecuredConnection connectionTest;

    private static Typeface defaultFont;
    private static Typeface mainFont;
    private static Typeface regularFont;
    private static Typeface secondaryFont;

    /**
     * Cached after the first loadKeyStore call, so every later read and write works on the same
     * in-memory store.
     */
    private static KeyStore keyStore;
    /**
     * Shared by getScreenHeight and getScreenWidth, which overwrite it on each call.
     */
    private static DisplayMetrics metrics = new DisplayMetrics();
    private static String encoding;
    /**
     * Used both to load and store the KeyStore file and to protect each entry, so all three must
     * use the same value.
     */
    private static final String PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    private Utility() {
    }

    /**
     * Sets the button's typeface, an 8 pt text size and left-only padding, and tints its left
     * compound drawable (index 0), so the button must already have one. The drawable is wrapped
     * and mutated before tinting so the tint stays on this button and does not reach other views
     * that share the same drawable resource.
     */
    public static void setButtonAttributes(Button button, ViewGroup vg, int padding) {
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setTypeface(getMainFont(vg.getContext()));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        button.setCompoundDrawablePadding(padding);

        Drawable img = button.getCompoundDrawables()[0];
        img = DrawableCompat.wrap(img);
        DrawableCompat.setTint(img.mutate(), ContextCompat.getColor(vg.getContext(), R.color.tint));
        button.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        button.setPadding(padding, 0, 0, 0);
    }

    /**
     * Left-pads a non-negative code to four digits, e.g. 7 gives "0007" and 123 gives "0123";
     * codes of 1000 or more are returned as they are.
     */
    public static String postalCodeString(int code) {
        String returnString;

        if (code < 10) {
            returnString = "000" + code;
        } else if (code < 100) {
            returnString = "00" + code;
        } else if (code < 1000) {
            returnString = "0" + code;
        } else {
            returnString = String.valueOf(code);
        }

        return returnString;
    }

    /**
     * Converts density-independent pixels to pixels for the current display; the cast truncates,
     * e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int getPixelValue(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * The font is loaded once from the assets of the first context passed in and then served from
     * the static field, so the same instance is returned to every caller.
     */
    public static Typeface getMainFont(Context applicationContext) {
        if (mainFont == null)
            mainFont = Typeface.createFromAsset(applicationContext.getResources().getAssets(), "FiraSans-SemiBold.ttf");

        return mainFont;
    }

    public static Typeface getRegularFont(Context applicationContext) {
        if (regularFont == null)
            regularFont = Typeface.createFromAsset(applicationContext.getResources().getAssets(), "FiraSans-Regular.ttf");

        return regularFont;
    }

    public static Typeface getSecondaryFont(Context applicationContext) {
        if (secondaryFont == null)
            secondaryFont = Typeface.createFromAsset(applicationContext.getResources().getAssets(), "Gravity-Bold.otf");

        return secondaryFont;
    }

    /**
     * Ignores its context argument and builds a normal-style system typeface by family name,
     * cached like the other fonts.
     */
    public static Typeface getDefaultFont(Context applicationContext) {
        if (defaultFont == null)
            defaultFont = Typeface.create("roboto", Typeface.NORMAL);

        return defaultFont;
    }

    /**
     * True when either dimension is at or below its limit, e.g. 720x1280 is small because of the
     * width, while 1080x1920 is not.
     */
    public static boolean hasSmallScreen(Context context) {
        return getScreenHeight(context) <= MIN_SCREEN_HEIGHT || getScreenWidth(context) <= MIN_SCREEN_WIDTH;
    }

    /**
     * The context must be an Activity, or the cast throws a ClassCastException; the reading is
     * written into the shared metrics field.
     */
    public static int getScreenHeight(Context context) {
        if (metrics == null) metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (metrics == null) metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * Calculates modulus 11 on the string provided.
     *
     * @param value the string to calculate.
     * @return the modulus 11 of the string.
     */
    public static String modulus11(String value) throws NumberFormatException {
        // Weights run from 10 down for each character from the left, e.g. "12" gives 10*1 + 9*2 =
        // 28 and 28 % 11 = 6, so the result is 11 - 6 = "5".
        int length = value.length();
        String modulus11String = "";
        int product = 0;
        int matched = 10;
        for (int i = 1; i <= length; i++) {
            char digit = value.charAt(i - 1);
            product += (matched - i + 1) * Character.getNumericValue(digit);
        }
        int modulus11 = product % 11;
        // A remainder of 0 gives "0" and a remainder of 1 gives "X", because 11 minus 1 would be
        // the two-digit value 10.
        if (modulus11 == 0) {
            modulus11String = "0";
        } else if (modulus11 == 1) {
            modulus11String = "X";
        } else {
            modulus11 = 11 - modulus11;
            modulus11String = ((Integer)modulus11).toString();
        }
        return modulus11String;
    }

    /**
     * Produces a one-way SHA-256 hex digest rather than reversible ciphertext; with a zero salt
     * size the same input always gives the same output, so results can be compared directly.
     */
    public static String encrypt(String text) {
        StandardStringDigester digester = new StandardStringDigester();
        digester.setAlgorithm(ENCRYPTION_ALGORITHM);
        digester.setIterations(ITERATIONS);
        digester.setSaltSizeBytes(0);
        digester.setStringOutputType(HEXADECIMAL);

        return digester.digest(text);
    }

    /**
     * Formats with '.' for grouping and ',' for decimals whatever the device locale, e.g.
     * 1234567.891 with the amount pattern gives "1.234.567,89".
     */
    private static String customFormat(String pattern, double value ) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);

        return decimalFormat.format(value);
    }

    public static String displayNumbersAsString(double value) {
        return customFormat("###,###,###,##0.00", value);
    }

    /**
     * The value is first zero-padded to 11 integer digits, e.g. 12345678901 gives
     * "12345678901,00", which is cut as 1234.56.78901; a five-digit number such as 12345 yields
     * just the characters at 6 to 11, "12345".
     */
    public static String displayAccountNumber(double accountNumber) {
        String returnedString = customFormat("00000000000.00", accountNumber);

        if (accountNumber >= 10000 && accountNumber <= 99999) {
            returnedString = returnedString.substring(6, 11);
        } else {
            returnedString = returnedString.substring(0, 4) + "." + returnedString.substring(4, 6) + "." + returnedString.substring(6, 11);
        }

        return returnedString;
    }

    /**
     * Same length rule without separators, e.g. 12345 gives "12345" and 123 gives "00000000123".
     */
    public static String displayUnformattedAccountNumber(double accountNumber) {
        String returnedString;

        if (accountNumber >= 10000 && accountNumber <= 99999) {
            returnedString = customFormat("00000", accountNumber);
        } else {
            returnedString = customFormat("00000000000", accountNumber);
        }

        return returnedString;
    }

    /**
     * Reformats a yyyyMMdd string as dd.MM.yyyy; if parsing fails the stack trace is printed and
     * an empty string is returned.
     */
    public static String formatIsoToEuroDate(String isoDate) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(isoDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Splits exactly six characters into three pairs joined by the delimiter, which defaults to
     * "."; any other length or null gives "".
     */
    public static String formatDateDDMMYY(String stringDate, String delimiter) {
        if (stringDate != null && stringDate.length() == 6) {
            if (delimiter == null) delimiter = ".";

            return stringDate.substring(0, 2) + delimiter +
                    stringDate.substring(2, 4) + delimiter +
                    stringDate.substring(4, 6);
        } else {
            return "";
        }
    }

    public static String convertSixDigitDate(String ddmmyy, String delimiter) {
        if (ddmmyy == null || !(ddmmyy.length() == 6)) return "";

        // The current year divided by 100 gives the century digits, which are put in front of the
        // last pair, so the two-digit year is read as belonging to the current century.
        String century = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) / 100);
        if (delimiter == null) delimiter = ".";

        return ddmmyy.substring(0, 2) + delimiter +
               ddmmyy.substring(2, 4) + delimiter +
               century +
               ddmmyy.substring(4, 6);
    }

    /**
     * Returns true only if every character is a digit or '-'; the loop stops at the first other
     * character, and an empty string gives true because the loop never runs.
     */
    public static boolean isCustomerId(String text) {
        char[] array = text.toCharArray();
        boolean isDigitOrDash = true;

        for (char character : array ) {
            isDigitOrDash = (character >= '0' && character <= '9') || character == '-';
            if (!isDigitOrDash) break;
        }

        return isDigitOrDash;
    }

    /**
     * Trims the text, then cuts anything longer to maxLength - 3 characters plus "...", e.g.
     * "abcdefghij" with 8 gives "abcde..."; maxLength below 3 makes substring throw.
     */
    public static String checkLength(String original, int maxLength) {
        if (original == null) return "";

        original = original.trim();
        if (original.length() > maxLength) {
            original = original.substring(0, maxLength - 3) + "...";
        }

        return original;
    }

    /**
     * Maps a one-letter code (after trimming) to a localized string from the shared base-activity
     * context; null or blank gives the unknown text, and any code not listed falls through to the
     * annual text.
     */
    public static String getFrequencyDescription(String value) {
        if (value == null || value.trim().length() == 0) {
            return BrivovelBaseActivity.getContext().getString(R.string.unknown);
        } else if (value.trim().equals("M")) {
            return BrivovelBaseActivity.getContext().getString(R.string.monthly);
        } else if (value.trim().equals("B")) {
            return BrivovelBaseActivity.getContext().getString(R.string.bi_monthly);
        } else if (value.trim().equals("K")) {
            return BrivovelBaseActivity.getContext().getString(R.string.quarterly);
        } else if (value.trim().equals("T")) {
            return BrivovelBaseActivity.getContext().getString(R.string.tertiary);
        } else if (value.trim().equals("H")) {
            return BrivovelBaseActivity.getContext().getString(R.string.semiannually);
        } else {
            return BrivovelBaseActivity.getContext().getString(R.string.annually);
        }
    }

    /**
     * The text must already be Spannable or the cast throws. Each URLSpan is replaced over the
     * same range by a URLSpanNoUnderline that carries the same URL, and the text is then set back
     * on the view.
     */
    public static void stripUnderlines(TextView textView) {
        Spannable span = (Spannable) textView.getText();
        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = span.getSpanStart(urlSpan);
            int end = span.getSpanEnd(urlSpan);
            span.removeSpan(urlSpan);
            span.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, 0);
        }
        textView.setText(span);
    }

    /**
     * Builds "integer.fraction" from two digit strings, e.g. ("12", "5") gives "12.05", ("12",
     * "50") gives "12.50" and two blanks give "0.00"; non-numeric parts make Long.valueOf throw
     * NumberFormatException.
     */
    public static String amountAsString(String integerPart, String rest) {
        integerPart = integerPart == null ? "" : integerPart;
        rest = rest == null ? "" : rest;

        integerPart = integerPart.trim();
        rest = rest.trim();

        if (integerPart.length() == 0 && rest.length() == 0) {
            return "0.00";
        }

        // Only a blank or all-zero integer part becomes "0"; other values are kept as typed, so
        // "007" stays "007".
        integerPart = integerPart.length() == 0 || Long.valueOf(integerPart) == 0 ? "0" : integerPart;
        integerPart += ".";

        if (rest.length() == 0 || Long.valueOf(rest) == 0) {
            integerPart += "00";
        } else if (rest.length() < 2) {
            integerPart += "0" + rest;
        } else {
            integerPart += rest;
        }

        return integerPart;
    }

    public static String urlEncodeString(String content) {
        // The encoding name is fetched from AppConfig once and cached; if encoding fails the input
        // is returned unchanged.
        if (encoding == null) encoding = AppConfig.getEncoding();

        String returnString;
        try {
            returnString = URLEncoder.encode(content, encoding);
        } catch (Exception e) {
            returnString = content;
        }

        return returnString;
    }

    /**
     * Static holder for a connection test object so that unrelated callers can share it.
     */
    public static void setConnectionTest(TestSecuredConnection connection) {
        connectionTest = connection;
    }

    public static TestSecuredConnection getConnectionTest() {
        return connectionTest;
    }

    /**
     * Creates the store of the platform default type and loads it from the app's files directory.
     * If that load fails, for example because the file does not exist yet, it loads an empty store
     * instead, so a first run still gets a usable store. Null is returned only when the store
     * cannot be created or the empty load fails with an error other than IOException.
     */
    public static KeyStore loadKeyStore() {
        if (keyStore == null) {
            FileInputStream fis = null;

            try {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            } catch (Exception e) {
                return null;
            }

            try {
                fis = new FileInputStream(getFilePath());

                keyStore.load(fis, PASSWORD.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    keyStore.load(null);

                    if (fis != null) fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
        }

        return keyStore;
    }

    private static String getFilePath() {
        // The file is named after the default KeyStore type, so loading and storing always use the
        // same path.
        return BrivovelBaseActivity.getContext().getFilesDir().getAbsolutePath() + File.separator + KeyStore.getDefaultType();
    }

    /**
     * Uses the raw bytes of the string as key material, so readFromKeyStore can turn the encoded
     * key back into the same string; the algorithm name only labels the key and defaults to the
     * older algorithm when null.
     */
    private static SecretKey getSecretKeyUsingAlgorithm(String algorithm, String uuid) {
        if (uuid == null) return null;

        algorithm = algorithm == null ? PRIOR_ALGORITHM : algorithm;

        return new SecretKeySpec(uuid.getBytes(), algorithm);
    }

    /**
     * A null value deletes the entry instead of storing one; both paths write the store back to
     * its file.
     */
    public static boolean saveToKeyStore(String identifier, String uuid) {
        final KeyStore keyStore = loadKeyStore();

        if (keyStore == null) return false;

        if (uuid == null) {
            return deleteFromKeyStore(keyStore, identifier);
        } else {
            final SecretKey secretKey = getSecretKeyUsingAlgorithm(pickAlgorithm(), uuid);

            return updateKeyStore(keyStore, secretKey, identifier);
        }
    }

    private static boolean deleteFromKeyStore(KeyStore keyStore, String identifier) {
        try {
            keyStore.deleteEntry(identifier);
            storeAwayKeyStore(keyStore);
            return true;
        } catch (KeyStoreException kse) {
            kse.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the store is unavailable, when there is no entry (the null entry throws
     * inside the try block and is caught), or when the entry is not a secret-key entry.
     */
    public static String readFromKeyStore(String identifier) {
        String text = null;

        KeyStore keyStore = loadKeyStore();

        if (keyStore == null) return null;

        KeyStore.SecretKeyEntry secretKeyEntry = null;
        KeyStore.ProtectionParameter protParam = buildParameter();

        try {
            secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(identifier, protParam);
            text = new String(secretKeyEntry.getSecretKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    private static String pickAlgorithm() {
        String algorithm;

        // Chooses the label stored with the key by API level, AES from Android M onward and DES
        // before that; the key bytes are the same either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            algorithm = CURRENT_ALGORITHM;
        } else {
            algorithm = PRIOR_ALGORITHM;
        }

        return algorithm;
    }

    private static boolean updateKeyStore(KeyStore keyStore, SecretKey secretKey, String identifier ) {
        if ((secretKey == null) || (identifier == null) || (keyStore == null)) return false;

        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);

        try {
            final KeyStore.ProtectionParameter protParam = buildParameter();

            keyStore.setEntry(identifier, secretKeyEntry, protParam);
            storeAwayKeyStore(keyStore);
            return true;
        } catch (KeyStoreException kse) {
            kse.printStackTrace();

            return false;
        }
    }

    private static KeyStore.ProtectionParameter buildParameter() {
        return new KeyStore.PasswordProtection(PASSWORD.toCharArray());
    }

    /**
     * Writes the whole store over the file; failures are only printed, so the true returned by
     * updateKeyStore and deleteFromKeyStore reflects the in-memory change alone.
     */
    public static void storeAwayKeyStore(KeyStore keyStore) {
        if (keyStore == null) return;

        try {
            FileOutputStream fos = new FileOutputStream(getFilePath());

            keyStore.store(fos, PASSWORD.toCharArray());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order and stop at the first true, so the process in morpheus is started
     * only when the two cheaper checks both return false.
     */
    public static boolean isKevinKowalewski() {
        return neo() || trinity() || morpheus();
    }

    private static boolean neo() {
        String buildTags = Build.TAGS;

        // Checks whether the build tags contain the string returned by
        // StringPathsGenerator.eleventhPath().
        return buildTags != null && buildTags.contains(StringPathsGenerator.eleventhPath());
    }

    private static boolean trinity() {
        String[] pathArray = { StringPathsGenerator.firstPath(),    StringPathsGenerator.secondPath(),   StringPathsGenerator.thirdPath(),
                               StringPathsGenerator.fourthPath(),   StringPathsGenerator.fifthPath(),    StringPathsGenerator.sithPath(),
                               StringPathsGenerator.se7enthPath(),  StringPathsGenerator.eighthPath(),   StringPathsGenerator.ninthPath()
                             };
        File file = null;

        // Returns true as soon as any of the nine paths exists on the file system.
        for (String filePath : pathArray) {
            file = new File(filePath);
            if (file.exists()) return true;
        }

        return false;
    }

    private static boolean morpheus() {
        Process process = null;
        boolean returnBoolean = false;

        try {
            // Runs the two-part command and counts it as a hit when it prints at least one line;
            // any Throwable, including a missing binary, gives false, and the process is destroyed
            // in every case.
            process = Runtime.getRuntime().exec(new String[] {StringPathsGenerator.tenthPath(), StringPathsGenerator.createUs()});
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) returnBoolean = true;

            return returnBoolean;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    public static boolean accountNameLengthExceedsLimit(String accountName) {
        // A name equal to its upper-case form, including one with no letters, is allowed 14
        // characters; any other name is allowed 16.
        if (accountName.toUpperCase().equals(accountName)) {
            return accountName.length() > 14;
        }

        return accountName.length() > 16;
    }

    public static boolean balanceLengthExceedsLimit(String balance) {
        return balance.length() > 11;
    }

    public static float reduceFontSize(float fontSize, String text) {
        // The reduction per character is (fontSize + 2) / 100, but never less than 0.435, e.g.
        // size 20 and 10 characters give 20 - 10 * 0.435 = 15.65. There is no lower bound, so very
        // long text can push the result to zero or below.
        float temp = (fontSize + 2) / 100;
        temp = temp < 0.435f ? 0.435f : temp;

        return fontSize - (text.length() * temp);
    }
}
