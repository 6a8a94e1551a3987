/*
 * Binds PaymentDue objects to list rows showing due date, receiver and amount. getView reuses a
 * recycled row when given one, taking its ViewHolder from the tag, and only inflates and sets
 * fonts for new rows. Every call then rewrites all three texts and colors, so nothing from a
 * recycled row's earlier position remains.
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

import no.fp.prod.mobilbank.PaymentDue;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

/**
 * Adapter for listing payments. For each line there is date,
 * payee, and amount.
 * 
 */
public class PaymentsListAdapter extends BaseAdapter {

	/**
	 * getViews caches its list on the first call, so the three fields are assigned before the font
	 * loop calls it.
	 */
	static class ViewHolder implements ViewHolderInterface {
		TextView amount;
		TextView dueDate;
		TextView receiver;
		List<TextView> views;

		@Override
		public List<TextView> getViews() {
			return views != null ? views : initViews();
		}

		private List<TextView> initViews() {
			views = new ArrayList<TextView>();
			if (amount != null) {
				views.add(amount);
			}
			if (dueDate != null) {
				views.add(dueDate);
			}
			if (receiver != null) {
				views.add(receiver);
			}
			return views;

		}

	}

	private static final int maxNameLength = 20;
	private List<PaymentDue> payments;
	private LayoutInflater mInflater;

	public PaymentsListAdapter(Context context, List<PaymentDue> pay) {
		payments = pay;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return payments.size();
	}

	public Object getItem(int position) {
		return payments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.payments_row, null);

			holder = new ViewHolder();
			holder.amount = (TextView) convertView.findViewById(R.id.payments_amount);
			holder.dueDate = (TextView) convertView.findViewById(R.id.payments_date);
			holder.receiver = (TextView) convertView.findViewById(R.id.payments_payee);
			for (TextView textView : holder.getViews()) {
				textView.setTypeface(Utility.getMainFont(parent.getContext()));
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The date label and a date formatted by Utility.formatDateDDMMYY with "." separators are
		// joined by a space, then trimmed.
		String safeDueDate = parent.getContext().getString(R.string.date) + " " + Utility.formatDateDDMMYY(payments.get(position).getDueDate(), ".");
		safeDueDate = safeDueDate.trim();
		// Receiver names go through Utility.checkLength with a limit of 20 before display.
		String safeReceiver = Utility.checkLength(payments.get(position).getReceiverName(), maxNameLength);
		// The amount is shown as the string PaymentDue supplies, with no formatting here.
		String safeAmount = payments.get(position).getAmount();

		holder.dueDate.setText(safeDueDate);
		holder.receiver.setText(safeReceiver);
		holder.amount.setText(safeAmount);

		holder.dueDate.setTextColor(Color.BLACK);
		holder.receiver.setTextColor(Color.BLACK);
		holder.amount.setTextColor(Color.BLACK);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they change whenever the list changes.
		return false;
	}

	@Override
	public boolean isEmpty() {
		return payments.isEmpty();
	}
}
