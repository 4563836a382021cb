/*
 * Lets the user pick a reason for reporting another user and sends that reason to the server.
 * onActivityCreated stores the application and network manager, restores any saved user and, only
 * when logged in, runs init. init reads the user, the reason list and an optional existing reason
 * id from the arguments, fills the header views and wires the reason list and the continue button.
 * Continue either files a new report or changes the reason of an existing one, depending on that
 * reason id. The ReportUserAction reply pops this fragment off the back stack and then shows a
 * success dialog or an error.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.adapter.ReportReasonsAdapter;
import com.galbeto.sdk.ui.widget.SquareUserPhotoSection;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;

import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.Property;

public class ReportUserFragment extends BaseContentFragment {

    public static String REPORT_USER_FRAGMENT_TAG = "report_profile_fragment_tag";
    private final String EXTRAS_KEY_USER = "extras_user";
    public static String CURRENT_REASON_ID = "current_reason_id";

    private NetworkManager networkManager;
    private DatingApplication application;


    protected Button reportButton;
    protected TextView explanationText;
    protected ListView reasonsListView;
    private String currentReasonId;
    private ArrayList<Property> reportReasons;

    protected User user;
    protected VCard vCard;
    protected ReportReasonsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_user, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields are set before init and before onResume, which registers through
        // networkManager, so this order must stay.
        application = (DatingApplication) getActivity().getApplication();
        networkManager = application.getNetworkManager();
        ((MainActivity) getActivity()).setCurrentContentFragment(this);
        // When logged in, init then replaces this user with the one from the arguments.
        processSavedState(savedInstanceState);
        // When not logged in, init is deferred until the BusEventLogin handler runs it.
        if (networkManager.isLoggedIn()) {
            init();
        }
    }

    private void processSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRAS_KEY_USER)) {
            user = savedInstanceState.getParcelable(EXTRAS_KEY_USER);
        }
    }

    protected void processExtras() {
        Bundle extras = getArguments();
        // Arguments must be present and hold a User under its class name, otherwise this throws.
        user = extras.getParcelable(User.class.getName());
        // A cached user with the same id is preferred over the copy passed in the arguments.
        User foundUser = getApplication().getUserManager().findUserById(user.getId());
        if (foundUser != null) {
            user = foundUser;
        }
        // The continue button treats the last entry of this list as the free-text "other" reason.
        reportReasons = extras.getParcelableArrayList(Property.class.getName());
        currentReasonId = extras.getString(CURRENT_REASON_ID);
    }

    protected void init() {
        processExtras();
        vCard = user.getVCard();

        reportButton = (Button) getView().findViewById(R.id.button_continue);
        explanationText = (TextView) getView().findViewById(R.id.report_reasons_prompt);
        reasonsListView = (ListView) getView().findViewById(R.id.reason_list);

        SquareUserPhotoSection image = (SquareUserPhotoSection) getView().findViewById(R.id.user_avatar);
        TextView title = (TextView) getView().findViewById(R.id.user_screenname);
        TextView value = (TextView) getView().findViewById(R.id.user_location);
        String explanationString = getString(R.string.report_user_explanation);
        // The adapter is built from reportReasons, so processExtras must have run first.
        adapter = (ReportReasonsAdapter) createInfoAdapter();
        reasonsListView.setAdapter(adapter);

        {
            reportButton.setOnClickListener(getContinueButtonClickListener());
            reasonsListView.setOnItemClickListener(getReasonItemClickListener());
        }

        image.bindData(user);
        title.setText(vCard.getScreenName() + ", " + vCard.getAge());
        value.setText(vCard.getCity() + ", " + vCard.getCountry());
        explanationText.setText(String.format(explanationString, user.getVCard().getScreenName()));
        // A non-null reason id means an existing report is being edited, so its reason is
        // preselected.
        if (currentReasonId != null) {
            adapter.setCheckedPosition(currentReasonId);
        }
        fragmentMediator.hideBottomMenu();
    }


    protected View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    public void onServerAction(ReportUserAction action) {
        // The fragment leaves the back stack whether or not the report succeeded, and only then is
        // the dialog shown.
        tryFinish();
        if (action.isSuccess()) {
            getDialogHelper().showDefaultDialog(null, null, getResources().getString(R.string.report_user_dialog_success_title),
                    getResources().getString(R.string.report_user_dialog_success_text));
        } else {
            getDialogHelper().showDefaultError();
        }
    }

    private AdapterView.OnItemClickListener getReasonItemClickListener() {
        return itemClickListener;
    }

    protected void onReasonItemPressed(int position) {
        // The list view's checked state is cleared and the selection is kept in the adapter
        // instead; the button is enabled only after the first choice.
        clearSelection();
        adapter.setCheckedPosition(position);
        reportButton.setEnabled(true);
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With five reasons, position 4 is the "other" entry; choosing it with empty text
            // shows an error and sends nothing.
            if (adapter.getCheckedPosition() == reportReasons.size() - 1 && TextUtils.isEmpty(getOtherReasonText())) {
                getDialogHelper().showDefaultError(getString(R.string.cs_cancel_confirm_request_enter_custom_reason));
            } else {
                Debug.logD(REPORT_USER_FRAGMENT_TAG, reportReasons.get(adapter.getCheckedPosition()).getId());
                showActionBarProgress(true);
                // No existing reason id means a new report; otherwise the existing report's reason
                // is changed. The other-reason text is sent in both cases, whichever reason is
                // chosen.
                if (currentReasonId == null) {
                    networkManager.reportUser(user.getId(), reportReasons.get(adapter.getCheckedPosition()).getId(), getOtherReasonText());
                } else {
                    networkManager.changeReportUserReason(user.getId(), reportReasons.get(adapter.getCheckedPosition()).getId(), getOtherReasonText());
                }
            }
        }
    };

    private String getOtherReasonText() {
        return adapter.getOtherReason();
    }

    public void clearSelection() {
        if (reasonsListView != null) {
            reasonsListView.setItemChecked(ListView.INVALID_POSITION, true);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onReasonItemPressed(position);
        }
    };

    protected android.widget.BaseAdapter createInfoAdapter() {
        return new ReportReasonsAdapter(getActivity(), reportReasons);
    }


    /**
     * @see com.galbeto.sdk.ui.fragment.BaseContentFragment#getTagForFragment()
     */
    @Override
    public String getTagForFragment() {
        return REPORT_USER_FRAGMENT_TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reply handler is registered only while resumed, paired with the unregister in
        // onPause.
        networkManager.registerServerAction(this, ReportUserAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        networkManager.unregisterServerAction(this, ReportUserAction.class);
    }

    @Override
    public void onEvent(BusEventSomethingWentWrong event) {
        getDialogHelper().showDefaultError();
    }

    private void tryFinish() {
        hideActionBarProgress();
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.report);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @Override
    public void onEvent(BusEventLogin eventLogin) {
        super.onEvent(eventLogin);
        // Runs the init that onActivityCreated skipped when the user was not yet logged in.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets processSavedState restore the user after recreation.
        outState.putParcelable(EXTRAS_KEY_USER, user);
    }
}
