/*
 * Binds a list of Account objects to list rows, one per account, showing name, number, balance and
 * disposable amount. getView inflates a new row on each call and collects its text views in a
 * ViewHolder, whose getViews list receives the main font. It then fills each field from the
 * account at that position. Sizes are set in points, and the upper size bound of each resizable
 * view is read back from getTextSize afterwards. Text colors depend on the account type, a churn
 * setting and the sign of the balance.
 */
package no.fp.prod.mobilbank.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.AppConfig;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.ResizableTextView;
import no.fp.prod.mobilbank.Utility;

/**
 * Adapter for the accounts listviews. For each account line there is
 * account name, account number, balance, and disposable amount.
 * 
 * 
 */
public class AccountsListAdapter extends BaseAdapter {

	/**
	 * Holds the row's text views. getViews builds and caches its list on the first call, so every
	 * field must be assigned before that call or later fields are left out of the cached list.
	 */
	static class ViewHolder implements ViewHolderInterface {
		ResizableTextView accountName;
		TextView accountNumber;
		ResizableTextView balance;
		TextView disposableAmount;
		TextView label;
		List<TextView> views;

		public List<TextView> getViews() {
			return views != null ? views : initViews();
		}

		private List<TextView> initViews() {
			// Null fields are skipped, so a layout lacking one of the ids still gets the font on
			// the rest.
			views = new ArrayList<TextView>();
			if (accountName != null) {
				views.add(accountName);
			}
			if (accountNumber != null) {
				views.add(accountNumber);
			}
			if (balance != null) {
				views.add(balance);
			}
			if (disposableAmount != null) {
				views.add(disposableAmount);
			}
			if (label != null) {
				views.add(label);
			}
			return views;

		}

	}

	private static final float INITIAL_FONT_SIZE = 9f;
	private static final float REDUCED_FONT_SIZE = 9f;
	private static final float MIN_FONT_SIZE = 6f;
	private List<Account> accounts;
	private String accountName;
	private LayoutInflater mInflater;

	public AccountsListAdapter(Context context, List<Account> acc) {
		accounts = acc;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return accounts.size();
	}

	public Object getItem(int position) {
		return accounts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the view for each list element.
	 * 
	 * A new row is inflated for every call; layout settings are kept in a
	 * holder set as the row's tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.account_list_row, null);

		final ViewHolder holder = new ViewHolder();
		holder.accountName = (ResizableTextView) rowView.findViewById(R.id.account_list_account_name);
		holder.accountNumber = (TextView) rowView.findViewById(R.id.account_list_account_number);
		holder.balance = (ResizableTextView) rowView.findViewById(R.id.account_list_balance);
		holder.disposableAmount = (TextView) rowView.findViewById(R.id.account_list_disposable_amount);
		holder.label = (TextView) rowView.findViewById(R.id.account_list_disposable_amount_label);
		for (TextView textView : holder.getViews()) {
			textView.setTypeface(Utility.getMainFont(parent.getContext()));
		}

		rowView.setTag(holder);

		boolean isSmall = Utility.hasSmallScreen(parent.getContext());

		String accountName = accounts.get(position).getAccountName();
		// Account name
		holder.accountName.setTextSize(TypedValue.COMPLEX_UNIT_PT, INITIAL_FONT_SIZE);
		// getTextSize returns pixels, so the upper bound is the 9 pt start size in pixels, while
		// the lower bound is passed as the raw 6.
		holder.accountName.setMaxTextSize(holder.accountName.getTextSize());
		holder.accountName.setMinTextSize(MIN_FONT_SIZE);
		holder.accountName.setText(accountName.trim());

		// Account number
		if (accounts.get(position).getBankAccountNumber().compareTo(BigDecimal.ZERO) == 0) {
			if (accounts.get(position).getAccountNumber().compareTo(BigDecimal.ZERO) == 0) {
				holder.accountNumber.setText(R.string.unavailable);
			} else {
				holder.accountNumber.setText(accounts.get(position).getAccountNumber().toPlainString());
			}

		} else {
			holder.accountNumber.setText(accounts.get(position).getBankAccountNumberAsString());
		}

		// Balance
		holder.balance.setTextSize(TypedValue.COMPLEX_UNIT_PT, REDUCED_FONT_SIZE);
		holder.balance.setMaxTextSize(holder.balance.getTextSize());
		// The lower bound here is 9, the same figure as the point size just set, whereas the name
		// field's lower bound is 6.
		holder.balance.setMinTextSize(REDUCED_FONT_SIZE);
		if (accounts.get(position).getShowBalance()) {
			// Show "view balance" label for L type accounts
			if (AppConfig.isChurnEnabled() && "L".equals(accounts.get(position).getAccountType())) {
				holder.balance.setTextColor(parent.getContext().getResources().getColor(R.color.positive_amount));
				holder.balance.setText(R.string.view_balance);
			} else {

				// A balance of exactly zero takes the positive color.
				if (accounts.get(position).getBalance().compareTo(BigDecimal.ZERO) < 0) {
					// If balance is < 0, show in red
					holder.balance.setTextColor(parent.getContext().getResources().getColor(R.color.negative_amount));
				} else {
					holder.balance.setTextColor(parent.getContext().getResources().getColor(R.color.positive_amount));
				}

				holder.balance.setText(accounts.get(position).getBalanceAsString());
			}

		} else {
			// No color is set on this path, so the text keeps the color of the freshly inflated
			// layout.
			holder.balance.setText(R.string.unavailable);
		}

		// Disposable amount
		if (accounts.get(position).showDisposableAmount()) {
			holder.disposableAmount.setText(accounts.get(position).getDisposableAmountAsString());
		} else {
			// Only the unavailable text is shrunk; a shown amount keeps the layout's size.
			holder.disposableAmount.setTextSize(TypedValue.COMPLEX_UNIT_PT, minimumFontSize(isSmall));
			holder.disposableAmount.setText(R.string.unavailable);
		}

		return rowView;
	}

	/**
	 * Gives 5.5 on small screens and 6 otherwise, applied in points to the disposable-amount
	 * unavailable text.
	 */
	private float minimumFontSize(boolean isSmall) {
		if (isSmall) {
			return MIN_FONT_SIZE - 0.5f;
		} else {
			return MIN_FONT_SIZE;
		}
	}
}
