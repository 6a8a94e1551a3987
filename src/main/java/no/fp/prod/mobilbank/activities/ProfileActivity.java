/*
 * Shows the user's profile (mobile number, email, address and, when configured, member id and KID)
 * and lets the user edit and upload it. onCreate picks editable or read-only address widgets from
 * AppConfig.isAddressEditingAllowed(). It attaches one TextWatcher that enables the update button
 * only when fields differ from the loaded profile and have valid lengths, and it starts a
 * ReadProfileTask. That task fills the shared profileData and downloadStatus fields in the
 * background and calls updateView() when it ends. saveProfile validates the input into profileData
 * and starts a WriteProfileTask; an OK result from that task disables the button and triggers a
 * fresh read if the postal code changed.
 */
package no.fp.prod.mobilbank.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.ProfileData;
import no.fp.prod.mobilbank.ProfileOperations;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Utility;
import no.brivovel.mobilbank.enums.ProfileStatus;

public class ProfileActivity extends BrivovelBaseActivity
{
    // Determines if the profile data has been successfully retrieved.
    public static boolean PROFILE_RETRIEVED = false;

    // Determines if new profile data has been successfully uploaded.
    public static boolean PROFILE_UPLOADED = false;
    /**
     * Font sizes are applied with TypedValue.COMPLEX_UNIT_PT, so they are in points.
     */
    private static final int BUTTON_FONT_SIZE = 9;
    private static final float FULL_LAYOUT_WEIGHT = 1;
    private static final int LABELS_FONT_SIZE = 8;
    /**
     * Static flag set by getRefreshedProfileData and read by the next ReadProfileTask to choose
     * the refreshed fetch; the task resets it to false after either outcome.
     */
    private static boolean REFRESH = false;
    private static final int TEXT_FIELD_FONT_SIZE = 10;
    private static final int VALUES_FONT_SIZE = 8;
    private static final float ZERO_LAYOUT_WEIGHT = 0;
    /**
     * Postal code of the last profile shown by updateView; checkPostalCodeChanged compares the
     * uploaded code against it to decide whether to fetch the profile again.
     */
    private static int zip = 0;
    private LinearLayout addressLayout;
    private TextView customerId;
    private TextView customerIdLabel;
    /**
     * Written by ReadProfileTask on its background thread and read by updateView after
     * onPostExecute.
     */
    private ProfileStatus downloadStatus;
    private LinearLayout editableAddressLayout;
    private EditText editablePostalCode;
    private EditText emailAddress;
    private TextView firstAddressLine;
    private View firstAddressLineSeparator;
    private EditText firstEditableAddressLine;
    private TextView memberId;
    private TextView memberIdLabel;
    private EditText mobilePhoneNumber;
    private ResizableTextView postalArea;
    private View postalAreaSeparator;
    private TextView postalCode;
    private View postalCodeSeparator;
    /**
     * Shared by both tasks: ReadProfileTask replaces it, saveProfile fills it from the fields and
     * WriteProfileTask uploads it. It stays null until a read succeeds or saveProfile creates an
     * empty one.
     */
    private ProfileData profileData;
    private TextView secondAddressLine;
    private View secondAddressLineSeparator;
    private EditText secondEditableAddressLine;
    private Button updateButton;
    /**
     * Written by WriteProfileTask in the background and switched on in its onPostExecute;
     * exceptions map to ERROR.
     */
    private ProfileStatus uploadStatus;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Properties set for editable profile data
        firstEditableAddressLine = (EditText) findViewById(R.id.profile_first_editable_address_line);
        firstAddressLine = (TextView) findViewById(R.id.profile_first_address_line_label);
        secondEditableAddressLine = (EditText) findViewById(R.id.profile_second_editable_address_line);
        secondAddressLine = (TextView) findViewById(R.id.profile_second_address_line_label);
        editablePostalCode = (EditText) findViewById(R.id.profile_editable_postal_code);
        postalCode = (TextView) findViewById(R.id.profile_postal_code_label);

        // Properties set for profile data to be displayed for the user
        mobilePhoneNumber = (EditText) findViewById(R.id.profile_edit_mobile);
        emailAddress = (EditText) findViewById(R.id.profile_edit_email);

        // Separator properties
        secondAddressLineSeparator = findViewById(R.id.profile_second_address_line_divider);
        firstAddressLineSeparator = findViewById(R.id.profile_first_address_line_divider);
        postalCodeSeparator = findViewById(R.id.profile_zip_divider);

