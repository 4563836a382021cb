/*
 * Collects a phone number and sends it to the server. onAttach caches the application and the
 * analytics manager, and onViewCreated binds the views and the save and cancel listeners. Between
 * onResume and onPause the dialog is registered for SmsAction results, which arrive in
 * onServerAction. A save that passes the checks shows the progress and sends the request; the
 * result leads to either phoneUpdateSuccess or processServerError, and only the error path hides
 * the progress.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.TelephonyHelper;
import com.galbeto.sdk.util.WidgetUtil;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.SmsAction;

/**
 * Base of the SMS dialogs: the member enters a phone number (and confirms being of age where that
 * is asked) and saves; the number goes to the server with the place the dialog is shown at, and
 * once the server has saved it the subclass goes on in phoneUpdateSuccess().
 * Layouts of subclasses carry the ids read in onViewCreated; sms_chat_rate is optional.
 */
public abstract class SmsDialog extends DialogFragment {

    protected TrackingGTMManager googleAnalyticsManager;
    protected DatingApplication application;
    protected User user;

    protected ImageView userPhoto;
    protected TextView title;
    protected Button saveButton;
    protected View smsChatRate;
    protected View termsDivider;
    protected View priceDescription;

    private View phoneSection;
    private EditText phoneNumber;
    private CheckBox yearsConfirm;
    private View progress;

    /**
     * Protected so subclasses can attach it to other close views. It tracks a CANCEL click before
     * closing.
     */
    protected View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackCloseButtonClick();
            dismiss();
        }
    };

    /**
     * The click is tracked before validation, so rejected attempts are counted too. The age tick
     * is required only while the checkbox is visible and is checked before the number; only input
     * that passes both checks is sent.
     */
    private final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            googleAnalyticsManager.trackEvent(getAnalyticsCategory(), TrackingGTMManager.Action.CLICK, getAnalyticsLabel());
            String phone = WidgetUtil.trimString(phoneNumber.getText().toString());
            if (yearsConfirm.getVisibility() == View.VISIBLE && !yearsConfirm.isChecked()) {
                Toast.makeText(getActivity(), R.string.sms_years_confirm_required, Toast.LENGTH_SHORT).show();
            } else if (!TelephonyHelper.isPhoneNumber(phone)) {
                Toast.makeText(getActivity(), R.string.sms_phone_invalid, Toast.LENGTH_SHORT).show();
            } else {
                showProgress();
                // The server's answer comes back later through onServerAction; the progress stays
                // shown until then.
                application.getNetworkManager().requestPhoneUpdate(phone, getInvocationPlace());
            }
        }
    };

    /**
     * @return where in the app the SMS request is started
     */
    protected abstract SmsAction.Place getInvocationPlace();

    protected abstract TrackingGTMManager.Category getAnalyticsCategory();

    /**
     * Called once a valid phone number has been saved.
     */
    protected abstract void phoneUpdateSuccess();

    /**
     * @return label of the save button in analytics
     */
    protected TrackingGTMManager.Label getAnalyticsLabel() {
        return TrackingGTMManager.Label.OK;
    }

    protected void trackCloseButtonClick() {
        googleAnalyticsManager.trackEvent(getAnalyticsCategory(), TrackingGTMManager.Action.CLICK,
                TrackingGTMManager.Label.CANCEL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because onViewCreated's listeners, onResume and onPause all use the
        // application.
        application = (DatingApplication) activity.getApplication();
        googleAnalyticsManager = application.getGoogleAnalyticsManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userPhoto = (ImageView) view.findViewById(R.id.dialog_user_photo);
        title = (TextView) view.findViewById(R.id.dialog_title);
        saveButton = (Button) view.findViewById(R.id.dialog_button_save);
        // May be null in layouts without the rate line; showRate checks for that.
        smsChatRate = view.findViewById(R.id.sms_chat_rate);
        termsDivider = view.findViewById(R.id.terms_divider);
        priceDescription = view.findViewById(R.id.price_description);
        phoneSection = view.findViewById(R.id.phone_section);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        yearsConfirm = (CheckBox) view.findViewById(R.id.years_confirm);
        progress = view.findViewById(R.id.dialog_progress);
        // The other ids are expected in every layout; a missing save or cancel button throws
        // NullPointerException here.
        saveButton.setOnClickListener(saveListener);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(cancelListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregistration in onPause, so SmsAction results are received only while
        // the dialog is resumed.
        application.getNetworkManager().registerServerAction(this, SmsAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getNetworkManager().unregisterServerAction(this, SmsAction.class);
    }

    /**
     * A failed action goes through processServerError, which hides the progress so the member can
     * try again.
     */
    public void onServerAction(SmsAction action) {
        if (action.isSuccess()) {
            phoneUpdateSuccess();
        } else {
            processServerError(action);
        }
    }

    /**
     * Shows the parts every member is offered: the rate line and the age confirmation.
     */
    protected void initSplits() {
        showRate();
        showYearsConfirm();
    }

    /**
     * Fills in the phone number the current user has on record.
     */
    protected void initPhoneNumber() {
        // The field is left unchanged when the user, the vCard or its SMS data is missing.
        User currentUser = application.getUserManager().getCurrentUser();
        if (currentUser != null && currentUser.getVCard() != null
                && currentUser.getVCard().getSmsChatDataParcelable() != null) {
            phoneNumber.setText(currentUser.getVCard().getSmsChatDataParcelable().getMsisdn());
        }
    }

    /**
     * @return true when the app was installed through a referral
     */
    protected boolean hasReferrer() {
        return !TextUtils.isEmpty(application.getPreferenceManager().getKeyReferrer());
    }

    protected void showYearsConfirm() {
        // Whether this checkbox is visible decides whether saving requires it to be ticked.
        yearsConfirm.setVisibility(View.VISIBLE);
    }

    protected void hideYearsConfirm() {
        yearsConfirm.setVisibility(View.GONE);
    }

    protected void showRate() {
        if (smsChatRate != null) {
            smsChatRate.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePhoneSection() {
        phoneSection.setVisibility(View.GONE);
    }

    protected void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Ends the progress and shows the server's first message, or a general error.
     */
    protected void processServerError(ServerAction action) {
        hideProgress();
        String message = null;
        // Falls back to the general error text when there is no response, no meta or an empty
        // message.
        if (action.getResponse() != null && action.getResponse().getMeta() != null) {
            message = action.getResponse().getMeta().getFirstMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.error_occurred_try_again);
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
