/*
 * Dialog shown after login that asks the current user to add a phone number, built on SmsDialog.
 * It inflates its own layout and logs a page view. In onViewCreated it binds the current user, or
 * dismisses when the user, vCard or SMS chat data is missing. With a referrer present it hides the
 * rate line and the age confirmation, and its overrides of showYearsConfirm and showRate then do
 * nothing. A successful phone update just closes the dialog.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.SmsChatDataParcelable;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.actions.SmsAction;

public class AddPhoneDialog extends SmsDialog {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		googleAnalyticsManager.trackPageView(TrackingGTMManager.Pages.ADD_PHONE_DIALOG);
		return inflater.inflate(R.layout.dialog_add_phone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Only the Nexus S model gets a different logo; the TextUtils check keeps an empty or null
        // model from reaching equals.
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equals("Nexus S")) {
        	userPhoto.setImageResource(R.drawable.add_phone_logo_nexus);
        }
		User currentUser = application.getUserManager().getCurrentUser();
		if (currentUser == null || currentUser.getVCard() == null
				|| currentUser.getVCard().getSmsChatDataParcelable() == null) {
			dismiss();
		} else {
			user = currentUser;
			initSplits();
			SmsChatDataParcelable smsChatData = user.getVCard().getSmsChatDataParcelable();
			String locale = smsChatData.getLocale();
			// Both conditions must hold: a referrer and locale "AUS" or "GBR". For example, a
			// referred user with locale "USA" still sees the rate line and the age confirmation.
			if (hasReferrer() && ("AUS".equals(locale) || "GBR".equals(locale))) {
				smsChatRate.setVisibility(View.GONE);
				hideYearsConfirm();
			}
		}
	}

	@Override
	protected SmsAction.Place getInvocationPlace() {
		return SmsAction.Place.AFTER_LOGIN;
	}

	@Override
	protected TrackingGTMManager.Category getAnalyticsCategory() {
		return TrackingGTMManager.Category.ADD_PHONE;
	}

	@Override
	protected void phoneUpdateSuccess() {
		dismiss();
	}

	@Override
	protected void showYearsConfirm() {
		if (!hasReferrer()) {
			super.showYearsConfirm();
		}
	}
	
	@Override
	protected void showRate() {
		if (!hasReferrer()) {
			super.showRate();
		}
	}
	
}
