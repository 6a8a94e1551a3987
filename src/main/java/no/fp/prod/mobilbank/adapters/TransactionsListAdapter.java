/*
 * Binds Transaction objects to rows showing date, text and amount. getView inflates a new row on
 * each call and lets getViews collect its text views so it can set their minimum size and main
 * font. It then sets colors and texts from the transaction at that position. Colors are applied in
 * layers: black for all three, then a sign-based color for the amount, then green for all three
 * when the text marks a reservation, so the last step wins.
 */
package no.fp.prod.mobilbank.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Transaction;
import no.fp.prod.mobilbank.Utility;

/**
 * Adapter for the transactions listing. For each transaction:
 * date, text, and amount.
 * 
 * 
 */
public class TransactionsListAdapter extends BaseAdapter {

	static class ViewHolder implements ViewHolderInterface {
		ResizableTextView amount;
		TextView date;
		ResizableTextView text;
		List<TextView> views;

		public List<TextView> getViews() {
			return views != null ? views : initViews();
		}

		private List<TextView> initViews() {
			views = new ArrayList<TextView>();
			if (date != null) {
				views.add(date);
			}
			if (text != null) {
				views.add(text);
			}
			if (amount != null) {
				views.add(amount);
			}
			return views;
		}
	}

	/**
	 * Passed as the minimum text size to the amount and text views, the two resizable fields.
	 */
	private static final float MIN_FONT_SIZE = 12f;
	private List<Transaction> transactions;
	private LayoutInflater mInflater;

	public TransactionsListAdapter(Context context, List<Transaction> trans) {
		transactions = trans;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return transactions.size();
	}

	public Object getItem(int position) {
		return transactions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = mInflater.inflate(R.layout.transactions_row, null);

		final ViewHolder holder = new ViewHolder();
		holder.date = (TextView) rowView.findViewById(R.id.transactions_date);
		holder.amount = (ResizableTextView) rowView.findViewById(R.id.transactions_amount);
		holder.text = (ResizableTextView) rowView.findViewById(R.id.transactions_text);
		for (TextView textView : holder.getViews()) {
			// The exact class is compared, so a subclass of ResizableTextView would get no minimum
			// size here.
			if (textView.getClass() == ResizableTextView.class) {
				((ResizableTextView) textView).setMinTextSize(MIN_FONT_SIZE);
			}
			textView.setTypeface(Utility.getMainFont(parent.getContext()));
		}

		rowView.setTag(holder);

		// Date and text stay black unless the reservation check below turns them green.
		holder.date.setTextColor(Color.BLACK);
		holder.text.setTextColor(Color.BLACK);
		holder.amount.setTextColor(Color.BLACK);
		// An amount of exactly zero takes the positive color.
		if (transactions.get(position).getAmount() < 0) {
			holder.amount.setTextColor(parent.getContext().getResources().getColor(R.color.negative_amount));
		} else {
			holder.amount.setTextColor(parent.getContext().getResources().getColor(R.color.positive_amount));
		}

		holder.date.setText(transactions.get(position).getDate());
		holder.amount.setText(transactions.get(position).getAmountAsString());
		// Trimming applies only to the shown text; the reservation test below searches the
		// untrimmed text.
		holder.text.setText(transactions.get(position).getText().trim());
		// Highlight transactions that are reservations
		if (transactions.get(position).getText().indexOf("Reservasjon") > -1) {
			holder.date.setTextColor((parent.getContext().getResources().getColor(R.color.green)));
			holder.text.setTextColor((parent.getContext().getResources().getColor(R.color.green)));
			holder.amount.setTextColor((parent.getContext().getResources().getColor(R.color.green)));
		}
		return rowView;
	}
}
