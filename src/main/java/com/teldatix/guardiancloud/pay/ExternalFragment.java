/*
 * Fragment showing a product's subject, details and price: onCreateView inflates the pay_external
 * layout and keeps its three text views, and updateTextInfo later fills them in.
 */
package com.teldatix.guardiancloud.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

public class ExternalFragment extends Fragment {

	TextView product_subject;
	TextView product_details;
	TextView product_price;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_external, container, false);
		
		product_subject = (TextView) view.findViewById(R.id.product_subject);
		product_details = (TextView) view.findViewById(R.id.product_details);
		product_price = (TextView) view.findViewById(R.id.product_price);
		
		return view;
	}
	
	public void updateTextInfo(String subject, String details, float price) {
		// Calls made while the fragment is not attached are ignored rather than saved.
		if (isAdded()) {
			product_subject.setText(subject);
			product_details.setText(details);
			// Two decimals plus the 元 suffix, so 9.5f becomes 9.50元.
			product_price.setText(String.format("%.2f元", price));
		}
	}
	

}