        addressLayout = (LinearLayout) findViewById(R.id.profile_address_layout);
        editableAddressLayout = (LinearLayout) findViewById(R.id.profile_editable_address_layout);

        // Member id and customer id labels and actual values
        memberIdLabel = (TextView) findViewById(R.id.profile_member_label);
        customerIdLabel = (TextView) findViewById(R.id.profile_kid_label);
        memberId = (TextView) findViewById(R.id.profile_member_value);
        customerId = (TextView) findViewById(R.id.profile_kid_value);

        // Update button
        final Button button = (Button) findViewById(R.id.profile_button_update);
        // The final local copy lets the anonymous TextWatcher capture the same button that the
        // field refers to.
        updateButton = button;
        updateButton.setTypeface(Utility.getMainFont(this));
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

        // Enables the update button only when the profile fields have changed
        // and have valid lengths.
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit in any watched field, so the button state always reflects
                // the current content of all fields, not just the edited one.
                if (changed() && validateLength())
                {
                    button.setEnabled(true);
                }
                else
                {
                    button.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            private boolean validateLength()
            {
                boolean allFieldsValid = true;

                if (mobilePhoneNumber.getText().length() != 8 ||
                        emailAddress.getText().length() <= 0)
                {
                    allFieldsValid = false;
                }

                // With address editing on, the postal code must also be exactly 4 characters, e.g.
                // "0150" passes, "150" fails; in read-only mode the postal code plays no part.
                if (AppConfig.isAddressEditingAllowed())
                {
                    if (editablePostalCode.getText().length() == 4 &&
                            allFieldsValid)
                    {
                        allFieldsValid = true;
                    }
                    else
                    {
                        allFieldsValid = false;
                    }
                }

                return allFieldsValid;
            }

            private boolean changed()
            {
                // With no loaded profile there is nothing to compare against, so any input counts
                // as changed.
                if (profileData == null)
                {
                    return true;
                }

                boolean changed = false;

                // Address fields are compared only when they are editable; the postal code is
                // compared as text produced by Utility.postalCodeString from the stored number.
                if (AppConfig.isAddressEditingAllowed())
                {
                    if (!firstEditableAddressLine.getText().toString().equals(profileData.getFirstAddressLine()) ||
                            !secondEditableAddressLine.getText().toString()
                            .equals(profileData.getSecondAddressLine()) ||
                            !editablePostalCode.getText().toString()
                            .equals(Utility.postalCodeString(profileData.getPostalCode())))
                    {
                        changed = true;
                    }
                }

                if (!changed)
                {
                    // The mobile field is compared with String.valueOf of the stored int, so a
                    // stored 0 compares as "0" even though updateView shows an empty field for 0.
                    if (!mobilePhoneNumber.getText().toString().equals(String.valueOf(profileData.getMobilePhoneNumber())) ||
                            !emailAddress.getText().toString().equals(profileData.getEmail()))
                    {
                        changed = true;
                    }
                }

                return changed;
            }
        };

