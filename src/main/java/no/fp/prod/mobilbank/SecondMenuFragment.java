/*
 * Inflates the second menu layout, styles its five buttons the same way and shows the products
 * button only when the app configuration allows it. Every button gets the same left padding,
 * computed once.
 */
package no.fp.prod.mobilbank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SecondMenuFragment extends MenuFragment {
	
	private static final int paddingLeft = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.second_menu_fragment, container, false);
		
		Button helpButton = (Button) rootView.findViewById(R.id.menu_help_button);
		Button aboutButton = (Button) rootView.findViewById(R.id.menu_about_button);
		Button contactButton = (Button) rootView.findViewById(R.id.menu_contact_button);
		Button profileButton = (Button) rootView.findViewById(R.id.menu_profile_button);
		Button productsButton = (Button) rootView.findViewById(R.id.second_menu_products_button);
		
		// The constant 20 goes through Utility.getPixelValue with the container's context, and
		// that one result is passed to all five buttons.
		int paddingLeftPx = Utility.getPixelValue(paddingLeft, container.getContext());
		
		Utility.setButtonAttributes(helpButton, container, paddingLeftPx);
		Utility.setButtonAttributes(aboutButton, container, paddingLeftPx);
		Utility.setButtonAttributes(contactButton, container, paddingLeftPx);
		Utility.setButtonAttributes(profileButton, container, paddingLeftPx);
		Utility.setButtonAttributes(productsButton, container, paddingLeftPx);
		
		// The products button is shown only when transfers, payments and products are all allowed.
		// Otherwise its visibility stays as the layout sets it.
		if (AppConfig.transferAllowed() && AppConfig.paymentAllowed() && AppConfig.productsAllowed())
			productsButton.setVisibility(View.VISIBLE);
		
		return rootView;
	}
	
}
