/*
 * Shows a confirmation screen for ordering one of three product kinds on an account, and returns
 * the user's decision to the caller as an activity result. The account and form type come from the
 * launching intent; onCreate shows the matching layout section and sets the fonts and texts. For
 * insurance it builds clickable links and a popup that holds a WebView info page and the progress
 * bar. For loan installments it sets up a period seek bar. After the first layout pass, a one-time
 * listener positions the button row; confirm packs the result, while back and home close the popup
 * first when it is showing.
 */
package no.fp.prod.mobilbank.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ReloadWebView;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.activities.OrderProductActivity.FormType;

/**
 * Implements ReloadWebView through reload(), which loads the info page into the popup's WebView
 * when one exists.
 */
public class ConfirmOrderActivity extends BrivovelBaseActivity implements ReloadWebView {
    /**
     * Sizes are in points, because every setTextSize call below passes TypedValue.COMPLEX_UNIT_PT.
     */
    private static final int TEXT_FIELD_FONT_SIZE = 8, BUTTON_FONT_SIZE = 9, TIP_TEXT_FONT_SIZE = 9;
    /**
     * MARGIN and TOP_MARGIN go through Utility.getPixelValue before they become the button row's
     * padding and margin, while getMarginTop and showPreemptiveInfo add MARGIN, and getMarginTop
     * adds BOTTOM_PADDING, to pixel heights as they stand.
     */
    private static final int BOTTOM_PADDING = 30, MARGIN = 30, TOP_MARGIN = 30;
    /**
     * Fraction of the screen height used as the target bottom of the button row when the content
     * fits.
     */
    private static final double RELATIVE_BUTTONS_MARGIN = 0.85;

    /**
     * The popup height is 90% of the screen height left below its top offset, and its width is 90%
     * of the screen width.
     */
    private static final double RELATIVE_POPUP_MARGIN_TOP = 0.9;
    private static final double RELATIVE_POPUP_MARGIN_SIDE = 0.9;
    /**
     * Lower bound the resizable period label may shrink its text to.
     */
    private static final float MINIMUM_TEXT_FONT_SIZE = 10;

    /**
     * Read from the intent; it decides which layout section shows and whether the checkbox must be
     * ticked before confirming.
     */
    private FormType type;
    private Button confirm, cancel;
    private SeekBar seekBar;
    private LinearLayout installment_layout, insurance_layout, deferral_layout;
    /**
     * Both fields are looked up from the same view id; checkBox also serves as the marker that the
     * scroll listener has already been attached.
     */
    private CheckBox checkbox, checkBox;
    private TextView checkbox_text, top_text;
    private LinearLayout button_layout;