        // Editable mode hides the address labels and shows the EditTexts; read-only mode does the
        // opposite, and each mode takes its postal area view and separator from different layout
        // ids.
        if (AppConfig.isAddressEditingAllowed())
        {
            // Properties set for the postal area settings and field display
            postalArea = (ResizableTextView) findViewById(R.id.profile_editable_postal_area);
            firstAddressLine.setVisibility(View.GONE);
            firstEditableAddressLine.setVisibility(View.VISIBLE);
            secondAddressLine.setVisibility(View.GONE);
            secondEditableAddressLine.setVisibility(View.VISIBLE);
            postalCode.setVisibility(View.GONE);
            editablePostalCode.setVisibility(View.VISIBLE);

            // Adjust the layout of the editable postal area
            LinearLayout postalCodeAreaLayout = (LinearLayout) findViewById(R.id.profile_editable_postal_area_layout);
            LinearLayout.LayoutParams postalCodeAreaLayoutParams = (LinearLayout.LayoutParams) postalCodeAreaLayout.getLayoutParams();
            // New LayoutParams are built to set the weight, so the existing left margin is saved
            // here and copied back; otherwise it would be lost.
            int leftMargin = postalCodeAreaLayoutParams.leftMargin;
            // The postal area and postal code layouts get weights 0.68 and 0.32, which sum to 1.
            postalCodeAreaLayoutParams = new LinearLayout.LayoutParams(
                    postalCodeAreaLayoutParams.width,
                    postalCodeAreaLayoutParams.height,
                    .68f // update weight
            );
            postalCodeAreaLayoutParams.leftMargin = leftMargin;
            postalCodeAreaLayout.setLayoutParams(postalCodeAreaLayoutParams);

            LinearLayout postalCodeLayout = (LinearLayout) findViewById(R.id.profile_editable_postal_code_layout);
            LinearLayout.LayoutParams postalCodeLayoutParams = (LinearLayout.LayoutParams) postalCodeLayout.getLayoutParams();
            postalCodeLayoutParams = new LinearLayout.LayoutParams(
                    postalCodeLayoutParams.width,
                    postalCodeLayoutParams.height,
                    .32f // update weight
            );
            postalCodeLayout.setLayoutParams(postalCodeLayoutParams);

            // Address fields get the watcher only in editable mode; the mobile and email watchers
            // are added below for both modes.
            secondEditableAddressLine.addTextChangedListener(textWatcher);
            firstEditableAddressLine.addTextChangedListener(textWatcher);
            editablePostalCode.addTextChangedListener(textWatcher);
            postalAreaSeparator = findViewById(R.id.profile_editable_area_divider);
            editableAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        }
        else
        {
            postalArea = (ResizableTextView) findViewById(R.id.profile_postal_area_label);
            firstAddressLine.setVisibility(View.VISIBLE);
            firstEditableAddressLine.setVisibility(View.GONE);
            secondAddressLine.setVisibility(View.VISIBLE);
            secondEditableAddressLine.setVisibility(View.GONE);
            postalCode.setVisibility(View.VISIBLE);
            editablePostalCode.setVisibility(View.GONE);
            postalAreaSeparator = findViewById(R.id.profile_area_divider);
            editableAddressLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        }

        // Whichever postal area view was picked above is shown.
        postalArea.setVisibility(TextView.VISIBLE);

        // Add the text change listeners and set visibilities for the remaining fields
        mobilePhoneNumber.addTextChangedListener(textWatcher);
        emailAddress.addTextChangedListener(textWatcher);
        mobilePhoneNumber.setVisibility(TextView.VISIBLE);
        emailAddress.setVisibility(TextView.VISIBLE);

        // Set regular font and text size on the address and contact fields.
        setRegularFont(secondEditableAddressLine, TEXT_FIELD_FONT_SIZE);
        setRegularFont(firstEditableAddressLine, TEXT_FIELD_FONT_SIZE);
        setRegularFont(editablePostalCode, TEXT_FIELD_FONT_SIZE);
        setRegularFont(mobilePhoneNumber, TEXT_FIELD_FONT_SIZE);
        setRegularFont(secondAddressLine, TEXT_FIELD_FONT_SIZE);
        setRegularFont(firstAddressLine, TEXT_FIELD_FONT_SIZE);
        setRegularFont(emailAddress, TEXT_FIELD_FONT_SIZE);
        setRegularFont(postalCode, TEXT_FIELD_FONT_SIZE);

