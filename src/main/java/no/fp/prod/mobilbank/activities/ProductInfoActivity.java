/*
 * Shows product information for a loan or credit card account in a WebView, choosing the page from
 * the account passed in the launching intent. onCreate installs a WebViewClient that shows a
 * progress bar while a page loads, hides it and clears the WebView cache when the page finishes,
 * sends mailto: links to an email intent and sends tel: links to the dialer. Loading always goes
 * through reload(), which also serves the ReloadWebView interface. reload() asks
 * getUrlFromConfig() for the address, which is worked out once and then kept in the url field.
 * JavaScript and file access are switched off before the first load.
 */
package no.fp.prod.mobilbank.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ReloadWebView;

public class ProductInfoActivity extends BrivovelBaseActivity implements ReloadWebView
{
    /**
     * Account read from the intent's "account" extra; its isLoan() result decides which configured
     * URL is shown.
     */
    private Account account;
    private WebView info;
    private ProgressBar progressBar;
    /**
     * Cached page address; null until getUrlFromConfig first runs, after which it is returned as
     * is.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);

        progressBar = (ProgressBar) findViewById(R.id.product_info_load_url);
        // The launching intent must carry extras with a serializable Account under "account",
        // otherwise getExtras() or the cast fails here.
        account = (Account) getIntent().getExtras().getSerializable("account");

        info = (WebView) findViewById(R.id.product_info_webview);
        info.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Passing true also drops cached files on disk, not only in memory, after every
                // finished page.
                view.clearCache(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // For additional services
                if (url.startsWith("mailto:"))
                {
                    MailTo mt = MailTo.parse(url);
                    // MailTo splits the mailto: URL into recipient, subject, body and cc, which
                    // are passed to the shared email intent builder in ContactInfoActivity.
                    Intent i = ContactInfoActivity.newEmailIntent(ProductInfoActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(i);
                    // Returning true below stops the WebView from loading the mailto: URL itself;
                    // the current page is reloaded instead.
                    view.reload();
                    return true;
                }

                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any other scheme falls back to the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        info.getSettings().setAllowFileAccess(false);

        // Disable JavaScript
        info.getSettings().setJavaScriptEnabled(false);

        // Load and draw content
        if (!isNetworkAvailable())
        {
            showToast(R.string.no_network_message);
        }
        else
        {
            // Only loads when the network is available; otherwise the page stays blank until
            // reload() is called again.
            reload();
        }

        // Hide hamburger menu
        if (savedInstanceState == null)
        {
            setHideMenu(true);
        }
    }

    @Override
    public void reload()
    {
        // Guards calls that may arrive through ReloadWebView before onCreate has found the
        // WebView.
        if (info != null)
        {
            info.loadUrl(getUrlFromConfig());
        }
    }

    private String getUrlFromConfig()
    {
        // The URL is read from AppConfig only on the first call. Once url is set, even to an empty
        // string, later calls return it without reading the config again or showing the error
        // toast.
        if (url == null)
        {
            // Set URL based on account type (credit card or loan)
            if (account.isLoan())
            {
                url = AppConfig.getLoanInfoURL();
            }
            else
            {
                url = AppConfig.getCreditCardInfoURL();
            }

            // Check if valid URL is found
            if (url.length() > 0)
            {
                return url;
            }
            else
            {
                showToast(R.string.app_error);
                return "";
            }
        }
        else
        {
            return url;
        }
    }
}
