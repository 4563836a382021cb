/*
 * Shows another user's profile and runs the actions on it: wink, message, favorites, block and
 * report. onActivityCreated restores the user from saved state, preferring the cached copy, and
 * runs processData once profile property values are loaded. With no user it opens search;
 * otherwise, when logged in, it requests fresh profile info. Between onStart and onStop the
 * fragment listens on the event bus for navigation events and on the network manager for wink,
 * favorite and report-reason replies; the ProfileAction listener is added by each requestUserInfo
 * call. Subclasses build the views and may override the hooks for wink, favorite and profile-load
 * results.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.events.BusEventUserTextsReceivedType;
import com.galbeto.sdk.events.navigation.BusEventAddToFavorites;
import com.galbeto.sdk.events.navigation.BusEventRemoveFromFavorites;
import com.galbeto.sdk.events.navigation.BusEventSendMessage;
import com.galbeto.sdk.events.navigation.BusEventSendWink;
import com.galbeto.sdk.events.navigation.BusEventToggleUserInfo;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.widget.EProfileTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import tn.phoenix.api.actions.AddFavouriteAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RemoveFavouriteAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.SendWinkAction;

public abstract class BaseUserProfileFragment extends BaseContentFragment {

    private static final String USER_PROFILE_FRAGMENT_TAG = "user_profile_fragment_tag";

    /**
     * The profile being shown, set from arguments, saved state or the user manager cache.
     * getTitle, requestUserInfo, init and the action handlers dereference it directly, so they
     * assume it is already set.
     */
    protected User user;

    protected EventBus eventBus;
    protected UserManager userManager;

    /**
     * Stub photo drawable, chosen by initProgressImageResId from the user's gender.
     */
    protected int progressImageId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Managers are set up on attach so eventBus and userManager exist before onActivityCreated
        // and onStart use them.
        initManagers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity()!=null){
            setHasOptionsMenu(true);

            injectViewById(getLayoutId());

            if (userManager == null)
                initManagers();

            // Runs before processData: processExtras replaces this restored user only when the
            // arguments carry one, so a restored user survives when they don't.
            restoreUser(savedInstanceState);

            // Arguments are read, and the views built, only once profile property values are
            // loaded.
            if (ProfileProperty.getValuesSize() > 0) {
                processData();
            }

            if (user == null) {
                fragmentMediator.showSearch();
            } else if (getApplication().getNetworkManager().isLoggedIn()) {
                requestUserInfo();
            }
        }
    }

    protected void restoreUser(Bundle savedInstanceState) {
        // The parcelled user is swapped for the cached instance with the same id, so changes made
        // through userManager show up here; the parcelled copy is kept on a cache miss.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable(User.class.getName());
            if (user != null) {
                User userFromCache = userManager.findUserById(user.getId());
                if (userFromCache != null) {
                    user = userFromCache;
                }
            }
        }
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        // Profile info is requested only while logged in, so it is fetched again on login.
        requestUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the class name key that restoreUser reads back.
        outState.putParcelable(User.class.getName(), user);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the menu lets onPrepareOptionsMenu refresh the block item title for the
        // current user state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

        // These subscriptions last only from onStart to onStop, so the handlers below do not run
        // while the fragment is stopped.
        eventBus.register(this,
                BusEventSendMessage.class,
                BusEventSendWink.class,
                BusEventAddToFavorites.class,
                BusEventRemoveFromFavorites.class,
                BusEventToggleUserInfo.class,
                BusEventUserTextsReceivedType.class,
                BusEventGestureDetected.class);

        getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.PROFILE_USER);

        getApplication().getNetworkManager().registerRPCAction(this, SendWinkAction.class);
        // Replies are delivered to the matching onServerAction or onRPCAction overloads;
        // ProfileAction is registered separately in requestUserInfo.
        getApplication().getNetworkManager().registerServerAction(this,
                AddFavouriteAction.class,
                RemoveFavouriteAction.class,
                GetReportUserReasonsAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
        // Hiding progress here keeps an indicator shown by setInProgressState from staying up
        // after the fragment stops.
        eventBus.post(BusEventChangeProgressVisibility.getEventHideProgress());

        // Removes every RPC and server action registration for this fragment, including the
        // ProfileAction added by requestUserInfo.
        getApplication().getNetworkManager().unregisterRPCActions(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        restoreBottomMenu();
        hideActionBarProgress();
    }

    protected void restoreBottomMenu() {
        getFragmentMediator().showBottomMenu();
    }

    /**
     * Reuses an existing profile bottom menu by rebinding it to the current user; otherwise the
     * mediator creates one for the user.
     */
    protected void showBottomMenu() {
        BottomMenuUserProfile bottomMenuUserProfile = fragmentMediator.findBottomMenuUserProfile();
        if (bottomMenuUserProfile != null) {
            bottomMenuUserProfile.bindUser(user);
            fragmentMediator.showBottomMenu();
        } else {
            fragmentMediator.showBottomMenuUserProfile(user);
        }
    }

    /**
     * Posts a show or hide progress event on the bus instead of touching views directly.
     */
    protected void setInProgressState(boolean inProgress) {
        BusEventChangeProgressVisibility event;
        if (inProgress) {
            event = BusEventChangeProgressVisibility.getEventShowProgressEnabledUI();
        } else {
            event = BusEventChangeProgressVisibility.getEventHideProgress();
        }
        eventBus.post(event);
    }

    /**
     * The arguments' user replaces the current one only when the class name key is present.
     * Returns true only when a user with a VCard exists afterwards; for example, no arguments plus
     * a restored user with a VCard still gives true.
     */
    protected boolean processExtras() {
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(User.class.getName())) {
            user = extras.getParcelable(User.class.getName());
        }
        return user != null && user.getVCard() != null;
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        // Falls back to the base title until the VCard is loaded.
        return user.getVCard() != null ? getActionBarText() : super.getTitle();
    }

    /**
     * Unregistering and then registering ProfileAction leaves the fragment listening for the reply
     * before the request goes out.
     */
    protected void requestUserInfo() {
        showActionBarProgress(true);

        getApplication().getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        getApplication().getNetworkManager().registerServerAction(this, ProfileAction.class);

        // A profile view is tracked only when the shown user is not the current user.
        if (!getApplication().getUserManager().getCurrentUser().equals(user)) {
            getApplication().getNetworkManager().requestTrackProfileViewAction(user);
        }
        getApplication().getNetworkManager().requestUserInfo(Collections.singletonList(user));
    }

    protected void processData() {
        // With a usable user the views are built and actions are enabled according to whether
        // communication is allowed.
        if (processExtras()) {
            init();
            setActionsAvailable(user.isCommunicationAllowed());
        } else {
            initActionBar();
        }
    }

    protected void initActionBar() {
        if (user != null && user.getVCard() != null) {
            // The title itself is then read through getTitle, which uses getActionBarText.
            getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
        }
    }

    protected String getActionBarText() {
        return user.getVCard().getScreenName();
    }

    @Override
    public String getTagForFragment() {
        return USER_PROFILE_FRAGMENT_TAG;
    }

    protected int getLayoutId() {
        return R.layout.fragment_user_profile;
    }

    protected abstract void initViews();

    protected abstract void setActionsAvailable(boolean available);

    /**
     * Order matters: the cached user is preferred only if it has a VCard, and
     * initProgressImageResId reads the VCard, so the user must have one. progressImageId is set
     * before initViews so the views can use it.
     */
    protected void init() {
        User refreshedUser = userManager.findUserById(user.getId());
        if (refreshedUser != null && refreshedUser.getVCard() != null) {
            user = refreshedUser;
        }

        initProgressImageResId();
        initViews();
        initActionBar();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Unregisters after handling, so this runs once per registration.
     */
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        getActivity().supportInvalidateOptionsMenu();
        processData();
        getApplication().getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    protected void initProgressImageResId() {
        // Any gender other than MALE, including null, gets the female stub.
        if (user.getVCard().getGender() == Gender.MALE) {
            progressImageId = R.drawable.pager_photo_stub_small_male;
        } else {
            progressImageId = R.drawable.pager_photo_stub_small_female;
        }
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (user != null) {
            MenuItem item = menu.findItem(R.id.profile_menu_action_block);
            if (item != null) {
                // Shows "block" only when communication is allowed and the user is not in the
                // blocked list; for example, allowed but listed shows "unblock".
                if (user.isCommunicationAllowed() && !userManager.getBlockedList().contains(user)) {
                    item.setTitle(R.string.block);
                } else {
                    item.setTitle(R.string.unblock);
                }
            }
        }
    }

    /**
     * On failure only the progress is hidden. An earlier report shows a dialog with the reasons
     * and the previously chosen id as a string; otherwise the report screen opens with the reason
     * list.
     */
    protected void onServerAction(GetReportUserReasonsAction action) {
        hideActionBarProgress();
        if (action.isSuccess()) {
            if (action.getResponse().getData().isAlreadyReported()) {
                ArrayList<Property> reasonsList = action.getResponse().getData().getReasonList();
                String reasonId = Integer.toString(action.getResponse().getData().getChosenReasonId());
                getDialogHelper().showReportedProfileDialog(user, reasonsList, reasonId);
            } else {
                getFragmentMediator().showReportUserFragment(user, action.getResponse().getData().getReasonList());
            }
        }
    }

    public void onEvent(BusEventPaymentSuccess event){
        // Unregisters so it runs once, then rebuilds the menu.
        getApplication().getEventBus().unregister(this, BusEventPaymentSuccess.class);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuSelectionProcessed;
        if (item.getItemId() == R.id.profile_menu_action_block) {
            processBlockUserMenuClick();
            menuSelectionProcessed = true;
        } else if (item.getItemId() == R.id.profile_menu_action_report) {
            processReportUserMenuClick();
            menuSelectionProcessed = true;
        } else {
            menuSelectionProcessed = super.onOptionsItemSelected(item);
        }

        return menuSelectionProcessed;
    }

    private void processBlockUserMenuClick() {
        // The new state, using the same test as onPrepareOptionsMenu so the click matches the
        // title shown. For example, allowed and not listed is currently unblocked, so this is
        // false and the user is added to the blocked list.
        boolean allowCommunications = !(user.isCommunicationAllowed() && !userManager.getBlockedList().contains(user));
        if (allowCommunications) {
            userManager.removeBlockedUser(user);
            showMessage(R.string.user_profile_activity_remove_from_blacklist_toast);
        } else {
            userManager.addBlockedUser(user);
            showMessage(R.string.user_profile_activity_add_to_blacklist_toast);
        }
        // The subclass UI and the user's flag are updated first, then the menu is rebuilt so the
        // block title flips.
        setActionsAvailable(allowCommunications);
        user.setCommunicationAllowed(allowCommunications);
        getActivity().supportInvalidateOptionsMenu();
    }

    private void processReportUserMenuClick() {
        // Progress is hidden again in onServerAction for GetReportUserReasonsAction.
        showActionBarProgress(false);
        getApplication().getNetworkManager().requestReportUserReasons(user.getId());
    }

    protected void initManagers() {
        eventBus = getApplication().getEventBus();
        userManager = getApplication().getUserManager();
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    public void onEvent(BusEventAddToFavorites event) {
        // The confirmation toast comes later, from onServerAction when the favourite action
        // succeeds.
        userManager.addFriend(user);
    }

    public void onEvent(BusEventRemoveFromFavorites event) {
        userManager.removeFriend(user);
    }

    protected void showMessage(int messageId) {
        String message = getResources().getString(messageId);
        showMessage(message);
    }

    protected void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void onServerAction(AddFavouriteAction addFavouriteAction) {
        if (addFavouriteAction.isSuccess()) {
            // The toast follows userManager.isFriend after the reply, not which action it was.
            onFavoriteStateChanged(userManager.isFriend(user));
        }
    }

    protected void onFavoriteStateChanged(boolean isFavorite) {
        if(isFavorite){
            showMessage(R.string.added_to_favorites);
        }else{
            showMessage(R.string.removed_from_fvorites);
        }
    }

    private void onServerAction(RemoveFavouriteAction removeFavouriteAction) {
        if (removeFavouriteAction.isSuccess()) {
            onFavoriteStateChanged(userManager.isFriend(user));
        }
    }

    private void onServerAction(ProfileAction action) {
        if (action.isSuccess()) {
            // Replies for other user ids are ignored; the user is re-read from the cache before
            // updateUserProfileInfo runs on the main thread through runOnUiThread.
            if (user != null && user.getId().equals(action.getUserId())) {
                user = getApplication().getUserManager().findUserById(user.getId());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserProfileInfo();
                    }
                });
            }
        } else {
            onUserProfileInfoFailed();
        }
        // Progress is hidden on success, failure and mismatched replies alike.
        hideActionBarProgress();
    }

    private void onRPCAction(SendWinkAction sendWinkAction) {
        // Only SUCCESS marks the VCard as winked; any other status reports failure to the hook and
        // shows the not-sent toast.
        if (sendWinkAction.getResponse().getResult().getStatus() == RPCResult.Status.SUCCESS) {
            user.getVCard().setWinked(true);
            onWinkStateChanged(true);
            showMessage(R.string.wink_sent_content);
        } else {
            onWinkStateChanged(false);
            showMessage(R.string.wink_not_sent_content);
        }
    }

    public void onEvent(BusEventSendWink event) {
        getApplication().getNetworkManager().sendWink(user);
    }

    public void onEvent(BusEventSendMessage event) {
        fragmentMediator.communicateWithUser(user);
    }

    /**
     * Empty hook for subclasses to reflect the wink result.
     */
    protected void onWinkStateChanged(boolean isWink) {
    }

    protected int getFooterDummyHeight(){
        return fragmentMediator.getBottomMenuHeight();
    }

    protected void updateUserProfileInfo() {
        init();
    }

    /**
     * Empty hook called when the profile request fails.
     */
    protected void onUserProfileInfoFailed() {
    }

    protected int getOnlineStatusResId(){
        // Stays 0 without a user or VCard, and getActionBarContainer skips the right icon in that
        // case. Online takes precedence over recently online.
        int resId = 0;
        if (user != null && user.getVCard() != null) {
            VCard vCard = user.getVCard();
            if (vCard.isOnline()) {
                resId = R.drawable.ic_status_online;
            } else if (vCard.isRecentlyOnline()) {
                resId = R.drawable.ic_status_recently_online;
            } else {
                resId = R.drawable.ic_status_offline;
            }
        }
        return resId;
    }

    @Override
    public ActionBarContainer getActionBarContainer() {
        ActionBarContainer container = super.getActionBarContainer();

        // The left drawable comes from the resource manager's profile label for this user; the
        // right status icon is added only for a non-zero id.
        Drawable drawableLeft = getApplication().getResourceManager()
                .getEntertainmentProfileLabel(user, EProfileTextView.Placement.PROFILE);
        container.setDrawableLeft(drawableLeft);

        int statusResId = getOnlineStatusResId();
        if(statusResId!=0){
            container.setDrawableRight(getResources().getDrawable(statusResId));
        }

        return container;
    }

}
