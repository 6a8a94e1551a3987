/*
 * Builds a menu page from a layout and gives its eight buttons common attributes with a shared
 * left padding. It then shows the transfer, payment and products buttons according to AppConfig
 * feature switches. When both transfer and payment are enabled, the transfer button takes the
 * products button's slot. When that does not apply and products are disabled too, the lock button
 * moves down to fill the gap.
 */
package no.fp.prod.mobilbank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class FirstMenuFragment extends MenuFragment {
	
	/**
	 * Converted to pixels against the container's context before use, and the result is applied to
	 * every button alike.
	 */
	private static final int paddingLeft = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.first_menu_fragment, container, false);

		Button lockButton = (Button) rootView.findViewById(R.id.menu_lock_button);
		Button logoutButton = (Button) rootView.findViewById(R.id.menu_logout_button);
		Button paymentButton = (Button) rootView.findViewById(R.id.menu_payment_button);
		Button transferButton = (Button) rootView.findViewById(R.id.menu_transfer_button);
		Button productsButton = (Button) rootView.findViewById(R.id.menu_products_button);
		Button accountsButton = (Button) rootView.findViewById(R.id.menu_accounts_button);
		Button paymentsDueButton = (Button) rootView.findViewById(R.id.menu_payments_due_button);
		Button terminateCardButton = (Button) rootView.findViewById(R.id.menu_terminate_card_button);

		int paddingLeftInPixels = Utility.getPixelValue(paddingLeft, container.getContext());

		Utility.setButtonAttributes(lockButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(logoutButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(paymentButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(transferButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(accountsButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(productsButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(paymentsDueButton, container, paddingLeftInPixels);
		Utility.setButtonAttributes(terminateCardButton, container, paddingLeftInPixels);


		// These calls only make buttons visible; nothing here hides the transfer or payment
		// button, so a disabled feature depends on the visibility set in the layout.
		if (AppConfig.transferAllowed()) {
			transferButton.setVisibility(View.VISIBLE);
		}

		if (AppConfig.paymentAllowed()) {
			paymentButton.setVisibility(View.VISIBLE);
		}
		

		if (AppConfig.transferAllowed() && AppConfig.paymentAllowed()) {
			// The transfer button takes the products button's layout params object, so it sits
			// where products would have been, and products is removed from layout with GONE.
			transferButton.setLayoutParams(productsButton.getLayoutParams());
			productsButton.setVisibility(View.GONE);
		} else {
			if (AppConfig.productsAllowed()) {
				productsButton.setVisibility(View.VISIBLE);
			} else {
				// gjemmer Produkter-knappen og skyver ned Lås-knappen med høyden og avstanden til Avregistrer kort-knappen.
				int margin = ((LinearLayout.LayoutParams) terminateCardButton.getLayoutParams()).topMargin;
				// Example: a top margin of 10 and a height of 48 raise the lock button's top
				// margin by 58 pixels. The params are changed in place, but the view is inflated
				// anew on each call, so the shift is added only once.
				int height = terminateCardButton.getLayoutParams().height;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lockButton.getLayoutParams();
				layoutParams.topMargin += margin + height;
				lockButton.setLayoutParams(layoutParams);
				productsButton.setVisibility(View.GONE);
			}
		}

		return rootView;
	}
	
}