        memberId.setTypeface(Utility.getMainFont(this));
        memberId.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
        customerId.setTypeface(Utility.getMainFont(this));
        customerId.setTextSize(TypedValue.COMPLEX_UNIT_PT, VALUES_FONT_SIZE);
        memberIdLabel.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
        memberIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);
        customerIdLabel.setTypeface(Utility.getSecondaryFont(this), Typeface.BOLD);
        customerIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, LABELS_FONT_SIZE);

        // Adjust layouts and visibilities based on whether member id should be
        // displayed
        if (AppConfig.shouldDisplayMemberId())
        {
            findViewById(R.id.profile_member_layout).setVisibility(LinearLayout.VISIBLE);
        }
        else
        {
            // Set the weight of the main layout to FULL_LAYOUT_WEIGHT
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.profile_main_layout);
            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            // With the member section hidden, the main layout gets weight 1 and the member layout
            // weight 0, so the main layout takes the freed space.
            mainLayoutParams.weight = FULL_LAYOUT_WEIGHT;
            mainLayout.setLayoutParams(mainLayoutParams);

            // Set the weight of the member id and KID layout to zero
            LinearLayout memberLayout = (LinearLayout) findViewById(R.id.profile_member_layout);
            LinearLayout.LayoutParams memberLayoutParams = (LinearLayout.LayoutParams) memberLayout.getLayoutParams();
            memberLayoutParams.weight = ZERO_LAYOUT_WEIGHT;
            memberLayout.setLayoutParams(memberLayoutParams);
        }

        // If there is no network, cancel and display message
        if (!isNetworkAvailable())
        {
            showToast(R.string.no_network_message);
        }
        else
        {
            // Fetch refreshed profile data from the server
            getRefreshedProfileData();
        }
    }

    /**
     * Applies the regular font and a point-based size to any TextView, including the EditTexts.
     */
    private void setRegularFont(TextView textView, int size)
    {
        textView.setTypeface(Utility.getRegularFont(this));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, size);
    }

    private void updateView()
    {
        // Fills the fields only when the last read returned OK; on any other status, including
        // ERROR from an exception, it only hides the separators.
        if (downloadStatus == ProfileStatus.OK)
        {
            // Variables to hold the second address line, first address line, postal,
            // code, and postal area
            String secondAddressString = profileData.getSecondAddressLine();
            String firstAddressString = profileData.getFirstAddressLine();
            // Every source string that may be null is replaced by "" below, so the later isEmpty
            // and trim calls cannot fail on null.
            String postalCodeString = Utility.postalCodeString(profileData.getPostalCode());
            String postalAreaString = profileData.getPostalAddress();

            // If either of the necessary string values are null, set them to an
            // empty string
            if (postalAreaString == null)
            {
                postalAreaString = "";
            }

            if (postalCodeString == null)
            {
                postalCodeString = "";
            }

            if (firstAddressString == null)
            {
                firstAddressString = "";
            }

            if (secondAddressString == null)
            {
                secondAddressString = "";
            }

            // Get rid of any surrounding spaces
            postalAreaString = postalAreaString.trim();

            // With editing disabled, this should be shown
            if (!AppConfig.isAddressEditingAllowed())
            {
                // Display line divider for whatever is not empty and
                // hide the label if it is empty
                // Do not allow the first address line label to appear if it is empty
                if (firstAddressString.isEmpty())
                {
                    // In read-only mode an empty address line hides both the label and its
                    // divider; a non-empty line shows the divider and the trimmed text.
                    firstAddressLineSeparator.setVisibility(View.GONE);
                    firstAddressLine.setVisibility(View.GONE);
                }
                else
                {
                    firstAddressLineSeparator.setVisibility(View.VISIBLE);
                    firstAddressLine.setText(firstAddressString.trim());
                }

                // Do not allow the second address line label to appear if it is empty
                if (secondAddressString.isEmpty())
                {
                    secondAddressLineSeparator.setVisibility(View.GONE);
                    secondAddressLine.setVisibility(View.GONE);
                }
                else
                {
                    secondAddressLineSeparator.setVisibility(View.VISIBLE);
                    secondAddressLine.setText(secondAddressString.trim());
                }

                // Hide the postal code divider if the postal code is empty
                if (postalCodeString.isEmpty())
                {
                    postalCodeSeparator.setVisibility(View.GONE);
                }
                else
                {
                    postalCodeSeparator.setVisibility(View.VISIBLE);
                }

                // The postal area divider is always shown in read-only mode and always hidden in
                // editable mode, whatever the postal area text is.
                postalAreaSeparator.setVisibility(View.VISIBLE);
                postalCode.setText(postalCodeString);
            }
            else
            {
                // In editable mode the loaded values go into the EditTexts, which fires the
                // TextWatcher; because the values now equal profileData, changed() returns false
                // and the button stays disabled.
                firstEditableAddressLine.setText(firstAddressString.trim());
                secondEditableAddressLine.setText(secondAddressString.trim());
                editablePostalCode.setText(postalCodeString);
                postalAreaSeparator.setVisibility(View.GONE);
            }

            // Display message if postal area is unavailable.
            if (postalAreaString.isEmpty())
            {
                // An empty postal area (after trimming) shows the localized "unavailable" text
                // instead, and that text is what gets stored back into profileData below.
                postalAreaString = getResources().getString(R.string.unavailable);
            }

            // Retrieve each profile variable separately
            mobilePhoneNumber.setText((profileData.getMobilePhoneNumber() == 0) ? "" :
                    String.valueOf(profileData
                            .getMobilePhoneNumber()));
            // The mobile number above shows as empty when the stored number is 0; otherwise it
            // shows its decimal digits.
            emailAddress.setText(profileData.getEmail());
            postalArea.setText(postalAreaString);
            // Caps the resizable postal area text at 20 units converted to pixels by
            // Utility.getPixelValue; the regular font size is then applied as for the other
            // fields.
            postalArea.setMaxTextSize(Utility.getPixelValue(20, this));
            setRegularFont(postalArea, TEXT_FIELD_FONT_SIZE);
            // Remembered so that a successful upload can tell whether the postal code changed and
            // a refresh is needed.
            zip = profileData.getPostalCode();

            // Store the trimmed postal area string
            profileData.setPostalAddress(postalAreaString);

            // Show only if user should see member id and KID
            if (AppConfig.shouldDisplayMemberId())
            {
                // Member id and KID are filled only when the configuration shows the member
                // section.
                memberId.setText(String.valueOf(profileData.getMemberId()));
                customerId.setText(profileData.getKid());
            }
        }
        else
        {
            // The profile could not be retrieved, so hide the separators
            secondAddressLineSeparator.setVisibility(View.GONE);
            firstAddressLineSeparator.setVisibility(View.GONE);
            postalCodeSeparator.setVisibility(View.GONE);
            postalAreaSeparator.setVisibility(View.GONE);
        }
    }

    private void getProfileData()
    {
        // Start with a fresh background task
        new ReadProfileTask().execute();
    }

    /**
     * REFRESH must be set before execute, because doInBackground reads it on the background thread
     * to choose the refreshed fetch.
     */
    private void getRefreshedProfileData()
    {
        REFRESH = true;
        new ReadProfileTask().execute();
    }

    /**
     * Validates the input and, only if every check passes, starts the upload; any failed check
     * shows a toast and returns without uploading. The View parameter is not used.
     */
    public void saveProfile(View view)
    {
        // String variables for the mobile phone number and email address entered
        // by the user.
        String mobilePhone = mobilePhoneNumber.getText().toString();
        String email = emailAddress.getText().toString();

        // With no loaded profile, a new empty ProfileData is filled from the fields and uploaded.
        if (profileData == null)
        {
            profileData = new ProfileData();
        }

        if (AppConfig.isAddressEditingAllowed())
        {
            String firstAddress = firstEditableAddressLine.getText().toString();
            String secondAddress = secondEditableAddressLine.getText().toString();
            int postCode;

            // The postal code is required
            if (editablePostalCode.getText().toString().length() == 0)
            {
                // An empty postal code is rejected before parsing, so it gets its own "required"
                // message instead of the "invalid" one.
                showToast(R.string.required_postal_code);
                return;
            }

            // Postal code must be number
            try
            {
                // Non-numeric input such as "12a4" throws NumberFormatException and gets the
                // invalid postal code toast.
                postCode = Integer.parseInt(editablePostalCode.getText().toString());
            }
            catch (NumberFormatException e)
            {
                showToast(R.string.invalid_postal_code);
                return;
            }

            // Address values are written into profileData before the mobile and email checks, so a
            // later failed check leaves profileData holding the new address but the old contact
            // details.
            profileData.setFirstAddressLine(firstAddress);
            profileData.setSecondAddressLine(secondAddress);
            profileData.setPostalCode(postCode);
        }

        // Validate mobile phone number.  It must not be empty and must be 8 digits.
        int mobile;
        // An empty number gets the "required" message, and any other length than 8 gets the
        // "invalid" message, e.g. "1234567" (7 characters).
        if (mobilePhone.length() == 0)
        {
            showToast(R.string.required_mobile_number);
            return;
        }
        else if (mobilePhone.length() > 0 && mobilePhone.length() != 8)
        {
            showToast(R.string.invalid_mobile);
            return;
        }

        try
        {
            // Any 8-digit number is at most 99999999, well within int range, so only non-digit
            // characters reach the catch.
            mobile = Integer.parseInt(mobilePhone);
        }
        catch (NumberFormatException e)
        {
            // Not a number
            showToast(R.string.invalid_mobile);
            return;
        }

        // Email address must not be empty.
        if (email.length() == 0)
        {
            showToast(R.string.required_email);
            return;
        }

        // Contact details are stored only after both the mobile and email checks pass.
        profileData.setMobilePhoneNumber(mobile);
        profileData.setEmail(email);

        // Write this data by a background task
        new WriteProfileTask().execute();
    }

    /**
     * Called only after an OK upload. It fetches the profile again when the uploaded postal code
     * differs from zip, the code last shown by updateView.
     */
    private void checkPostalCodeChanged()
    {
        // In read-only mode the postal code cannot be edited, so the one in the uploaded profile is
        // used; the label is empty when no profile was shown.
        int pc = AppConfig.isAddressEditingAllowed() ?
                Integer.valueOf(editablePostalCode.getText().toString()) :
                profileData.getPostalCode();

        if (zip != pc)
        {
            getRefreshedProfileData();
        }
    }

    /**
     * Reads the profile off the UI thread behind a progress dialog, then shows the result or the
     * exception. It writes the activity's profileData, downloadStatus and the static flags
     * directly.
     */
    private class ReadProfileTask extends AsyncTask<String, Void, ProfileData>
    {
        // Holds any exception thrown in the background
        private Exception exception = null;

        // Progress dialog for user feedback
        private ProgressDialog mProgressDialog;

        /**
         * The dialog is shown on the UI thread before the background work starts and is dismissed
         * in onPostExecute on both the success and the exception path.
         */
        @Override
        protected void onPreExecute()
        {
            // Feedback for the user
            mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
                    getResources().getString(R.string.please_wait));
        }

        @Override
        protected ProfileData doInBackground(String... params)
        {
            try
            {
                // Update profile data
                if (REFRESH)
                {
                    // REFRESH chooses between the refreshed fetch and the plain fetch; both
                    // replace the shared profileData.
                    profileData = ProfileOperations.getRefreshedProfileData();
                }
                else
                {
                    profileData = ProfileOperations.getProfileData();
                }

                // Set the profile retrieved flag
                PROFILE_RETRIEVED = true;

                // Get the profile status
                downloadStatus = profileData.getStatus();
            }
            catch (Exception e)
            {
                // The data could not be retrieved
                exception = e;

                // On any exception the status becomes ERROR, so updateView would only hide the
                // separators; onPostExecute shows the exception message instead.
                downloadStatus = ProfileStatus.ERROR;

                PROFILE_RETRIEVED = false;
            }

            // Reset on both paths so that a later plain read is not treated as a refresh.
            REFRESH = false;
            return profileData;
        }

        @Override
        protected void onPostExecute(ProfileData profileData)
        {
            mProgressDialog.dismiss();
            // The parameter shadows the field; updateView reads the field that doInBackground
            // already set.
            if (exception == null)
            {
                // Display and use the new data
                updateView();
            }
            else
            {
                displayMessage(exception);
            }
        }
    }

    /**
     * Uploads the shared profileData off the UI thread behind a progress dialog and reports the
     * returned ProfileStatus as a toast.
     */
    private class WriteProfileTask extends AsyncTask<Void, Void, Void>
    {
        // Holds any exception thrown in the background
        private Exception exception = null;

        // Progress dialog for user feedback
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            // Show the progress dialog
            mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
                    getResources().getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Any exception is turned into ERROR here and kept for display in onPostExecute.
                uploadStatus = ProfileOperations.uploadProfileData(profileData);
            }
            catch (Exception e)
            {
                // The data could not be uploaded
                exception = e;

                uploadStatus = ProfileStatus.ERROR;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            mProgressDialog.dismiss();
            if (exception == null)
            {
                // Show feedback to confirm the update to the user, depending on what happened
                switch (uploadStatus)
                {
                    // On success the button is disabled until the next qualifying edit, and the
                    // postal code check may start a refreshed read.
                    case OK:
                        updateButton.setEnabled(false);
                        checkPostalCodeChanged();
                        showToast(R.string.profile_updated);
                        break;
                    case ADDRESS_ERROR:
                        showToast(R.string.invalid_address);
                        break;
                    case INVALID_PHONE_NUMBER:
                        showToast(R.string.invalid_mobile);
                        break;
                    case INVALID_EMAIL:
                        showToast(R.string.invalid_email);
                        break;
                    // EDIT_DISALLOWED shows no message at all.
                    case EDIT_DISALLOWED:
                        break;
                    // ERROR and any status not listed above share the generic app error toast.
                    case ERROR:
                    default:
                        showToast(R.string.app_error);
                        break;
                }
            }
            else
            {
                displayMessage(exception);
            }
        }
    }
}
