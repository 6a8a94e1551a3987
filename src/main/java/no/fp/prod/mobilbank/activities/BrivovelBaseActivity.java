package no.fp.prod.mobilbank.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.ClientSession;
import no.fp.prod.mobilbank.NetworkChangeReceiver;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.exceptions.AppErrorException;
import no.fp.prod.mobilbank.exceptions.InvalidSessionException;
import no.fp.prod.mobilbank.exceptions.NetworkErrorException;
import no.fp.prod.mobilbank.exceptions.ServerFaultException;

/**
 * BrivovelBaseActivity is the base class for all Activities. It's responsible for layouting every Activity correctly,
 * adjust the resources to accurate values, and do basic error displaying.
 */
public class BrivovelBaseActivity extends AppCompatActivity {
    private NetworkChangeReceiver ncr;
    private LinearLayout layout;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView actionBarTitle;
    private TextView actionBarSubTitle;
    /**
     * Static, so one value is shared by every activity. Setting it in one screen changes menu
     * inflation and back-button behaviour in the next, until onBackPressed resets it to false.
     */
    private static boolean hideMenu;
    private boolean actionBarSubTitlePaddingSet;
    private static boolean loaded;
    private static Context context;

    // Transitions timeout variables
    private long timeEnded = 0;
    private long timeStarted = 0;

    // Set fixed font sizes to different devices
    private static final int SMALL_ACTION_BAR_FONT_SIZE = 8;
    private static final int REGULAR_ACTION_BAR_FONT_SIZE = 9;

