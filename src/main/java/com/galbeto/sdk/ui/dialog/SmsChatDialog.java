/*
 * Dialog that offers to start an SMS chat with another user passed in the arguments, built on
 * SmsDialog. onViewCreated binds that user. If the passed user has no vCard, the stored copy is
 * used instead; the dialog dismisses when no user or no SMS chat data is found. After a successful
 * phone update it requests a chat start, and on success it requests the user's profile again. When
 * that profile shows the chat has started with this user, the dialog switches to a notification
 * view with only a close button. A failed start that carries a payment URL in the response
 * metadata opens the payment page instead.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;

import java.util.HashMap;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartSmsChatAction;

public class SmsChatDialog extends SmsDialog {

    private static final String PAYMENT_URL_KEY = "paymentUrl";

    /**
     * Own field, set in onAttach from the host activity's application; the methods here use it to
     * reach the user, network, resource and fragment managers.
     */
    private DatingApplication application;
    private View startChatButtons;
    private Button closeWindowBtn;
    private View closeWindowBtnContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        googleAnalyticsManager.trackPageView(TrackingGTMManager.Pages.SMS_CHAT_DIALOG);
        return inflater.inflate(R.layout.dialog_sms_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUser();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) getActivity().getApplication();
    }

    private void initUser() {
        User user = getArguments().getParcelable(User.class.getName());
        bindUser(user);
    }

    /**
     * Public, so a caller can bind a user directly. It dismisses for a null user, for a user
     * without a vCard and with no stored copy, and for a card without SMS chat data.
     */
    public void bindUser(User user) {
        if (user == null) {
            dismiss();
        } else {
            this.user = user;
            VCard userCard = user.getVCard();
            if (userCard == null) {
                // The stored copy replaces this.user, so later calls such as phoneUpdateSuccess
                // use the user that has a vCard.
                User storageUser = application.getUserManager().findUserById(user.getId());
                if (storageUser == null) {
                    dismiss();
                    return;
                } else {
                    this.user = storageUser;
                    userCard = storageUser.getVCard();
                }
            }
            if (userCard != null && userCard.getSmsChatDataParcelable() != null) {
                initUI(userCard);
            } else {
                dismiss();
            }
        }
    }

    private void initUI(VCard vCard) {
        // Before the view exists nothing is bound, so a bindUser call ahead of onViewCreated
        // leaves the widgets untouched.
        if (getView() != null) {
            saveButton = (Button) getView().findViewById(R.id.dialog_button_save);
            startChatButtons = getView().findViewById(R.id.start_chat_buttons);
            closeWindowBtn = (Button) getView().findViewById(R.id.dialog_button_close);
            closeWindowBtnContainer = getView().findViewById(R.id.dialog_button_close_container);
            closeWindowBtn.setOnClickListener(cancelListener);
            application.getResourceManager().requestImage(userPhoto, vCard.getPhotoUrl(), null);
            title.setText(getActivity().getString(R.string.sms_chat_start_title, vCard.getScreenName(), vCard.getCity()));

            initPhoneNumber();
            initSplits();

            // When the last SMS contact is already this user, the dialog opens straight in the
            // chat-started state.
            if (isLastSmsUser(vCard)) {
                showNotificationWindow(getString(R.string.sms_chat_started, user.getVCard().getScreenName()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        application.getNetworkManager().registerServerAction(this, StartSmsChatAction.class, ProfileAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getNetworkManager().unregisterServerActions(this);
    }

    @Override
    protected void phoneUpdateSuccess() {
        application.getNetworkManager().startSmsChat(user.getId());
    }

    private void onServerAction(StartSmsChatAction startSmsChatAction) {
        String paymentUrl = getPaymentUrl(startSmsChatAction);
        // On success the chat state is not read yet; the profile request leads to the
        // ProfileAction handler, which decides whether to show the started notification.
        if (startSmsChatAction.isSuccess()) {
            application.getNetworkManager().requestUserInfo(user.getId());
        } else {
            // On failure with a payment URL, the dialog hands over to the payment page and closes;
            // without one, it hides the progress and reports the error here.
            if (!TextUtils.isEmpty(paymentUrl)) {
                application.getFragmentMediator().showPhoenixPaymentPage(paymentUrl, null,
                        PaymentFragmentWeb.InvocationPlace.SMS_CHAT);
                dismiss();
            } else {
                hideProgress();
                processServerError(startSmsChatAction);
            }
        }
    }

    private String getPaymentUrl(StartSmsChatAction startSmsChatAction) {
        String paymentUrl = null;
        HashMap<String, String[]> description = startSmsChatAction.getResponse().getMeta().getDescription();
        if (description != null && description.containsKey(PAYMENT_URL_KEY)) {
            // Only the first value of the paymentUrl entry is used; for example, an entry holding
            // [a, b] yields a.
            paymentUrl = description.get(PAYMENT_URL_KEY)[0];
        }
        return paymentUrl;
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        saveButton.setEnabled(false);
        hideChatContent();
    }

    private void hideChatContent() {
        hidePhoneSection();
    }

    /**
     * Hides the start buttons, terms, price, rate line, age confirmation and phone section, so
     * that only the close button and the given title remain.
     */
    private void showNotificationWindow(String text) {
        startChatButtons.setVisibility(View.GONE);
        termsDivider.setVisibility(View.GONE);
        priceDescription.setVisibility(View.GONE);
        if (smsChatRate != null) {
            smsChatRate.setVisibility(View.GONE);
        }
        hideYearsConfirm();
        hideChatContent();
        closeWindowBtnContainer.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    private void onServerAction(ProfileAction action) {
        // A successful profile for another user, or one where the chat has not started, is
        // ignored. Only failures are reported. The stored user holds the refreshed profile.
        if (action.isSuccess() && user.getId().equals(action.getUserId())
                && isLastSmsUser(application.getUserManager().findUserById(user.getId()).getVCard())) {
            hideProgress();
            showNotificationWindow(getString(R.string.sms_chat_started, user.getVCard().getScreenName()));
        } else if (!action.isSuccess()) {
            processServerError(action);
        }
    }

    private boolean isLastSmsUser(VCard vCard) {
        String latestCommunicationId = vCard.getSmsChatDataParcelable().getLatestCommunicationId();
        // For example, a latest id "42" with user id "42" gives true; an empty or null latest id
        // gives false.
        return !TextUtils.isEmpty(latestCommunicationId) && latestCommunicationId.equals(user.getId());
    }

    @Override
    protected SmsAction.Place getInvocationPlace() {
        // The place is stored as its ordinal. Bundle.getInt returns 0 when the key is missing,
        // which selects the first Place constant.
        int placeOrdinal = getArguments().getInt(SmsAction.Place.class.getName());
        return SmsAction.Place.values()[placeOrdinal];
    }

    @Override
    protected TrackingGTMManager.Category getAnalyticsCategory() {
        return TrackingGTMManager.Category.SMS_CHAT;
    }

    @Override
    protected TrackingGTMManager.Label getAnalyticsLabel() {
        return TrackingGTMManager.Label.CHAT_NOW_BUTTON;
    }

    @Override
    protected void trackCloseButtonClick() {
        googleAnalyticsManager.trackEvent(getAnalyticsCategory(), TrackingGTMManager.Action.CLICK,
                TrackingGTMManager.Label.CLOSE_WINDOW_BUTTON);
    }

}
