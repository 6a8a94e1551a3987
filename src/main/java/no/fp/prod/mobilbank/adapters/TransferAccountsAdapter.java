/*
 * Wraps another SpinnerAdapter and inserts a placeholder row at position 0, so every wrapped item
 * sits EXTRA positions further down. getView and getDropDownView hand real rows to the wrapped
 * adapter and then restyle the TextView it returns. The placeholder text and the closed-spinner
 * account label both depend on the SpinnerTag id found on the parent. getView also reports the
 * displayed position to a hosting TransferActivity, so drawing the closed spinner doubles as a
 * selection callback. Count, item, id and observer calls are forwarded to the wrapped adapter with
 * the same offset.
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
import no.fp.prod.mobilbank.activities.SpinnerTag;
import no.fp.prod.mobilbank.activities.TransferActivity;

/**
 * Adapter used on the account spinners when transferring between accounts
 * 
 * 
 */
public class TransferAccountsAdapter implements SpinnerAdapter, ListAdapter {

	/**
	 * Number of placeholder rows in front of the wrapped items; wrapped index = position - EXTRA,
	 * so spinner position 3 reads wrapped item 2.
	 */
	protected static final int EXTRA = 1;
	/**
	 * Row heights are converted with Utility.getPixelValue before use: ITEM_HEIGHT for dropdown
	 * rows, SPINNER_HEIGHT for the closed spinner.
	 */
	protected static final int ITEM_HEIGHT = 60;
	protected static final int SPINNER_HEIGHT = 50;

	protected SpinnerAdapter adapter;

	protected Context context;
	protected int nothingSelectedLayout;
	protected int nothingSelectedDropdownLayout;
	protected LayoutInflater layoutInflater;
	/**
	 * Reloaded from AccountOperations on every non-placeholder getView call, and indexed with the
	 * same positions as the wrapped adapter.
	 */
	protected String[] accountNames;

	/**
	 * Use this constructor to have no view for the 'nothing selected' item in
	 * the dropdown
	 * 
	 * @param spinnerAdapter
	 *            the adapter used in the spinner
	 */
	public TransferAccountsAdapter(SpinnerAdapter spinnerAdapter, final int nothingSelectedLayout, Context context) {
		// Passing -1 makes getDropDownView show an empty View for position 0 instead of inflating
		// a layout.
		this(spinnerAdapter, nothingSelectedLayout, -1, context);
	}

	/**
	 * Use this constructor to create an adapter that inflates one layout when
	 * nothing is selected and another for the 'nothing selected' item in the
	 * dropdown (passing in -1 will result in no view being displayed at all
	 * there)
	 * 
	 * @param spinnerAdapter
	 *            the adapter used in the spinner
	 * @param nothingSelectedLayout
	 * @param nothingSelectedDropdownLayout
	 */
	public TransferAccountsAdapter(SpinnerAdapter spinnerAdapter, final int nothingSelectedLayout, int nothingSelectedDropdownLayout,
			Context context) {
		this.context = context;
		this.adapter = spinnerAdapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
		layoutInflater = LayoutInflater.from(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SpinnerAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 0) {
			view = getNothingSelectedView(parent);
		} else {
			// Uses a new SpinnerTag when the parent carries none, so the id checks below always
			// have a tag to read.
			SpinnerTag tag = (parent.getTag() != null && parent.getTag() instanceof SpinnerTag) ? (SpinnerTag) parent.getTag()
					: new SpinnerTag();

			int adapterPosition = position - EXTRA;
			// The cast requires the wrapped adapter to return a TextView for every row.
			TextView adapterView = (TextView) adapter.getView(adapterPosition, convertView, parent);

			String accountText = context.getString(R.string.choosen_account_label) + " ";

			// Tag id 1 is the from-account spinner, 2 the to-account spinner
			if (tag.getId() == 1) {
				accountNames = AccountOperations.getAccountNamesFrom();
			} else if (tag.getId() == 2) {
				accountNames = AccountOperations.getAccountNamesTo();
			} else { // Unknown tag id
				accountNames = new String[0];
			}

			// The name array is read in parallel with the wrapped adapter: spinner position 2
			// gives adapterPosition 1, which reads accountNames[1].
			String accountName = accountNames[adapterPosition];
			String accountString = accountText + accountName;
			Typeface typeface = Utility.getDefaultFont(context);
			int color = context.getResources().getColor(R.color.white);
			setViewAttributes(adapterView, accountString, typeface, color);

			// Only a TransferActivity context is told which wrapped index is now shown and which
			// spinner (via the parent tag) shows it.
			if (context instanceof TransferActivity) {
				((TransferActivity) context).setAccountDetails(adapterPosition, parent.getTag());
			}

			adapterView.setHeight(Utility.getPixelValue(SPINNER_HEIGHT, context));
			view = adapterView;
		}

		return view;
	}

