/*
 * Shows a list of settings entries built from the SettingsAction enum. A tap either swaps a child
 * screen into the fragment_root container through the back stack, or is handled in place (the rate
 * dialog or logout). onActivityCreated builds the UI, and onStart registers for server actions,
 * bus events and bottom-menu height changes, which onStop removes. currentFragment and
 * currentTitle track which child is showing, so back presses, resets and getTitle agree. When a
 * logout banner is available, logout first requests that banner, and its server action then sends
 * the logout request; a successful logout clears the current user and returns to the auth screens.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventDialogRateAppDismissed;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BlackListFragment;
import com.galbeto.sdk.ui.fragment.TermsAndConditionsFragment;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.actions.VersionCheckAction;
import tn.phoenix.api.data.BannerListData;

public class SettingsListFragment extends BaseContentFragment
        implements AdapterView.OnItemClickListener, IRemarketingBannerContainer {
    /**
     * Returned by getTagForFragment.
     */
    private static final String FRAGMENT_TAG = "SETTINGS_FRAGMENT_TAG";

    protected TrackingGTMManager analyticsManager;

    protected ListView listView;
    protected ArrayAdapter<String> adapter;
    private View fragmentRoot;

    /**
     * The child last pushed by onItemClick, or this fragment after a back press or reset. It is
     * null before the first click; getTitle then still returns the settings title, because
     * currentTitle is also unset.
     */
    private Fragment currentFragment;
    /**
     * Keeps the last child's title even after that child is popped, which is why getTitle also
     * checks currentFragment.
     */
    private String currentTitle;
    private View footerView = null;
    private BannerImageView remarketingBanner;
    
    /**
     * Filled in enum declaration order, so a list position indexes this list directly in
     * onItemClick.
     */
    private List<SettingsAction> settingsActions = new ArrayList<SettingsAction>();

    /**
     * Registered in onStart and removed in onStop. The isAdded guard matters because
     * setFooterDummyHeight calls getView(), which is null once the fragment is detached.
     */
    private FragmentMediator.BottomMenuHeightChangeListener layoutListener = new FragmentMediator.BottomMenuHeightChangeListener() {

        @Override
        public void OnHeightChanged(int height) {
            if(SettingsListFragment.this.isAdded())
                setFooterDummyHeight();
        }

    };


    public static SettingsListFragment newInstance() {
        return new SettingsListFragment();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_LIST);

        // Results arrive in the two onServerAction overloads below.
        getApplication().getNetworkManager().registerServerAction(this,
                LogoutAction.class, RemarketingBannerAction.class);

        // Each event type is delivered to the matching onEvent overload.
        getApplication().getEventBus().register(this,
                BusEventDialogRateAppDismissed.class,
                BusEventGestureDetected.class,
                BusEventResetCurrentFragment.class);
        
        getApplication().getFragmentMediator().showBottomMenuNavigation();

        getApplication().getFragmentMediator().addBottomMenuHeightChangedListener(layoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes every registration made in onStart, so no callback reaches this fragment while it
        // is stopped.
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
        getApplication().getFragmentMediator().removeBottomMenuHeightChangedListener(layoutListener);
    }

    public void onEvent(BusEventResetCurrentFragment event) {
        resetChildFragments();
    }

    public void onEvent(BusEventDialogRateAppDismissed event) {
        // Only a dismissed rate dialog rebuilds the list; initUI creates a new adapter from a
        // freshly cleared action list.
        if (event.isDismissed())
            initUI();
    }

    /**
     * Hides the progress that processUnhandledAction showed for LOG_OUT. On success it switches to
     * auth, clears the user and stops this fragment's VersionCheckAction registration. On failure,
     * unknown-host and socket errors stay silent, and any other error shows the first server
     * message.
     */
    public void onServerAction(LogoutAction action) {
        hideActionBarProgress();
        if (action.isSuccess()) {
            getApplication().getFragmentMediator().showAuthAfterLogout();

            getApplication().getUserManager().setCurrentUser((User) null);

            getApplication().getNetworkManager().unregisterServerAction(this, VersionCheckAction.class);

        } else {
            Throwable logoutException = action.getException();
            if (logoutException != null
                    && (logoutException instanceof UnknownHostException || logoutException instanceof SocketException)) {
                // network failures are not reported to the user
            } else {
                String message = action.getResponse().getMeta().getFirstMessage();
                getDialogHelper().showDefaultError(message);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the options menu is enabled from the start.
        setHasOptionsMenu(true);

        super.onActivityCreated(savedInstanceState);

        injectViewById(R.layout.fragment_settings_list);

        preferenceManager = getApplication().getPreferenceManager();
        // Must be set here, because onStart, which runs after onActivityCreated, uses it for the
        // page view.
        analyticsManager = getApplication().getGoogleAnalyticsManager();

        initUI();
    }

    protected void createSettingsList() {

        // Cleared first because initUI runs again after the rate dialog; without this the entries
        // would be listed twice.
        settingsActions.clear();

        for (SettingsAction setting : SettingsAction.values()) {
            settingsActions.add(setting);
        }
    }

    protected void initUI() {

        listView = (ListView) getView().findViewById(android.R.id.list);

        createSettingsList();
        // Labels are resolved in the same order as settingsActions. For example, position 2 gets
        // the label of BLACK_LIST.
        String[] settings = new String[settingsActions.size()];

        for (int i = 0; i < settingsActions.size(); i++) {
            settings[i] = getString(settingsActions.get(i).getStringId());
        }

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_settings, settings);

        // Sizes the footer_dummy view to the current bottom-menu height. The listener above
        // repeats this whenever that height changes.
        setFooterDummyHeight();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        fragmentRoot = getView().findViewById(R.id.fragment_root);

        RemarketingManager remarketingManager = getApplication().getRemarketingManager();
        remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
        // A PROFILE banner is requested only when one is available; the result comes back through
        // bindBannerData.
        if (remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
        }
    }

    private void setFooterDummyHeight() {
        final View footerDummy = getView().findViewById(R.id.footer_dummy);
        // The layout may have no footer_dummy view, in which case nothing is resized.
        if(footerDummy != null) {
            footerDummy.getLayoutParams().height = getApplication().getFragmentMediator().getBottomMenuHeight();
            footerDummy.requestLayout();
        }
    }

    @Override
    public void bindBannerData(BannerListData bannerData) {
        remarketingBanner.bindBannerData(bannerData);

        // Redraws the list after the banner view gets its data.
        adapter.notifyDataSetChanged();
    }

    protected int getBottomMenuHeight() {
        DatingApplication singleApplication = (DatingApplication) getActivity().getApplication();
        return singleApplication.getFragmentMediator().getBottomMenuHeight();
    }

    /**
     * Creates the footer view once and reuses it. On each call it resets the layout params to
     * width 0 and the current bottom-menu height.
     */
    protected View getFooterView() {
        if (footerView == null) {
            footerView = new View(getActivity());
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, getBottomMenuHeight());
        footerView.setLayoutParams(params);

        return footerView;

    }

    /**
     * Each handled case tracks a page view and a click before building its child.
     * RATE_THE_APPLICATION and LOG_OUT fall to default and return null, which tells onItemClick to
     * pass them to processUnhandledAction.
     */
    protected Fragment getFragmentByAction(SettingsAction action) {
        Fragment fragment = null;
        switch (action) {
            case CHANGE_SCREEN_NAME:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_CHANGE_SCREEN_NAME);
                trackClickAction(TrackingGTMManager.Label.CHANGE_SCREEN_NAME);
                fragment = ChangeScreenNameFragment.newInstance();
                break;
            case CHANGE_PASSWORD:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_CHANGE_PASSWORD);
                trackClickAction(TrackingGTMManager.Label.CHANGE_PASSWORD);
                fragment = ChangePasswordFragment.newInstance();
                break;
            case TERMS_AND_CONDITIONS:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_TERMS_AND_CONDITIONS);
                trackClickAction(TrackingGTMManager.Label.TERMS_AND_CONDITIONS);
                fragment = getTermsFragment();
                break;
            case ACTIVITY_NOTIFICATIONS:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_ACTIVITY_NOTIFICATIONS);
                trackClickAction(TrackingGTMManager.Label.ACTIVITY_NOTIFICATIONS);
                fragment = getActivityNotificationSettingsFragment();
                break;
            case EMAIL_NOTIFICATIONS:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_EMAIL_NOTIFICATIONS);
                trackClickAction(TrackingGTMManager.Label.EMAIL_NOTIFICATIONS);
                fragment = getEmailNotificationSettingFragment();
                break;
            case BILLING_HISTORY:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_BILLING_HISTORY);
                trackClickAction(TrackingGTMManager.Label.BILLING_HISTORY);
                fragment = getBillingHistoryFragment();
                break;
            case BLACK_LIST:
                analyticsManager.trackPageView(TrackingGTMManager.Pages.SETTINGS_MY_BLACKLIST);
                trackClickAction(TrackingGTMManager.Label.MY_BLACKLIST);
                fragment = getBlackListFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * These factories are protected, so a subclass can supply a different screen for an entry.
     */
    protected Fragment getActivityNotificationSettingsFragment() {
        return new ActivityNotificationSettingsFragment();
    }

    protected Fragment getEmailNotificationSettingFragment() {
        return new EmailNotificationSettingsFragment();
    }

    protected Fragment getBillingHistoryFragment() {
        return new BillingHistoryFragment();
    }

    protected Fragment getBlackListFragment() {
        return new BlackListFragment();
    }

    protected Fragment getTermsFragment() {
        return new TermsAndConditionsFragment();
    }

    protected void trackClickAction(TrackingGTMManager.Label label) {
        analyticsManager.trackEvent(TrackingGTMManager.Category.SETTINGS, TrackingGTMManager.Action.CLICK, label);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Valid because the adapter was built from this same list, in the same order.
        SettingsAction action = settingsActions.get(position);
        Fragment fragment = getFragmentByAction(action);

        
        if (fragment != null) {
            
            currentFragment = fragment;
            
            // Replaces the contents of fragment_root and pushes the change onto the back stack,
            // named by the child's class.
            fragmentManager.beginTransaction().replace(R.id.fragment_root, fragment)
                    .addToBackStack(currentFragment.getClass().toString()).commit();

            // Stays clickable while a child is shown; onBackPressed and resetChildFragments set it
            // back to false when the stack empties.
            fragmentRoot.setClickable(true);

            currentTitle = activity.getString(action.getStringId());
            setTitle(currentTitle);
        } else {
            processUnhandledAction(action);
        }
    }

    protected void processUnhandledAction(SettingsAction action) {
        switch (action) {
            case RATE_THE_APPLICATION:
                trackClickAction(TrackingGTMManager.Label.RATE_THE_APPLICATION);
                getDialogHelper().showReviewDialog();
                break;
            case LOG_OUT:
                trackClickAction(TrackingGTMManager.Label.LOG_OUT);

                // Hidden again in onServerAction(LogoutAction).
                showActionBarProgress(false);

                // with a logout banner, logout is requested once the banner has arrived
                if(getApplication().getRemarketingManager().isBannersAvailable(RemarketingManager.RemarketingPlacement.LOGOUT)) {
                    String currentUserId = getApplication().getUserManager().getCurrentUserId();
                    getApplication().getRemarketingManager().requestBanner(this, RemarketingManager.RemarketingPlacement.LOGOUT, currentUserId);
                } else {
                    getApplication().getNetworkManager().requestLogout();
                }
                break;
            default:
                break;
        }
    }

    public void onServerAction(RemarketingBannerAction action) {
        // Only the logout zone triggers logout. The PROFILE banner requested in initUI also
        // arrives here and is ignored.
        if (action.getZone() == RemarketingManager.RemarketingPlacement.LOGOUT.getZone()) {
            getApplication().getNetworkManager().requestLogout();
        }
    }

    /**
     * Returns true whenever children are on the stack, even when the billing screen consumed the
     * press. super's result is used only when the stack is empty.
     */
    @Override
    public boolean onBackPressed() {
        boolean backPressed = true;
        boolean processed = false;

        if (fragmentManager.getBackStackEntryCount() != 0) {
            // Billing history can consume the back press itself; if it returns true, the stack is
            // not popped and the child stays current.
            if (currentFragment instanceof BillingHistoryFragment) {
                BillingHistoryFragment billingHistoryFragment = (BillingHistoryFragment) currentFragment;
                processed = billingHistoryFragment.onBackPressed();
            }

            if (!processed) {
                // A count of 1 means this pop returns to the list itself. For example, one child
                // with billing returning false makes the root unclickable, pops, and resets the
                // title.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    fragmentRoot.setClickable(false);
                }
                fragmentManager.popBackStack();
                currentFragment = this;
                setTitle(getSettingsTitle());
            }

        } else {
            backPressed = super.onBackPressed();
        }

        return backPressed;
    }
    private void resetChildFragments() {
        // popBackStack is asynchronous, so the entry count drops only after
        // executePendingTransactions; without it this loop would not end.
        while (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStack();
            fragmentManager.executePendingTransactions();
        }
        
        fragmentRoot.setClickable(false);
        
        currentFragment = this;
        setTitle(getSettingsTitle());
    }

    private void setTitle(String title) {
        ((MainActivity) activity).setActionBarTitle(title);
    }

    @Override
    public String getTitle() {
        // Returns the child's title while a child is current and that title is non-empty;
        // otherwise it returns the settings title.
        return (!(currentFragment instanceof SettingsListFragment)  && !TextUtils.isEmpty(currentTitle))? currentTitle : getSettingsTitle();
    }

    private String getSettingsTitle() {
        return getString(R.string.settings);
    }

    @Override
    public String getTagForFragment() { return FRAGMENT_TAG; }

    @Override
    public int getActionBarTitleView() { return R.layout.action_bar_title_without_menu; }

    public void onEvent(BusEventGestureDetected event) {
        // Only a RIGHT gesture opens the left menu; every other type is ignored.
        switch (event.getType()) {
            case RIGHT:
                openLeftMenu();
                break;

            default:
                break;
        }
    }

    /**
     * Declaration order sets the list order. Entries with no child screen are handled in
     * processUnhandledAction.
     */
    protected enum SettingsAction {

        CHANGE_SCREEN_NAME(R.string.settings_change_screen_name),
        CHANGE_PASSWORD(R.string.settings_change_password),
        BLACK_LIST(R.string.settings_blacklist),
        TERMS_AND_CONDITIONS(R.string.settings_terms_and_conditions),
        RATE_THE_APPLICATION(R.string.settings_rate_the_application),
        ACTIVITY_NOTIFICATIONS(R.string.settings_notifications),
        EMAIL_NOTIFICATIONS(R.string.settings_email_notifications),
        BILLING_HISTORY(R.string.settings_billing_history),
        LOG_OUT(R.string.settings_log_out);

        private int stringId;

        private SettingsAction(int stringId) {
            this.stringId = stringId;
        }

        public int getStringId() {
            return stringId;
        }
    }

}
