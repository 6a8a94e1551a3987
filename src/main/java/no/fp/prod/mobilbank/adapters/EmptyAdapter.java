/*
 * Supplies a single placeholder row that shows a fixed message in a bold, centered text view, for
 * a list with nothing else to show.
 */
package no.fp.prod.mobilbank.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

public class EmptyAdapter extends BaseAdapter{
	private TextView textView;
	private Context mContext;
	/**
	 * Reported by getItemId for position 0 and also set as the view's id, so callers can look the
	 * message view up by it.
	 */
	public static final int id = 13377331;
	private String mText;
	private static final int paddingTop = 15;
	
	public EmptyAdapter(Context context, String text){
		mText = text;
		mContext = context;
	}

	/**
	 * getItem reads the view built in getView, so getView must have run first.
	 */
	public Object getItem(int position) {
		if(position==0){
			return textView;
		}
		return null;
	}

	public long getItemId(int position) {
		if(position==0){
			return id;
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The text view is built once and returned on every later call, whatever convertView is;
		// the message is fixed at construction.
		if(textView==null){
			textView = new TextView(mContext);
			textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTypeface(Utility.getMainFont(mContext), Typeface.BOLD);
			textView.setText(mText);
			textView.setTextColor(mContext.getResources().getColor(R.color.no_items_color));
			
			// The value Utility.getPixelValue returns for 15 becomes the top padding, pushing the
			// message down from the list's top.
			int paddingTopInPixels = Utility.getPixelValue(paddingTop, mContext);
			textView.setPadding(0, paddingTopInPixels, 0, 0);
			textView.setId(id);
		}
		
		return textView;
	}

	public int getCount() {
		return 1;
	}

}
