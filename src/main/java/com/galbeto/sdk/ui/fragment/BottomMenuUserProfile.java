/*
 * Shows a bottom action bar on a user's profile with message, wink, favorites and info buttons,
 * plus an SMS chat button. The SMS button appears only when the user's vCard carries SMS chat data
 * that reports it available and the sms_chats_enable resource is true. The User arrives through
 * the fragment arguments or through bindUser/setUser, and bindUser pushes it into the wink,
 * favorites and SMS button states. Clicks record an analytics event and mostly post a bus event
 * for the host screen to act on. While started, and only with SMS chats enabled, it listens for
 * ProfileAction results and refreshes the SMS button when the shown user's profile reloads.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.navigation.BusEventAddToFavorites;
import com.galbeto.sdk.events.navigation.BusEventRemoveFromFavorites;
import com.galbeto.sdk.events.navigation.BusEventSendMessage;
import com.galbeto.sdk.events.navigation.BusEventSendWink;
import com.galbeto.sdk.events.navigation.BusEventToggleUserInfo;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SmsAction;

public class BottomMenuUserProfile extends BaseBottomMenuFragment {

    /**
     * Bound in initUI; bindUser and setInfoButtonState check these for null because they can be
     * called before the views are looked up.
     */
    protected NavigationButton buttonActionMessage;
    protected NavigationButton buttonActionWink;
    protected NavigationButton buttonActionFavorites;
    protected NavigationButton buttonActionInfo;
    /**
     * Looked up in initSmsChatButton, not initUI, and only when the user has SMS chat data and the
     * feature flag is on, so it can stay null.
     */
    protected NavigationButton buttonActionSmsChat;

    private User user;
    /**
     * Cache returned by getMenuViews; capacity five covers the four fixed buttons plus the
     * optional SMS button.
     */
    private List<View> menuItems = new ArrayList<>(5);

    /**
     * Kept so that a setViewVisible call made before the view exists is applied in
     * onActivityCreated.
     */
    private boolean isMenuVisible = true;

    private UserManager userManager;
    private View smsChatDivider;

    /**
     * Written by initSmsChatButton from the user's SMS chat data and read by getMenuViews.
     */
    private boolean isSmsChatAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The User is stored under its class name; without arguments, user stays null until
            // bindUser or setUser supplies one.
            user = args.getParcelable(User.class.getName());
        }

        userManager = application.getUserManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.fragment_bottom_menu_user_profile;
    }

    @Override
    protected List<View> getMenuViews() {
        // The list is filled on the first call only and the same list is returned afterwards. The
        // SMS button is therefore included only if isSmsChatAvailable was already true at that
        // first call.
        if (menuItems.size() == 0) {
            menuItems.add(buttonActionMessage);
            menuItems.add(buttonActionWink);
            menuItems.add(buttonActionFavorites);
            menuItems.add(buttonActionInfo);

            if (isSmsChatAvailable) {
                menuItems.add(buttonActionSmsChat);
            }
        }

        return menuItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUser only stores the model, so this is where a user from the arguments or from
        // setUser first reaches the buttons.
        if (user != null) {
            bindUser(user);
        }
        setViewVisible(isMenuVisible);
    }

    public void bindUser(User user) {
        this.user = user;
        // A null wink button means the views are not bound yet, so only the model is stored.
        // initSmsChatButton still runs but returns early without a view.
        if (buttonActionWink != null) {
            setWinkButtonState(user.getVCard().isWinked());
            // The favorites state comes from UserManager's friend check, not from the vCard.
            setFavoritesButtonState(application.getUserManager().isFriend(user));
        }
        initSmsChatButton();
    }

    @Override
    protected void initUI() {
        buttonActionMessage = (NavigationButton) getView().findViewById(R.id.action_button_message);
        buttonActionMessage.setOnClickListener(sendMessageClickListener);
        buttonActionWink = (NavigationButton) getView().findViewById(R.id.action_button_wink);
        buttonActionWink.setOnClickListener(sendWinkClickListener);
        buttonActionFavorites = (NavigationButton) getView().findViewById(R.id.action_button_favorites);
        buttonActionFavorites.setOnClickListener(addToFavoritesClickListener);

        buttonActionInfo = (NavigationButton) getView().findViewById(R.id.action_button_about);
        buttonActionInfo.setOnClickListener(openInfoClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ProfileAction results matter here only for the SMS button, so the listener is registered
        // only when the feature flag is on.
        boolean smsChatsEnable = application.getResources().getBoolean(R.bool.sms_chats_enable);
        if(smsChatsEnable) {
            application.getNetworkManager().registerServerAction(this, ProfileAction.class);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters unconditionally, covering the case where onStart registered nothing.
        application.getNetworkManager().unregisterServerActions(this);
    }

    @SuppressWarnings("unused")
    private void onServerAction(ProfileAction action) {
        // Only successful results for the user currently shown are used, and a fresh copy is taken
        // from UserManager by id. The button update is posted to the UI thread because view
        // changes must run there.
        if (action.isSuccess() && user != null && user.getId().equals(action.getUserId())) {
            user = application.getUserManager().findUserById(user.getId());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSmsChatButton();
                }
            });
        }
    }

    private void initSmsChatButton() {
        // Both bindUser and the server callback can arrive while the fragment has no view, so this
        // returns before touching views.
        if(!isAdded() || getView() == null) {
            return;
        }
        boolean smsChatsEnable = application.getResources().getBoolean(R.bool.sms_chats_enable);
        if(user != null && user.getVCard() != null && user.getVCard().getSmsChatDataParcelable() != null && smsChatsEnable) {

            buttonActionSmsChat = (NavigationButton) getView().findViewById(R.id.action_button_sms_chat);
            smsChatDivider = getView().findViewById(R.id.sms_chat_button_divider);
            // If available is true, the click listener is attached and the button and divider
            // become VISIBLE; if false, both become GONE.
            isSmsChatAvailable = user.getVCard().getSmsChatDataParcelable().isSmsChatAvailable();

            if (isSmsChatAvailable) {
                buttonActionSmsChat.setOnClickListener(smsChatClickListener);
            }

            int visibility = isSmsChatAvailable ? View.VISIBLE : View.GONE;
            buttonActionSmsChat.setVisibility(visibility);
            // The divider is looked up by id and may be absent from the layout, hence the null
            // check.
            if (smsChatDivider != null) {
                smsChatDivider.setVisibility(visibility);
            }
        }
    }

    /**
     * Selected means the user is already a favorite, so the title switches to the
     * remove-from-favorites wording.
     */
    public void setFavoritesButtonState(boolean isSelected) {
        buttonActionFavorites.setSelected(isSelected);
        if (isSelected) {
            buttonActionFavorites.setTitle(R.string.user_profile_activity_remove_from_favorite);
        } else {
            buttonActionFavorites.setTitle(R.string.user_profile_activity_favorite);
        }
    }

    /**
     * A winked user cannot be winked again: the button is shown selected and disabled.
     */
    public void setWinkButtonState(boolean isWinked) {
        buttonActionWink.setSelected(isWinked);
        buttonActionWink.setEnabled(!isWinked);
    }

    public void setInfoButtonState(boolean isSelected) {
        if (buttonActionInfo != null) {
            buttonActionInfo.setSelected(isSelected);
        }
    }


    public void setUser(User user) {
        this.user = user;
    }

    /**
     * INVISIBLE keeps the bar's layout space, unlike GONE.
     */
    public void setViewVisible(boolean isVisible) {
        this.isMenuVisible = isVisible;
        if (getView() != null) {
            getView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private View.OnClickListener sendMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.SEND_MESSAGE_BUTTON);
            BusEventSendMessage event = BusEventSendMessage.getInstance();
            eventBus.post(event);
        }
    };

    private View.OnClickListener smsChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.SMS_CHAT_BUTTON);
            application.getDialogHelper().showSmsChatDialog(user, SmsAction.Place.PROFILE);
        }
    };

    private View.OnClickListener sendWinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.WINK_BUTTON);
            BusEventSendWink event = BusEventSendWink.getInstance();
            eventBus.post(event);
            // The button is marked winked straight after posting the event, without waiting for a
            // result.
            setWinkButtonState(true);
        }
    };

    private View.OnClickListener addToFavoritesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Whether to add or remove is decided from the friend state at click time. The button
            // state is not changed here; setFavoritesButtonState updates it.
            if (userManager.isFriend(user)) {
                analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.REMOVE_FROM_FRIENDS);
                BusEventRemoveFromFavorites event = BusEventRemoveFromFavorites.getInstance();
                eventBus.post(event);
            } else {
                analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.ADD_TO_FRIENDS);
                BusEventAddToFavorites event = BusEventAddToFavorites.getInstance();
                eventBus.post(event);
            }
        }

    };

    private View.OnClickListener openInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.BOTTOM_MENU_USER_PROFILE, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.ABOUT_ME_TAB);
            BusEventToggleUserInfo event = BusEventToggleUserInfo.getInstance();
            eventBus.post(event);
        }
    };

}