	/**
	 * The length check reads accountString, the text the view shows, label prefix included.
	 */
	private void setViewAttributes(TextView adapterView, String accountString, Typeface typeface, int color) {
		// Adds left padding only; the other three sides are zero.
		adapterView.setPadding(Utility.getPixelValue(10, context), 0, 0, 0);

		// The check counts total characters: a 36-character string drops to 7 pt, while exactly 35
		// characters stays at 8 pt.
		if (accountString.length() > 35) {
			// Font size has to be reduced to use long account names
			adapterView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
		} else {
			adapterView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		}

		adapterView.setGravity(Gravity.CENTER_VERTICAL);
		adapterView.setText(accountString);
		adapterView.setTextColor(color);
		adapterView.setTypeface(typeface);
	}

	/**
	 * Inflates nothingSelectedLayout fresh on each call with no view reuse, and casts the root to
	 * TextView, so that layout must have a TextView root.
	 */
	protected View getNothingSelectedView(ViewGroup parent) {
		SpinnerTag tag = new SpinnerTag();
		if (parent.getTag() != null && parent.getTag() instanceof SpinnerTag) {
			tag = (SpinnerTag) parent.getTag();
		}

		View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);

		TextView textView = (TextView) view;
		if (tag.getId() == 1) {
			textView.setText(R.string.choose_from_account_label);
		} else if (tag.getId() == 2) {
			textView.setText(R.string.choose_to_account_label);
		} else {
			textView.setText(R.string.no_accounts_label);
		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 0) {
			// For the dropdown placeholder, the -1 sentinel from the constructor gives an empty
			// View instead of an inflated layout.
			view = (nothingSelectedDropdownLayout == -1) ? new View(context) : getNothingSelectedDropdownView(parent);
		} else {
			int adapterPosition = position - EXTRA;
			// A new TextView is passed as convertView, so any view recycled by the list is ignored
			// for real rows.
			TextView adapterView = (TextView) adapter.getDropDownView(adapterPosition, new TextView(context), parent);

			// Stripes by spinner position rather than wrapped index: the first real item (position
			// 1) gets odd_color, position 2 gets even_color.
			if (position % 2 == 0) {
				adapterView.setBackground(context.getResources().getDrawable(R.drawable.even_color));
			} else {
				adapterView.setBackground(context.getResources().getDrawable(R.drawable.odd_color));
			}

			// Keeps the text the wrapped adapter set, with no label prefix, unlike getView, which
			// rebuilds the text from accountNames.
			String adapterViewString = adapterView.getText().toString();
			Typeface typeface = Utility.getMainFont(context);
			int color = context.getResources().getColor(R.color.black);
			setViewAttributes(adapterView, adapterViewString, typeface, color);

			adapterView.setHeight(Utility.getPixelValue(ITEM_HEIGHT, context));
			view = adapterView;
		}

		return view;
	}

	protected View getNothingSelectedDropdownView(ViewGroup parent) {
		return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
	}

	@Override
	public int getCount() {
		// Counts the placeholder too: a wrapped count of 4 gives 5, and an empty wrapped adapter
		// still gives 1.
		return adapter.getCount() + EXTRA;
	}

	@Override
	public Object getItem(int position) {
		// The placeholder has no backing item.
		return position == 0 ? null : adapter.getItem(position - EXTRA);
	}

	@Override
	public long getItemId(int position) {
		// Position 0 yields id -1 (0 - EXTRA); other positions use the wrapped adapter's id.
		return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Delegates to the wrapped adapter, so this can be true while getCount returns 1.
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
		// False because the placeholder row at position 0 is disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the placeholder is unselectable; every wrapped row is enabled.
		return position == 0 ? false : true;
	}

	@Override
	public int getItemViewType(int position) {
		// The placeholder and account rows report the same single view type.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
