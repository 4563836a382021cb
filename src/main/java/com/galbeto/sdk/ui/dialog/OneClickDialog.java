/*
 * Dialog shown after payment that offers one-click activation at a fixed price, built on
 * SmsDialog. onViewCreated looks up the price, description and subtitle views. onActivityCreated
 * then binds the current user and fills the price text, or dismisses when the user, vCard or SMS
 * chat data is missing. A successful phone update starts the one-click request through the network
 * manager. The StartOneClickAction result either dismisses the dialog or goes to
 * processServerError. showProgress and hideProgress switch these extra views and the save button
 * together with the base progress.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartOneClickAction;

public class OneClickDialog extends SmsDialog {

    /**
     * The price is fixed here and inserted into the sms_price_pattern string.
     */
    private static final String PRICE = "$ 2.99";

	private TextView description;
    private TextView price;
    private View subtitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		googleAnalyticsManager.trackPageView(TrackingGTMManager.Pages.ONE_CLICK_DIALOG);
		return inflater.inflate(R.layout.dialog_one_click, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		price = (TextView) view.findViewById(R.id.price);
		description = (TextView) view.findViewById(R.id.description);
        subtitle = view.findViewById(R.id.subtitle);

        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equals("Nexus S")) {
            userPhoto.setImageResource(R.drawable.one_click_logo_nexus);
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		User currentUser = application.getUserManager().getCurrentUser();
		if (currentUser == null || currentUser.getVCard() == null 
				|| currentUser.getVCard().getSmsChatDataParcelable() == null) {
			dismiss();
		} else {
			user = currentUser;
			initUI();
		}
	}

	private void initUI() {
        // Repeats the caller's null checks, so this method dismisses by itself if it is reached
        // with an incomplete user.
        if (user != null && user.getVCard() != null
                && user.getVCard().getSmsChatDataParcelable() != null) {
            Spannable priceSpannable = new SpannableString(getString(R.string.sms_price_pattern, PRICE));
            // Styles characters 0 to PRICE.length() of the formatted text, that is, the first six
            // characters for "$ 2.99".
            priceSpannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.OneClickPrice),
                    0, PRICE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(priceSpannable);
			description.setText(getString(R.string.one_click_description));
		} else {
			dismiss();
		}
	}

    @Override
	protected SmsAction.Place getInvocationPlace() {
		return SmsAction.Place.AFTER_PAYMENT;
	}

	@Override
	protected TrackingGTMManager.Category getAnalyticsCategory() {
		return TrackingGTMManager.Category.ONE_CLICK;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterServerActions in onPause, so this dialog is registered for
		// StartOneClickAction only while resumed.
		application.getNetworkManager().registerServerAction(this, StartOneClickAction.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		application.getNetworkManager().unregisterServerActions(this);
	}

	@Override
	protected void phoneUpdateSuccess() {
		application.getNetworkManager().startOneClick();
	}

    private void onServerAction(StartOneClickAction startOneClickAction) {
        ((MainActivity) getActivity()).hideActionBarProgress();
        if (startOneClickAction.isSuccess()) {
            dismiss();
        } else {
            processServerError(startOneClickAction);
        }
    }
	
	@Override
	protected void showProgress() {
		super.showProgress();
		price.setVisibility(View.GONE);
		description.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
		saveButton.setEnabled(false);
	}
	
	@Override
	protected void hideProgress() {
		super.hideProgress();
		price.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
		saveButton.setEnabled(true);
	}
	
}
