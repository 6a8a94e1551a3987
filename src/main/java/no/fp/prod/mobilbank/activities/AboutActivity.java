package no.fp.prod.mobilbank.activities;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.TextView;

import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

/**
 * Activity for display of info about App and developer (licencing, links etc)
 *
 */
public class AboutActivity extends BrivovelBaseActivity {

    /**
     * Sizes are applied in points (TypedValue.COMPLEX_UNIT_PT, 1/72 inch), not scaled pixels, so
     * they do not follow the user's font scale setting.
     */
    private static final int textFieldFontSize = 11;
    private static final int linkFontSize = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView homepageLink = (TextView)findViewById(R.id.homepage_link);
        TextView aboutVersionView = (TextView)findViewById(R.id.version);
        TextView aboutCopyrightView = (TextView)findViewById(R.id.copyright);

        aboutVersionView.setTypeface(Utility.getMainFont(this));
        aboutVersionView.setTextSize(TypedValue.COMPLEX_UNIT_PT, textFieldFontSize);

        aboutCopyrightView.setTypeface(Utility.getMainFont(this));
        aboutCopyrightView.setTextSize(TypedValue.COMPLEX_UNIT_PT, linkFontSize);

        homepageLink.setTypeface(Utility.getMainFont(this));
        homepageLink.setTextSize(TypedValue.COMPLEX_UNIT_PT, linkFontSize);
        Linkify.addLinks(homepageLink, Linkify.WEB_URLS);
    }

}