    private ScrollView scrollView;
    private ProgressBar progressBar;
    /**
     * Cached by getUrlFromConfig after the first lookup.
     */
    private String url;
    private WebView infoPage;
    private LinearLayout seekbar_layout;
    private LinearLayout popup_layout;
    /**
     * Created for every form type so that onBackPressed and onOptionsItemSelected can always ask
     * isShowing, but it only gets content for insurance.
     */
    private PopupWindow popup;
    private ScrollView main;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_order);
        popup = new PopupWindow(this);
        // Each view is looked up only while its field is still unset.
        if (checkbox_text == null)
            checkbox_text = (TextView) findViewById(R.id.order_product_checkbox_text);
        if (scrollView == null)
            scrollView = (ScrollView) findViewById(R.id.activity_confirm_order);
        if (checkbox == null)
            checkbox = (CheckBox) findViewById(R.id.order_product_checkbox);
        if (confirm == null)
            confirm = (Button) findViewById(R.id.confirm_product_button);
        if (cancel == null)
            cancel = (Button) findViewById(R.id.cancel_product_button);

        if (installment_layout == null)
            installment_layout = (LinearLayout) findViewById(R.id.order_installment_layout);
        if (insurance_layout == null)
            insurance_layout = (LinearLayout) findViewById(R.id.order_insurance_layout);
        if (deferral_layout == null)
            deferral_layout = (LinearLayout) findViewById(R.id.order_deferral_layout);
        if (button_layout == null)
            button_layout = (LinearLayout) findViewById(R.id.product_button_layout);

        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras holding both an "account" and a "type" entry.
        account = (Account) extras.getSerializable("account");
        type = (FormType) extras.getSerializable("type");
        progressBar = (ProgressBar) findViewById(R.id.load_product_info);
        // top_text is only assigned in these three cases, and the set-up block below uses it.
        if (type != null) {
            switch (type) {
                case INSTALLMENT:
                    if (top_text == null)
                        top_text = (TextView) findViewById(R.id.installment_top_text);
                    installment_layout.setVisibility(View.VISIBLE);
                    insurance_layout.setVisibility(View.GONE);
                    deferral_layout.setVisibility(View.GONE);
                    setTitle(R.string.order_installment_title);
                    break;
                case INSURANCE:
                    if (top_text == null)
                        top_text = (TextView) findViewById(R.id.insurance_top_text);
                    installment_layout.setVisibility(View.GONE);
                    insurance_layout.setVisibility(View.VISIBLE);
                    deferral_layout.setVisibility(View.GONE);
                    setTitle(R.string.order_insurance_title);
                    break;
                case PAYMENT_DEFERRAL:
                    if (top_text == null)
                        top_text = (TextView) findViewById(R.id.deferral_top_text);
                    installment_layout.setVisibility(View.GONE);
                    insurance_layout.setVisibility(View.GONE);
                    deferral_layout.setVisibility(View.VISIBLE);
                    setTitle(R.string.order_deferral_title);
                    break;
                // Any form type other than the three handled here closes the activity.
                default:
                    finish();
                    break;
            }
        }

        // This runs on a fresh start and when restored from saved state alike, so the fonts,
        // texts, popup and WebView are always set up.
        cancel.setTypeface(Utility.getMainFont(this));
        confirm.setTypeface(Utility.getMainFont(this));

        top_text.setTypeface(Utility.getRegularFont(this));
        checkbox_text.setTypeface(Utility.getRegularFont(this));

        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);

        top_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);
        checkbox_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, TEXT_FIELD_FONT_SIZE);

        if (type == FormType.INSURANCE) {
            // The info link opens the in-screen popup, while the "here" link built below opens a
            // separate activity.
            SpannableString infoLink = makeLinkSpan(getString(R.string.order_product_info_link), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreemptiveInfo();
                }
            });

            // The checkbox text is composed as label, a space, the info link, then the rest of the
            // text, so only the middle part is clickable.
            checkbox_text.setText(R.string.order_product_checkbox_label);
            checkbox_text.append(" ");
            checkbox_text.append(infoLink);
            checkbox_text.append(getString(R.string.order_product_checkbox_text));
            // Without LinkMovementMethod the ClickableSpans never receive touch events.
            makeLinksFocusable(checkbox_text);

            SpannableString hereLink = makeLinkSpan(getString(R.string.here), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProductInfo();
                }
            });
            if (account.isLoan()) {
                top_text.setText(getString(R.string.order_insurance_loan));
            } else {
                top_text.setText(getString(R.string.order_insurance_credit_card));
            }
            top_text.append(" ");
            top_text.append(hereLink);
            makeLinksFocusable(top_text);

            // Holds the WebView above the progress bar in a vertical stack, and becomes the
            // popup's content.
            popup_layout = new LinearLayout(this);

            main = (ScrollView) findViewById(R.id.activity_confirm_order);
            // Tapping the screen's scroll view outside the popup closes it.
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePreemptiveInfo();
                }
            });
            infoPage = new WebView(this);
            infoPage.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The WebView stays hidden until the first page finishes, and the cache is
                    // cleared after each load, including files on disk, since true is passed.
                    progressBar.setVisibility(View.GONE);
                    infoPage.setVisibility(View.VISIBLE);
                    view.clearCache(true);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Mail links are split into to, subject, body and cc and passed on to
                    // ContactInfoActivity.newEmailIntent instead of being loaded, and the page is
                    // then reloaded.
                    if (url.startsWith("mailto:")) {
                        MailTo mailTo = MailTo.parse(url);
                        Intent intent = ContactInfoActivity.newEmailIntent(ConfirmOrderActivity.this, mailTo.getTo(),
                                                                           mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                        startActivity(intent);
                        view.reload();
                        return true;
                    } else if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    // Any other URL gets WebViewClient's default handling, which lets the WebView
                    // load it itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The SSL error is passed to WebViewClient's default handling.
                    super.onReceivedSslError(view, handler, error);
                }
            });

            // The info page is rendered with file access and JavaScript both turned off.
            infoPage.getSettings().setAllowFileAccess(false);
            infoPage.getSettings().setJavaScriptEnabled(false);

            infoPage.setVisibility(View.GONE);
            LinearLayout.LayoutParams page_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            popup_layout.setOrientation(LinearLayout.VERTICAL);
            popup_layout.addView(infoPage, page_layout);

            // The progress bar is moved from the activity layout into the popup
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            LinearLayout.LayoutParams progress_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                       LinearLayout.LayoutParams.WRAP_CONTENT);
            popup_layout.addView(progressBar, progress_layout);

            popup.setContentView(popup_layout);
        } else if (type == FormType.PAYMENT_DEFERRAL) {
            // Deferral only swaps the top text between loan and credit card wording, and no links
            // or popup content are built.
            if (account.isLoan()) {
                top_text.setText(getString(R.string.order_deferral_loan));
            } else {
                top_text.setText(getString(R.string.order_deferral_credit_card));
            }
        } else if (type == FormType.INSTALLMENT) {
            // The period seek bar is set up only for loans; a credit card gets a fixed placeholder
            // text and no seek bar.
            if (account.isLoan()) {
                top_text.setText(getString(R.string.order_installment_description));
                setupSeekBar();
            } else {
                top_text.setText("- Ikke tilgjengelig -");
            }
        } else {
            // Reached when the type matched none of the three kinds above.
            top_text.setText("- Ikke tilgjengelig -");
        }

        setBackButtonEnabled(true);
        setHideMenu(true);

        final Context context = this;
        final LinearLayout layout = (LinearLayout) findViewById(R.id.product_inner_text_layout);
        // Heights are only known after layout, so the button row is positioned from a global
        // layout callback.
        ViewTreeObserver obs = layout.getViewTreeObserver();
        if (obs.isAlive()) {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int top, margin;
                    // A negative value from getMarginTop means the content does not fit the
                    // screen, so fixed margins are used and the user scrolls. Otherwise the row is
                    // pushed down so that its bottom lands near 85% of the screen height. For
                    // example, on a 1920 px screen with a 200 px button row, an 800 px text layout
                    // and a 168 px action bar, top is 1632 - 200 - 800 - 168 = 464.
                    if (getMarginTop(layout) < 0) {
                        margin = Utility.getPixelValue(MARGIN, context);
                        top = Utility.getPixelValue(TOP_MARGIN, context);
                    } else {
                        margin = 0;
                        double y = Utility.getScreenHeight(context);
                        top = (Double.valueOf(y * RELATIVE_BUTTONS_MARGIN)).intValue() - button_layout.getHeight();
                        top -= layout.getHeight();
                        top -= getSupportActionBar().getHeight();
                    }
                    // Only small screens scroll to the bottom when the checkbox is ticked.
                    if (Utility.hasSmallScreen(context)) {
                        setCheckBoxListener();
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_layout.getLayoutParams();
                    params.setMargins(0, top, 0, 0);
                    button_layout.setPadding(0, 0, 0, margin);
                    button_layout.setLayoutParams(params);

                    // The listener removes itself so it runs once; setLayoutParams causes another
                    // layout pass, which would otherwise call it again.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Sets up the period label and a seek bar from 0 to AppConfig.getProductPeriod(), starting at
     * two thirds of the maximum. Integer division runs first, so a maximum of 36 starts at 36 / 3
     * * 2 = 24 and a maximum of 10 starts at 3 * 2 = 6.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.product_period_seekbar);
        final ResizableTextView label = (ResizableTextView) findViewById(R.id.product_period_label);

        label.setMinTextSize(MINIMUM_TEXT_FONT_SIZE);
        label.setTypeface(Utility.getMainFont(this));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PT, TIP_TEXT_FONT_SIZE);

        int maxPeriod = AppConfig.getProductPeriod();

        seekBar.incrementProgressBy(1);
        seekBar.setMax(maxPeriod);
        seekBar.setProgress(maxPeriod / 3 * 2);

        final String text = getString(R.string.product_period_label);
        String text_with_progress = text + " " + seekBar.getProgress();
        label.setText(text_with_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                int progress = progresValue;
                // A period of 0 is pushed back to 1, so the smallest period reported is 1;
                // setProgress calls this method again with 1.
                if (progress == 0) {
                    progress = 1;
                    seekBar.setProgress(progress);
                }

                String text_with_progress = text + " " + progress;
                label.setText(text_with_progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag the screen scrolls to the bottom, so the buttons are in view.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        setSeekBarLayoutVisibility(View.VISIBLE);
    }

    /**
     * The layout is looked up again on every call.
     */
    private void setSeekBarLayoutVisibility(int visibility) {
        seekbar_layout = (LinearLayout) findViewById(R.id.product_period_layout);
        seekbar_layout.setVisibility(visibility);
    }

    /**
     * Returns the vertical space left on screen after the button row, the text layout, MARGIN,
     * BOTTOM_PADDING, the action bar and the top margin of the layout's parent. For example, 1920
     * - (200 + 800 + 30 + 30 + 168 + 40) = 652. The parent must be a LinearLayout with margin
     * layout params, or the casts fail.
     */
    private int getMarginTop(LinearLayout layout) {
        int screenHeight = Utility.getScreenHeight(this);
        int marginTop = ((ViewGroup.MarginLayoutParams) ((LinearLayout) layout.getParent()).getLayoutParams()).topMargin;
        int offset = button_layout.getHeight();
        int height = layout.getHeight();
        offset += height;
        offset += MARGIN;
        offset += BOTTOM_PADDING;
        offset += getSupportActionBar().getHeight();
        offset += marginTop;
        return screenHeight - offset;
    }

    /**
     * The null check keeps the listener from being attached more than once.
     */
    private void setCheckBoxListener() {
        if (checkBox == null) {
            checkBox = (CheckBox) findViewById(R.id.order_product_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (scrollView == null)
                            scrollView = (ScrollView) findViewById(R.id.activity_confirm_order);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    /**
     * Forwards a click on the span to a plain View.OnClickListener, so link actions can be written
     * as ordinary click handlers.
     */
    private static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }
    }

    /**
     * Makes the whole text clickable and colours it with the app theme colour; INCLUSIVE_EXCLUSIVE
     * means text inserted at the start would join the span but text added at the end would not.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * Sets LinkMovementMethod only when the view has none yet and its links are clickable.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Insurance orders need the checkbox ticked; the other types confirm right away. The period is
     * added as a string only when the seek bar exists and is visible, which happens only for loan
     * installments.
     */
    public void confirm(View v) {
        if (checkbox == null)
            checkbox = (CheckBox) findViewById(R.id.order_product_checkbox);


        if (checkbox.isChecked() || type != FormType.INSURANCE) {
            Intent myIntent = new Intent();

            if (seekBar != null && seekBar.getVisibility() == View.VISIBLE) {
                myIntent.putExtra("period", String.valueOf(seekBar.getProgress()));
            }

            myIntent.putExtra("account", account);
            myIntent.putExtra("result", "OK");
            myIntent.putExtra("type", type);
            setResult(RESULT_OK, myIntent);
            finish();
        } else {
            showToast(R.string.product_order_error_message);
        }
    }

    private void showPreemptiveInfo() {
        // The progress bar's params are LinearLayout params because it was moved into popup_layout
        // in onCreate, so this runs only for insurance.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);

        popup_layout.setGravity(Gravity.CENTER);

        // The popup is shown first and then given its size and position through update. For
        // example, on a 1080x1920 screen with a 63 px status bar and a 168 px action bar, top is
        // 261, width is 972 and height is (1920 - 261) * 0.9 = 1493.
        popup.showAtLocation(main, Gravity.TOP, 0, 0);
        popup.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.LIGHTEN);

        int top = getStatusBarHeight();
        top += getSupportActionBar().getHeight();
        top += MARGIN;
        int width = Double.valueOf((Utility.getScreenWidth(this) - 0) * RELATIVE_POPUP_MARGIN_SIDE).intValue();
        int height = Double.valueOf((Utility.getScreenHeight(this) - top) * RELATIVE_POPUP_MARGIN_TOP).intValue();
        popup.update(0, top, width, height);

        // The action bar title is swapped for the info subtitle while the popup is open, and
        // hidePreemptiveInfo restores it.
        setActionBarSubTitleSet(false);
        setSubTitle(getText(R.string.preemptive_info_title));
        hideActionBarTitle();

        // The page loads only when a network is available; otherwise a toast is shown and the
        // popup stays empty.
        if (!isNetworkAvailable()) {
            showToast(R.string.no_network_message);
        } else {
            reload();
        }
    }

    /**
     * Looks up the platform's status bar height dimension by name, and returns 0 when the lookup
     * finds nothing, since getIdentifier then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void reload() {
        // infoPage exists only for insurance, so for the other types this does nothing.
        if (infoPage != null) {
            infoPage.loadUrl(getUrlFromConfig());
        }
    }

    /**
     * Picks the loan or credit card info URL from AppConfig and caches it. When the configured URL
     * is empty, the first call shows an error toast and returns "". Later calls return the cached
     * "" without a toast, because url is then non-null.
     */
    private String getUrlFromConfig() {
        if (url == null) {
            if (account.isLoan()) {
                url = AppConfig.getDetailedLoanInfoURL();
            } else {
                url = AppConfig.getDetailedCreditCardInfoURL();
            }
            if (url.length() > 0) {
                return url;
            }
            showToast(R.string.app_error);
            return "";
        } else {
            return url;
        }
    }

    /**
     * Undoes showPreemptiveInfo by closing the popup and bringing back the action bar title.
     */
    private void hidePreemptiveInfo() {
        popup.dismiss();
        showActionBarTitle();
        setActionBarSubTitleSet(false);
    }

    private void showProductInfo() {
        Intent intent = new Intent(this, ProductInfoActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    /**
     * Cancelling behaves exactly like the back key, so an open popup closes before the activity
     * does.
     */
    public void cancel(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // popup is checked for null because back can arrive before onCreate has created it.
        if (popup != null && popup.isShowing()) {
            hidePreemptiveInfo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the popup open, the home button only closes the popup and skips the default
        // handling, so the activity stays open.
        if (item.getItemId() == android.R.id.home && popup.isShowing()) {
            hidePreemptiveInfo();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
