/*
 * Offers two buttons that open the Norway and the abroad phone numbers from AppConfig to end a
 * credit card. onCreate styles the views and parses each configured number into a Uri. A button
 * whose Uri could not be parsed, or whose Uri is empty, is made invisible. The click handlers send
 * an ACTION_VIEW intent with the stored Uri, so whatever app handles that URI opens it.
 */
package no.fp.prod.mobilbank.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

public class TerminateCreditCardActivity extends BrivovelBaseActivity {
	
	private static final int BUTTON_FONT_SIZE = 9;		
	private static final int MESSAGE_FONT_SIZE = 10;		
	private Button norway;
	private Button abroad;
	private TextView message;
	private Uri norwayUri;
	private Uri abroadUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_terminate);
        norway = (Button)findViewById(R.id.button_norway);
        abroad = (Button)findViewById(R.id.button_abroad);
        message = (TextView)findViewById(R.id.terminate_message);
        norway.setTypeface(Utility.getMainFont(this));
        norway.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        abroad.setTypeface(Utility.getMainFont(this));
        abroad.setTextSize(TypedValue.COMPLEX_UNIT_PT, BUTTON_FONT_SIZE);
        message.setTypeface(Utility.getRegularFont(this));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PT, MESSAGE_FONT_SIZE);
	    // Any parse failure leaves the Uri null, and the check below then hides the matching
	    // button.
	    try {
	    	norwayUri = Uri.parse(AppConfig.getPhoneNumberNorway());
	    } catch (Exception e) {
	    	norwayUri = null;
	    }
	    try {
	    	abroadUri = Uri.parse(AppConfig.getPhoneNumberAbroad());
	    } catch (Exception e) {
	    	abroadUri = null;
	    }
	    // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when a
	    // number is missing.
	    if (norwayUri == null || norwayUri.toString().isEmpty()) {
	        norway.setVisibility(View.INVISIBLE);	    	
	    } else {
	    	// The button is enabled explicitly only when a usable Uri exists.
	    	norway.setEnabled(true);
	    }
	    if (abroadUri == null || abroadUri.toString().isEmpty()) {
	        abroad.setVisibility(View.INVISIBLE);	    	
	    } else {
	    	abroad.setEnabled(true);
	    }
	}

	/**
	 * Reachable only while the button is visible, that is, when norwayUri holds a non-empty value.
	 */
	public void callNorway(View view){
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(norwayUri);
	    startActivity(intent);
	}

	/**
	 * Same as callNorway, but with the abroad Uri.
	 */
	public void callAbroad(View view){
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(abroadUri);
	    startActivity(intent);
	}
}
