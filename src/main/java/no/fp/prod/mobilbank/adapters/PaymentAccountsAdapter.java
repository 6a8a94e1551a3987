/*
 * Wraps another SpinnerAdapter and puts a placeholder row at position 0, so a spinner can show a
 * prompt before any account is chosen. Every other position p is forwarded to the wrapped adapter
 * at p - EXTRA; for example, position 3 reads wrapped item 2. The closed view replaces the wrapped
 * text with a chosen-account label plus the name from AccountOperations, and tells a hosting
 * PayActivity which index is showing. Data-set observers, stable ids and emptiness come from the
 * wrapped adapter, so its change notifications reach the spinner directly.
 */
package no.fp.prod.mobilbank.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import no.fp.prod.mobilbank.AccountOperations;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;
import no.fp.prod.mobilbank.activities.PayActivity;

public class PaymentAccountsAdapter implements SpinnerAdapter, ListAdapter {
	protected static final int EXTRA = 1;
	protected static final int ITEM_HEIGHT = 60;
	protected static final int SPINNER_HEIGHT = 50;
	protected SpinnerAdapter adapter;
	protected Context context;
	protected int nothingSelectedLayout;
	protected int nothingSelectedDropdownLayout;
	protected LayoutInflater layoutInflater;
	protected String accountNames[];

	public PaymentAccountsAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context) {
		// Passing -1 as the drop-down layout makes position 0 of the drop-down an empty View.
		this(spinnerAdapter, nothingSelectedLayout, -1, context);
	}

	public PaymentAccountsAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, int nothingSelectedDropdownLayout, Context context) {
		adapter = spinnerAdapter;
		this.context = context;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getNothingSelectedView(parent);
		}


		// The wrapped adapter's view is cast to TextView, so it must return one for every index.
		TextView textView = (TextView) adapter.getView(position - EXTRA, convertView, parent);
		String choosenAccountString = context.getString(R.string.choosen_account_label);
		choosenAccountString = choosenAccountString + " ";
		// accountNames must line up index for index with the wrapped adapter, since both are read
		// at position - EXTRA.
		accountNames = AccountOperations.getAccountNamesForPayment();

		setViewAttributes(textView, choosenAccountString + accountNames[position - EXTRA], Utility.getDefaultFont(context), context.getResources().getColor(R.color.white));

		// Runs on each getView call for a real row, so setAccountDetails can receive the same
		// index more than once.
		if (context instanceof PayActivity) {
			((PayActivity) context).setAccountDetails(position - EXTRA);
		}

		textView.setHeight(Utility.getPixelValue(SPINNER_HEIGHT, context));

		return textView;

	}
	
	private void setViewAttributes(TextView textView, String text, Typeface typeface, int color){
		int pixelPadding = Utility.getPixelValue(10, context);
		textView.setPadding(pixelPadding, 0, 0, 0);
		// Texts over 35 characters drop from 8 pt to 7 pt, and the chosen-account prefix counts
		// toward that length.
		if(text.length() > 35){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
		}else{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		}
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTypeface(typeface);
	}

	 protected View getNothingSelectedView(ViewGroup parent) {
		return layoutInflater.inflate(nothingSelectedLayout, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return nothingSelectedDropdownLayout == -1 ? new View(context) : getNothingSelectedDropdownView(parent);
		}
		// A new TextView is passed as the convert view; whatever the wrapped adapter returns must
		// still be a TextView.
		TextView textView = (TextView) adapter.getDropDownView(position - EXTRA, new TextView(context), parent);
		// Parity uses the outer position, so the first real account (position 1) gets the odd
		// background.
		if(position%2 == 0){
			textView.setBackground(context.getResources().getDrawable(R.drawable.even_color));
		}else{
			textView.setBackground(context.getResources().getDrawable(R.drawable.odd_color));
		}
		setViewAttributes(textView,textView.getText().toString(),Utility.getMainFont(context),context.getResources().getColor(R.color.black));
		textView.setHeight(Utility.getPixelValue(ITEM_HEIGHT, context));
		return textView;
	}

	 protected View getNothingSelectedDropdownView(ViewGroup parent) {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
    }

	@Override
	public int getCount() {
		return adapter.getCount() + EXTRA;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : adapter.getItem(position - EXTRA);
	}

	@Override
	public long getItemId(int position) {
		// The placeholder's id is 0 - EXTRA, that is -1.
		return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// The placeholder is not counted, so an empty wrapped adapter reports empty even though
		// getCount returns 1.
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Marks only the placeholder as not enabled, matching areAllItemsEnabled returning false.
		return position != 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
