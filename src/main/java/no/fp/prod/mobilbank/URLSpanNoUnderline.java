/*
 * A URL span that keeps URLSpan's link drawing but without the underline.
 */
package no.fp.prod.mobilbank;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
	 public URLSpanNoUnderline(String url) {
	        super(url);
	    }

	    @Override 
	    public void updateDrawState(TextPaint ds) {
	        // The parent call comes first so that its underline setting is overridden.
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);
	    }
}
