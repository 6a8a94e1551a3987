package no.fp.prod.mobilbank.adapters;

import android.widget.TextView;

import java.util.List;

/**
 * Interface for view holders that expose the text views they hold
 * 
 * 
 */
public interface ViewHolderInterface {

	/**
	 * @return the text views held by this view holder
	 */
	public List<TextView> getViews();
}
