/*
 * Dialog showing a text banner with a button. The button opens the payment page for a given
 * payment action, tracks it under the payment-from-search label and closes the dialog. The text
 * and the action travel in the fragment arguments: the two-argument constructor writes them and
 * onCreate reads them back. This way they are present again when the framework recreates the
 * dialog with the no-argument constructor.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;

public class PaymentBannerDialog extends DialogFragment {

	private static final String ARG_TEXT = "text";
	private static final String ARG_PAYMENT_ACTION = "paymentAction";

	private String text;
	private String paymentAction;
	
	/**
	 * Used by the framework to recreate the banner; the text and action come from the arguments.
	 */
	public PaymentBannerDialog() {
	}
	
	/**
	 * Both values go into the arguments rather than fields, so they survive recreation.
	 */
	public PaymentBannerDialog(String text, String paymentAction) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_TEXT, text);
		arguments.putString(ARG_PAYMENT_ACTION, paymentAction);
		setArguments(arguments);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = getArguments().getString(ARG_TEXT);
		paymentAction = getArguments().getString(ARG_PAYMENT_ACTION);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_payment_banner, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This local TextView shadows the text field, which is why the string is read through
		// this.text.
		TextView text = (TextView) getView().findViewById(R.id.payment_banner_text);
		text.setText(this.text);
		View button = getView().findViewById(R.id.payment_banner_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The application is fetched at click time from the current activity rather than
				// kept in a field.
				DatingApplication application = (DatingApplication) getActivity().getApplication();
				application.getPaymentManager().showPaymentPage(paymentAction);
				application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_FROM_SEARCH);
				dismiss();
			}
		});
	}
	
}
