/*
 * Binds accounts to rows of a pick-an-account list, each showing the trimmed account name and a
 * parenthesised account number on alternating dark and light backgrounds. Rows are recycled
 * through convertView, with a ViewHolder stored as the tag that holds the two text views. Fonts
 * are applied only when a row is first inflated. The background is set on every call because a
 * recycled row may come from a position of the other parity.
 */
package no.fp.prod.mobilbank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import no.fp.prod.mobilbank.Account;
import no.fp.prod.mobilbank.R;
import no.fp.prod.mobilbank.Utility;

/**
 * Adapter for the list of accounts to pick from.
 * 
 *
 */

public class PickAccountListAdapter extends BaseAdapter{
        
	/**
	 * Unlike the other adapters' holders it has no view list, so the font is set on its two fields
	 * directly.
	 */
	static class ViewHolder {
			TextView accountName;
			TextView accountNumber;
		}
        
        private List<Account> accounts;
        private LayoutInflater mInflater;
        
        public PickAccountListAdapter(Context context, List<Account> acc) {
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
        
        /* (non-Javadoc)
         * Returns the view for each list element.
         * 
         * This implementation makes use of ViewHolder for reuse. Layout settings are set once and kept in holder.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
               
                convertView = mInflater.inflate(R.layout.overlay_pick_account_list_row, null);
     
                holder = new ViewHolder();
                holder.accountName = (TextView) convertView.findViewById(R.id.pick_account_name);
                holder.accountNumber = (TextView) convertView.findViewById(R.id.pick_account_number);
                
                holder.accountName.setTypeface(Utility.getMainFont(parent.getContext()));
                holder.accountNumber.setTypeface(Utility.getMainFont(parent.getContext()));

                convertView.setTag(holder);
            } else {
                // Get holder with layout settings
                holder = (ViewHolder) convertView.getTag();
               
            }
            
            // Alternate the colors
            if (position%2 == 0){
            	// Even positions, starting with 0, get the dark color.
            	convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.list_dark));
            } else {
            	convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.list_light));
            }

            // Set the account name into this list element
       		holder.accountName.setText(accounts.get(position).getAccountName().trim());
       		
       		// Set the account number into this list element
			if (accounts.get(position).getBankAccountNumber().compareTo(BigDecimal.ZERO) == 0){
				// Reached only when the bank account number is zero. A nonzero account number is
				// then shown with BigDecimal.toString in parentheses; when both are zero the
				// unavailable text is shown without them.
				if (accounts.get(position).getAccountNumber().compareTo(BigDecimal.ZERO) == 0){
					holder.accountNumber.setText(R.string.unavailable);
				} else {
					holder.accountNumber.setText("(" +accounts.get(position).getAccountNumber().toString() + ")");
				}
			} else {
				// A nonzero bank account number takes precedence and uses the account's own string
				// form.
				holder.accountNumber.setText("(" +accounts.get(position).getBankAccountNumberAsString() + ")");
			}
       		

            return convertView;
        }

}
