/*
 * Singleton that shows DialogFragments over the resumed FragmentActivity. It follows activities
 * through application lifecycle callbacks: currentActivity points at the latest created or resumed
 * FragmentActivity and is cleared when that one is destroyed. Before any such callback, showDialog
 * falls back to the mediator's activity. Each show method builds a dialog, wires its contract to
 * network, preference or event-bus calls, and passes it to showDialog, where the tag names the
 * fragment in the fragment manager.
 */
package com.galbeto.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventFunnelScreenNameCompleted;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.dialog.AddPhoneDialog;
import com.galbeto.sdk.ui.dialog.DatePickerDialog;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.ui.dialog.LoginWelcomeDialog;
import com.galbeto.sdk.ui.dialog.OneClickDialog;
import com.galbeto.sdk.ui.dialog.PaymentBannerDialog;
import com.galbeto.sdk.ui.dialog.ReviewDialog;
import com.galbeto.sdk.ui.dialog.SmsChatDialog;

import java.util.ArrayList;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.data.Property;

/**
 * Shows the application's dialogs over the activity that is currently resumed.
 */
public class DialogHelper {

    private static DialogHelper instance;

    private final DatingApplication application;
    /**
     * Written only by the lifecycle callbacks; it is null between the destruction of the tracked
     * activity and the next create or resume.
     */
    private FragmentActivity currentActivity;