    /**
     * requestFeature has to run before super.onCreate and before any content is set. The window
     * rejects feature requests once content exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Request content transitions
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        if (Utility.isKevinKowalewski()) {
            finishAffinity(); // Close application instantly
        }

        super.onCreate(savedInstanceState);
        // Overwritten on every onCreate, so getContext() returns whichever activity was created
        // last, not necessarily the one in front.
        setContext(this);
        // The loaded flag is static, so only the first activity created in the process sets
        // AppConfig resources and initialises ClientSession. Later activities skip this until the
        // process is recreated.
        if (!loaded) {
            AppConfig.setResources(getResources());
            ClientSession.init(this.getSharedPreferences(AppConfig.getSharedPrefsName(), MODE_PRIVATE));
            loaded = true;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Make sure we dont use horizontal view as this should be done by using
        // separate layouts
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Color the status bar on devices that support it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Exact class comparison. A subclass of BrivoVelSplashActivity gets the theme colour,
            // not the splash colour. The same holds for every getClass() == check in this class.
            if (this.getClass() != BrivoVelSplashActivity.class)
                getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme_dark_color));
            else
                getWindow().setStatusBarColor(getResources().getColor(R.color.splash_screen));
        }

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // Everything below relies on this layout's shape: a LinearLayout with the title at
            // child 0 and the subtitle at child 1, whose parent is the Toolbar.
            actionBar.setCustomView(R.layout.action_bar);

            // Resize the font size of titles based on the small screen issue
            if (Utility.hasSmallScreen(this)) {
                // Sizes are applied in points (COMPLEX_UNIT_PT), so 8 means 8/72 of an inch on any
                // density.
                setActionBarSubTitleFontSize(SMALL_ACTION_BAR_FONT_SIZE);
                setActionBarTitleFontSize(SMALL_ACTION_BAR_FONT_SIZE);
            }
            else {
                setActionBarSubTitleFontSize(REGULAR_ACTION_BAR_FONT_SIZE);
                setActionBarTitleFontSize(REGULAR_ACTION_BAR_FONT_SIZE);
            }
            // This override never calls super.setTitle, so getTitle() keeps returning the activity
            // label. Passing null shows that label.
            setTitle(null); // Clear title

            // Depends on the static hideMenu flag, so a screen can gain an up button because an
            // earlier screen hid the menu.
            if (shouldHaveBackButton()) {
                // Show up button
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

                // Change up button to our back image
                Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_back));
                DrawableCompat.setTint(upArrow, getResources().getColor(R.color.tint));
                actionBar.setHomeAsUpIndicator(upArrow);
                actionBar.setIcon(null);
            } else {
                // Disable up button
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeAsUpIndicator(null);
                actionBar.setIcon(null);
            }
        }

        // Set to false to ensure that devices with no physical menu button have a button
        // that opens the menu
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws rather than returning null when the field is absent. Any
            // failure lands in the empty catch, leaving the menu key setting unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        this.overridePendingTransition(R.anim.abc_fade_in,
                R.anim.abc_fade_out);
    }


    @Override
    protected void onStop() {
        // Set time ender to know how long we have been around.
        timeEnded = Calendar.getInstance().getTimeInMillis();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Set resources data
        AppConfig.setResources(getResources());

        timeStarted = Calendar.getInstance().getTimeInMillis();
        // Milliseconds spent stopped. For example, stopped at 10000 and restarted at 70000 gives
        // 60000. The timeout converts seconds to ms, so 300 becomes 300000.
        long idleTimeOut = timeStarted - timeEnded;
        long timeout = AppConfig.getSleepTimeoutSeconds() * 1000;

        super.onRestart();
    }


    @Override
    protected void onResume() { super.onResume(); registerReceiver(ncr = new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); }


    @Override
    protected void onPause() { super.onPause(); unregisterReceiver(ncr); }
    /**
     * When changing the title of the action bar, we need to manipulate it differently,
     * so it is a bit more complicated than when we are only using one title on the action bar.
     * @param title The text set as the title of the layout.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Returns false when there is no action bar or no title child. The call then does nothing.
        if (!initActionBarTitle()) {
            return;
        }

        if (title == null || title.length() == 0) {
            // Set the real title with the title set in the manifest
            actionBarTitle.setText(getTitle());
        }
        else {
            actionBarTitle.setText(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBar != null) {
            MenuInflater inflater = getMenuInflater();
            MenuItem item = null;
            // Order matters. Login and token screens get the login menu, the login menu screen and
            // the main menu screen get their close menus, and any other screen gets the open-menu
            // button unless hideMenu is set.
            if (isLoginTypeActivity()) {
                inflater.inflate(R.menu.login_menu, menu);
                if (menu != null) {
                    item = menu.findItem(R.id.login_menu);
                }
            } else if (this.getClass() == LoginMenuActivity.class) {
                inflater.inflate(R.menu.close_login_menu, menu);
                if (menu != null) {
                    item = menu.findItem(R.id.login_menu);
                }
            } else if (this.getClass() == MenuActivity.class) {
                inflater.inflate(R.menu.activity_close_menu, menu);
                if (menu != null) {
                    item = menu.findItem(R.id.main_menu);
                }
            } else if (!getHideMenu()) {
                inflater.inflate(R.menu.activity_open_menu, menu);
                if (menu != null) {
                    item = menu.findItem(R.id.main_menu);
                }
            }
            // Set color to the menu button
            if (item != null) {
                Drawable dr = item.getIcon();
                if (dr != null) {
                    // mutate() gives this item its own drawable state, so tinting does not change
                    // other users of the same icon resource.
                    dr.mutate().mutate().setColorFilter(getResources().getColor(R.color.tint), PorterDuff.Mode.SRC_IN);
                    item.setIcon(dr);
                }
            }

            // Set action bar title padding to be "centralizeD"
            setActionBarTitlePadding();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // If there should be no back button here, then prevent onBackPressed and disable up arrow button
        boolean shouldEnableBackButton = shouldHaveBackButton() || this.getClass() == MenuActivity.class;

        // Never go back from the OrderProductActivity
        if (this.getClass() == OrderProductActivity.class) {
            shouldEnableBackButton = false;
        }
        // Cleared before leaving so the next screen shows its menu button again.
        setHideMenu(false); // Reset hideMenu to enable menubutton
        if (shouldEnableBackButton) {
            super.onBackPressed();
        } else {
            // Sends the whole task to the background instead of finishing, so this activity stays
            // on the stack.
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) { // User clicked on the home button

            // When no back button applies, a home tap falls through to the superclass.
            if (shouldHaveBackButton()) {
                onBackPressed();
            }

        } else if (id == R.id.main_menu) {

            showMainMenu();
            return true;

        } else if (id == R.id.login_menu) {

            showLoginMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables or disables the button used for returning to the previous activity
     * @param enabled Set true for enabling the back button, false for disabling.
     */
    protected void setBackButtonEnabled(boolean enabled) {
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setDisplayShowHomeEnabled(enabled);
        }
    }

    protected void hideBackButton() {
        if (toolbar == null) {
            return;
        }
        setImageButtonVisibility(View.INVISIBLE);
    }

    /**
     * Only the first child whose exact class matches is changed. Subclasses of these button types
     * are ignored. Callers must ensure toolbar is set.
     */
    private void setImageButtonVisibility(int visibility) {
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            Class classType = toolbar.getChildAt(index).getClass();
            if (classType == AppCompatImageButton.class) {
                AppCompatImageButton button = (AppCompatImageButton) toolbar.getChildAt(index);
                button.setVisibility(visibility);
                break;
            } else if (classType == ImageButton.class) {
                ImageButton button = (ImageButton) toolbar.getChildAt(index);
                button.setVisibility(visibility);
                break;
            }
        }
    }

    protected void showBackButton() {
        if (toolbar == null) {
            return;
        }
        setImageButtonVisibility(View.VISIBLE);
    }

    /**
     * Enables or disables the button used to open the menu layout
     */
    protected void setMenuButtonEnabled(boolean enabled) {
        if (actionBar == null || toolbar == null) {
            return;
        }

        ActionMenuView menuView = null;
        // Iterate through children to find the correct element
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            Class classType = toolbar.getChildAt(index).getClass();
            if (classType == ActionMenuView.class) {
                menuView = (ActionMenuView) toolbar.getChildAt(index);
                break;
            }
        }
        if (menuView != null) {
            setHideMenu(!enabled);
            if (enabled) {
                menuView.setVisibility(View.VISIBLE);
            }
            else {
                menuView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the font size of the action bar title.
     * @param fontSize to be used for main title
     */
    protected void setActionBarTitleFontSize(int fontSize) {
        if (actionBar == null) {
            return;
        }
        if (layout == null) {
            layout = (LinearLayout)actionBar.getCustomView();
        }
        if (actionBarTitle == null) {
            actionBarTitle = (TextView)layout.getChildAt(0);
        }
        if (actionBarTitle != null) {
            actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
        }
    }

    /**
     * Sets the font size of the action bar subtitle.
     * @param fontSize to be used for subtitle
     */
    protected void setActionBarSubTitleFontSize(int fontSize) {
        if (actionBar == null) {
            return;
        }
        if (layout == null) {
            layout = (LinearLayout)actionBar.getCustomView();
        }
        if (actionBarSubTitle == null) {
            actionBarSubTitle = (TextView)layout.getChildAt(1);
        }
        if (actionBarSubTitle != null) {
            actionBarSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
        }
    }

    /**
     * Lazily resolves the custom title views and the enclosing Toolbar. Fonts are applied on the
     * first call (the one that sets toolbar), even when the font-size setters already filled
     * actionBarTitle. Content insets are zeroed so the custom view starts at the toolbar's left
     * edge.
     */
    private boolean initActionBarTitle() {
        if (actionBar == null) {
            return false;
        }

        if (layout == null) {
            layout = (LinearLayout)actionBar.getCustomView();
        }
        if (actionBarTitle == null || toolbar == null) {
            actionBarTitle = (TextView)layout.getChildAt(0);

            // Fetch the subtitle
            actionBarSubTitle = (TextView)layout.getChildAt(1);

            if (actionBarTitle == null) {
                return false;
            }

            // Change text fonts
            actionBarTitle.setTypeface(Utility.getSecondaryFont(this));
            if (actionBarSubTitle != null) {
                actionBarSubTitle.setTypeface(Utility.getSecondaryFont(this));
            }
        }
        if (toolbar == null) {
            // Assumes the custom view's direct parent is the Toolbar.
            toolbar = (Toolbar)layout.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        return true;
    }

    /**
     * Set the title based on the string provided.
     * @param title to be used as the subtitle of the activity.
     */
    protected void setSubTitle(CharSequence title) {
        if (!initActionBarTitle()) {
            return;
        }
        // A null or empty subtitle leaves the current subtitle text unchanged.
        if (actionBarSubTitle == null || (title == null || title.length() <= 0)) {
            return;
        }

        actionBarSubTitle.setText(title);
        setActionBarSubTitlePadding();
    }

    /**
     * The subtitle should be placed in the center of the action bar.
     * This operation might take some time depending on the devices resources.
     * Therefore, we should implement a listener.
     */
    private void setActionBarSubTitlePadding() {
        // Centring is computed once per activity. setActionBarSubTitleSet(false) lets the next
        // setSubTitle compute it again.
        if (actionBarSubTitlePaddingSet) {
            return;
        }
        // You have to wait until the layout has been fully initialized
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // Widths are only known after layout, so the padding is computed in a one-shot global
        // layout listener.
        if (vto.isAlive()) {
            final Context context = this;
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a 1080 px screen and a 400 px subtitle give (1080 - 400) / 2 = 340.
                    // Toolbar children are then subtracted.
                    int padding = (Utility.getScreenWidth(context) - actionBarSubTitle.getWidth()) / 2;
                    // Resize padding based on elements in the action Bar (menu, back-button etc.)
                    padding = reducePadding(padding);

                    // Set padding
                    actionBarSubTitle.setPadding(padding, 0, 0, 0);
                    actionBarSubTitlePaddingSet = true;
                    // Make sure to remove global observer to maintain performance
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Subtracts the horizontal space taken by toolbar buttons and the menu view. Example: 340
     * minus a 144 px menu view with no padding or margins gives 196. Margins count only when the
     * layout params are exactly LinearLayout.LayoutParams.
     */
    private int reducePadding(int padding) {
        // Iterate through the children of the toolbar to receive the size of each element
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            Class classType = toolbar.getChildAt(index).getClass();
            // TODO If changes to logo and similar occurs this need to be changed
            if (classType == AppCompatImageButton.class) {
                // Width is not subtracted for this type. Only its paddings and the toolbar's
                // navigation inset are.
                AppCompatImageButton menuView = (AppCompatImageButton) toolbar.getChildAt(index);
                padding -= menuView.getPaddingLeft();
                padding -= menuView.getPaddingRight();
                padding -= toolbar.getContentInsetStartWithNavigation();

                if (menuView.getLayoutParams().getClass() == LinearLayout.LayoutParams.class) {
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginEnd();
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginStart();
                }

            } else if (classType == ActionMenuView.class) {
                ActionMenuView menuView = (ActionMenuView) toolbar.getChildAt(index);
                padding -= menuView.getWidth();
                padding -= menuView.getPaddingLeft();
                padding -= menuView.getPaddingRight();
                if (menuView.getLayoutParams().getClass() == LinearLayout.LayoutParams.class) {
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginEnd();
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginStart();
                }

            } else if (classType == ImageButton.class) {
                ImageButton menuView = (ImageButton) toolbar.getChildAt(index);
                padding -= menuView.getWidth();
                padding -= menuView.getPaddingLeft();
                padding -= menuView.getPaddingRight();
                if (menuView.getLayoutParams().getClass() == LinearLayout.LayoutParams.class) {
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginEnd();
                    padding -= ((LinearLayout.LayoutParams) menuView.getLayoutParams()).getMarginStart();
                }
            }
        }
        return padding;
    }

    /**
     * Setting false forces the subtitle padding to be recomputed on the next setSubTitle.
     */
    protected void setActionBarSubTitleSet(boolean actionBarSubTitlePaddingSet) {
        this.actionBarSubTitlePaddingSet = actionBarSubTitlePaddingSet;
    }

    /**
     * Used to hide the action bar title and show the subtitle.
     */
    protected void hideActionBarTitle() {
        if (!initActionBarTitle()) {
            return;
        }
        // Hide title if set
        if (actionBarTitle != null) {
            actionBarTitle.setVisibility(View.GONE);
        }

        if (actionBarSubTitle != null) {
            actionBarSubTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used to show the actionbar title, and hide the subtitle. This action can be
     * reverted by calling hideActionBarTitle()
     */
    protected void showActionBarTitle() {
        if (!initActionBarTitle()) {
            return;
        }
        // Show title if set
        if (actionBarTitle != null) {
            actionBarTitle.setVisibility(View.VISIBLE);
        }

        // Hide subtitle if present
        if (actionBarSubTitle != null) {
            actionBarSubTitle.setVisibility(View.GONE);
        }
    }

    private void showLoginMenu() {
        List<Pair<View,String>> pairs = new ArrayList<>();

        // The shared element name "login_menu" must match the transition name used in
        // LoginMenuActivity's layout for the animation to connect.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(findViewById(R.id.login_menu), "login_menu"));
        Intent myIntent = new Intent(this, LoginMenuActivity.class);
        startActivity(myIntent, options.toBundle());
    }

    private boolean isLoginTypeActivity() {
        return (this.getClass() == LoginActivity.class ||
                this.getClass() == TokenActivity.class);
    }

    /**
     * Used to hide the menu within an activity, so it is disabled (but not invisible).
     */
    protected void setHideMenu(boolean hideMenuNow) {
        // Static, so this affects every activity, not just the caller.
        BrivovelBaseActivity.hideMenu = hideMenuNow;
    }

    /**
     * Used to fetch if the menu should be hidden and disabled.
     */
    protected boolean getHideMenu() {
        return hideMenu;
    }

    /**
     * Change the padding associated with the Action Bar Title
     */
    private void setActionBarTitlePadding() {
        // Same centring as the subtitle. Example: (1080 - 300) / 2 = 390 before reduction.
        int padding = (Utility.getScreenWidth(this) - actionBarTitle.getWidth()) / 2;
        padding = reducePadding(padding);
        // Set padding
        actionBarTitle.setPadding(padding, 0, 0, 0);
    }

    private boolean shouldHaveBackButton() {
        // Always want to be able to go back on some activities
        if (getHideMenu()) {
            return true;
        }
        return (this.getClass() == PaymentDetailsActivity.class ||
                this.getClass() == TransactionsActivity.class ||
                this.getClass() == OrderProductActivity.class ||
                this.getClass() == HelpActivity.class ||
                this.getClass() == AboutActivity.class ||
                this.getClass() == ReauthenticationActivity.class ||
                this.getClass() == LoginMenuActivity.class ||
                this.getClass() == ConfirmOrderActivity.class ||
                this.getClass() == ProductInfoActivity.class ||
                this.getClass() == WebFormActivity.class ||
                this.getClass() == ConfirmTransferActivity.class);
    }

    /**
     * Displays a errorMsg to the user e.g. show a Toast to inform the user that
     * the network is temporary unavailable
     */
    protected void displayMessage(Exception err) {
        if (err == null) {
            return;
        }
        // Exact class matches. Subclasses of these exceptions fall through to the generic dialog.
        if (err.getClass().equals(InvalidSessionException.class)) {
            showToast(R.string.invalid_session);
            // Need to reset bypass so that user actually needs credentials
            ClientSession.setBypass(false);
            navigateToLogin();
        } else if (err.getClass().equals(ServerFaultException.class) || err.getClass().equals(NetworkErrorException.class)) {
            // Network or server is down
            err.printStackTrace();
            showToast(R.string.server_or_network_error);
        } else if (err.getClass().equals(AppErrorException.class)) {
            err.printStackTrace();
            showDialog(getString(R.string.app_error_exception) + " " + err.getMessage());
        } else {
            err.printStackTrace();
            showDialog(getString(R.string.exception_when_executing_request) + " " + err.getMessage());
        }
    }

    protected void showToast(int resource) {
        // Built on the application context so the toast is not tied to this activity. The view, when
        // the platform gives one, is cast to LinearLayout to centre its text.
        Toast toast = Toast.makeText(getApplicationContext(), resource, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout layout = (LinearLayout) toast.getView();
        if (layout != null) {
            layout.setGravity(Gravity.CENTER);
            toast.setView(layout);
        }
        toast.show();
    }

    protected void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it is fully connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Restarts the application (should be called when the user is unauthenticated)
     */
    private void restart() {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ClientSession.setBypass(false);
        startActivity(intent);
    }


    /**
     * Navigate to the desired activity using our activity specific parameters.
     */
    protected void navigateToActivity(Class<? extends BrivovelBaseActivity> classActivity) {
        Intent newIntent = new Intent(this, classActivity);
        // SINGLE_TOP reuses the target if it is already on top, delivering the intent to
        // onNewIntent instead of stacking a duplicate.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
    }

    /**
     * Helper method used to navigate to the corresponding activity
     */
    protected void navigateToAccounts() {
        navigateToActivity(AccountsActivity.class);
    }

    protected void navigateToTransfer() {
        navigateToActivity(TransferActivity.class);
    }

    protected void navigateToPay() {
        navigateToActivity(PayActivity.class);
    }

    protected void navigateToLogin() {
        navigateToActivity(LoginActivity.class);
    }

    protected void navigateToToken() {
        navigateToActivity(TokenActivity.class);
    }

    protected void navigateToHomeScreen() {
        navigateToActivity(HomeActivity.class);
    }

    protected void navigateToContactInfo() {
        navigateToActivity(ContactInfoActivity.class);
    }

    protected void navigateToSplash() {
        navigateToActivity(BrivoVelSplashActivity.class);
    }

    protected void navigateToAbout() {
        navigateToActivity(AboutActivity.class);
    }

    protected void navigateToHelp() {
        navigateToActivity(HelpActivity.class);
    }

    protected void navigateToPayments() {
        navigateToActivity(PaymentsActivity.class);
    }

    protected void navigateToProfile() {
        navigateToActivity(ProfileActivity.class);
    }

    protected void navigateToProducts() {
        navigateToActivity(OrderProductActivity.class);
    }

    protected void navigateToTerminate() {
        navigateToActivity(TerminateCreditCardActivity.class);
    }

    protected void showMainMenu() {
        // The shared element name "menu" must match the transition name used in MenuActivity's
        // layout.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(findViewById(R.id.main_menu), "menu"));
        Intent myIntent = new Intent(this, MenuActivity.class);
        startActivity(myIntent, options.toBundle());

    }

    /**
     * May be null before any BrivovelBaseActivity has run onCreate.
     */
    public static Context getContext() {
        return context;
    }

    private static void setContext(Context context) {
        BrivovelBaseActivity.context = context;
    }
}
