/*
 * Shows a loan, refinance or credit-card application page in a WebView, picking the URL and title
 * from the LoanFormData and form type passed in the launching intent's extras. A WebViewClient
 * shows a progress bar while each page loads and clears the WebView cache when a page finishes.
 * Back presses move through the WebView history first and leave for the products screen only when
 * there is no history left.
 */
package no.fp.prod.mobilbank.activities;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import no.fp.prod.mobilbank.LoanFormData;
import no.fp.prod.mobilbank.LoanFormOperations;
import no.fp.prod.mobilbank.R;

/**
 * Encapsulates the web view to fill in the loan form.
 */
public class WebFormActivity extends BrivovelBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_form);

        webView = (WebView) findViewById(R.id.webview_form);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap facIcon) {

                // The progress bar is looked up on every page start, and onPageFinished relies on
                // this having run first.
                progressBar = (ProgressBar) findViewById(R.id.load_url_web_form);
                progressBar.setVisibility(View.VISIBLE);

                super.onPageStarted(webView, url, facIcon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Clears the cache after each finished page, including files on disk, because the
                // argument is true.
                webView.clearCache(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Default handling cancels the load on certificate errors.
                super.onReceivedSslError(view, handler, error);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the form pages, while file access from the WebView is turned
        // off.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);

        Bundle bundle = getIntent().getExtras();
        LoanFormData data = (LoanFormData) bundle.getSerializable("data");
        OrderProductActivity.FormType type = (OrderProductActivity.FormType) bundle.getSerializable("type");

        // If either extra is missing, no page is loaded and the title is not set, but the menu is
        // still hidden below.
        if (data != null && type != null) {
            // Load the form URL for the requested type
            switch (type) {
            case NEW_CREDIT_LOAN:
                setTitle(R.string.title_apply_for_loan);
                webView.loadUrl(data.getLoanUrl());
                break;

            case REFINANCE_LOAN:
                setTitle(R.string.title_apply_for_refinance);
                webView.loadUrl(data.getRefinanceUrl());
                break;

            case NEW_CREDIT_CARD:
                setTitle(R.string.title_apply_for_credit_card);
                webView.loadUrl(data.getCreditCardUrl());
                break;
            
            default:
                // Return to main page
                showMainMenu();
                break;
            }
        }
        setHideMenu(true);
    }

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            // Resets the shared scrolling flag in LoanFormOperations before going back a page.
            LoanFormOperations.noScroll = false;
            webView.goBack();
        } else {
            // The menu hidden in onCreate is shown again before leaving for the products screen.
            setHideMenu(false);
            navigateToProducts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the home button and the main menu.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button follows the same back logic, and it returns false rather than true.
            onBackPressed();
            return false;
        }

        if (id == R.id.main_menu) {
            showMainMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