    public static synchronized DialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DialogHelper((DatingApplication) context.getApplicationContext());
        }
        return instance;
    }

    private DialogHelper(DatingApplication application) {
        this.application = application;
        // Registered once for the life of the process; the callbacks are never unregistered, since
        // the singleton lives as long as the application.
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    public void showDialog(DialogFragment dialog, String tag) {
        // Before the first resume (e.g. from MainActivity.onCreate) the activity the mediator was
        // initialised with hosts the dialog.
        FragmentActivity host = currentActivity != null ? currentActivity : application.getFragmentMediator().activity;
        // A missing or finishing host drops the dialog without notice. commitAllowingStateLoss
        // lets the dialog be added even after the host has saved its state, at the cost of losing
        // it if the host is restored.
        if (host != null && !host.isFinishing()) {
            host.getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    public void showAddPhoneDialog() {
        showDialog(new AddPhoneDialog(), AddPhoneDialog.class.getSimpleName());
    }

    /**
     * Asks a newly registered member to confirm the screen name and postcode. Saving sends both to
     * the server and clears the confirm flag, so the dialog is not offered again.
     */
    public void showInfoConfirmDialog(User user) {
        // A null user or vCard shows nothing and leaves the confirm flag as it was.
        if (user == null || user.getVCard() == null) {
            return;
        }
        final LoginWelcomeDialog dialog = LoginWelcomeDialog.newInstance(user, null);
        dialog.setDialogContract(new LoginWelcomeDialog.WelcomeDialogContract() {
            @Override
            public void onSaveButtonClicked(String screenName, String zip) {
                requestEditScreenNameAndPostcode(screenName, zip);
                application.getNetworkManager().requestCurrentUserInfo(false);
                application.getPreferenceManager().setUserInfoNeedToConfirm(false);
                dialog.dismiss();
            }
        });
        showDialog(dialog, LoginWelcomeDialog.class.getSimpleName());
    }

    /**
     * The funnel step after login: the member confirms the screen name, then the auth screen
     * continues with the login.
     */
    public void showFunnelScreennameDialog() {
        User user = application.getUserManager().getCurrentUser();
        if (user == null || user.getVCard() == null) {
            // The funnel comes before the own profile: the member starts from an empty one.
            user = new User();
            user.setVCard(new VCard(new tn.phoenix.api.data.User()));
        }
        final LoginWelcomeDialog dialog = LoginWelcomeDialog.newInstance(user, null);
        dialog.setDialogContract(new LoginWelcomeDialog.WelcomeDialogContract() {
            @Override
            public void onSaveButtonClicked(String screenName, String zip) {
                requestEditScreenNameAndPostcode(screenName, zip);
                dialog.dismiss();
                // Posted only after the dialog is dismissed. Unlike showInfoConfirmDialog, this
                // path requests no user refresh and does not touch the confirm flag.
                application.getEventBus().post(new BusEventFunnelScreenNameCompleted());
            }
        });
        showDialog(dialog, LoginWelcomeDialog.class.getSimpleName());
    }

    /**
     * Sends only login and postcode. The screen name is trimmed, so it must not be null, while the
     * postcode goes as typed; for example "  bob  " is sent as "bob".
     */
    private void requestEditScreenNameAndPostcode(String screenName, String zip) {
        java.util.Map<String, String> fields = new java.util.HashMap<String, String>();
        fields.put("login", screenName.trim());
        fields.put("postcode", zip);
        application.getNetworkManager().requestEditProfile(fields);
    }

    public void showDefaultDialog(String tag, String title, String message) {
        // One positive button and no contract, so no callback runs when the button is pressed.
        showDefaultDialog(tag, null, title, message);
    }

    public void showDefaultDialog(String tag, DefaultDialog.DefaultDialogContract contract, String title, String message) {
        showDefaultDialog(tag, contract, title, message, new DefaultDialog.ButtonType[]{DefaultDialog.ButtonType.POSITIVE});
    }

    public void showDefaultDialog(String tag, DefaultDialog.DefaultDialogContract contract, String title, String message,
                                  DefaultDialog.ButtonType[] buttons) {
        DefaultDialog dialog = DefaultDialog.newInstance(title, message, buttons);
        dialog.setDialogContract(contract);
        showDialog(dialog, tag);
    }

    public void showConnectionProblem(DefaultDialog.DefaultDialogContract contract) {
        // The null tag adds the dialog without a tag, so it can't be looked up by tag afterwards.
        showDefaultDialog(null, contract, application.getString(R.string.connection_problem_title),
                application.getString(R.string.connection_problem_text));
    }

    public void showDefaultError() {
        showDefaultError(application.getString(R.string.error_occurred_try_again));
    }

    public void showDefaultError(String message) {
        // Passes no title and no contract; the message is the dialog's only content.
        showDefaultDialog(null, null, null, message);
    }

    public void showSmsChatDialog(User user, SmsAction.Place place) {
        SmsChatDialog dialog = new SmsChatDialog();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        // The place is stored as its ordinal, so reordering the SmsAction.Place constants changes
        // which place a saved dialog reads back.
        args.putInt(SmsAction.Place.class.getName(), place.ordinal());
        dialog.setArguments(args);
        showDialog(dialog, SmsChatDialog.class.getSimpleName());
    }

    /**
     * The member reported this profile before: confirming opens the report form with the reason
     * chosen then, so it can be changed.
     */
    public void showReportedProfileDialog(final User user, final ArrayList<Property> reasons, final String reasonId) {
        showDefaultDialog(null, new DefaultDialog.DefaultDialogContract() {
            @Override
            public void onPositiveButtonClicked(String inputText) {
                // Uses the mediator's three-argument overload, so the report form receives
                // reasonId along with the user and the reason list.
                application.getFragmentMediator().showReportUserFragment(user, reasons, reasonId);
            }
        }, application.getString(R.string.report_user_already_reported_title),
                application.getString(R.string.report_user_already_reported_text),
                new DefaultDialog.ButtonType[]{DefaultDialog.ButtonType.POSITIVE, DefaultDialog.ButtonType.NEGATIVE});
    }

    /**
     * The one-click offer; the dialog closes itself when the member has no SMS chat data.
     */
    public void showRemarketingDialog(RemarketingManager.RemarketingPlacement placement, String userId, boolean cancelable) {
        OneClickDialog dialog = new OneClickDialog();
        dialog.setCancelable(cancelable);
        // The placement's enum name is part of the tag, so each placement's offer gets its own
        // tag, e.g. OneClickDialog_SEARCH.
        showDialog(dialog, OneClickDialog.class.getSimpleName() + "_" + placement);
    }

    public void showSearchPaymentBanner(String paymentAction) {
        showDialog(new PaymentBannerDialog(application.getString(R.string.search_payment_banner_text), paymentAction),
                PaymentBannerDialog.class.getSimpleName());
    }

    /**
     * Shows the member's location as the profile has it.
     */
    public void showEditLocationDialog() {
        User user = application.getUserManager().getCurrentUser();
        // A null user or vCard still shows the dialog, with a null message.
        String location = user != null && user.getVCard() != null ? user.getVCard().getLocationString() : null;
        showDefaultDialog(null, null, application.getString(R.string.location), location);
    }

    public void showDatePicker(long birthDateMillis, DatePickerDialog.DatePickerContract contract) {
        showDialog(DatePickerDialog.newInstance(birthDateMillis, contract), DatePickerDialog.class.getSimpleName());
    }

    public void showReviewDialog() {
        showDialog(new ReviewDialog(), ReviewDialog.class.getSimpleName());
    }

    /**
     * Both created and resumed update the target, so a dialog shown from onCreate goes to the new
     * activity. Activities that are not FragmentActivity are ignored and leave the previous target
     * in place.
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                currentActivity = (FragmentActivity) activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof FragmentActivity) {
                currentActivity = (FragmentActivity) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears the field; destroying an older activity that was
            // already replaced changes nothing.
            if (activity == currentActivity) {
                currentActivity = null;
            }
        }
    };
}
