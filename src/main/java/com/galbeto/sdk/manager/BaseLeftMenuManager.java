/*
 * Keeps a drawer menu's rows, selection and counters in step with the fragments the app shows.
 * Subclasses supply the views: the constructor has initMenuItems fill menuItemsTypeList, and
 * initLeftMenu has initLeftMenuItems build leftMenuItems, the rows actually shown. A row press
 * stores selectedItemType and posts a close event. When the start-side drawer reports closed on
 * the event bus, onLeftMenuClosed tracks the click and asks FragmentMediator for the fragment.
 * Payment-zone events add or remove the FEEDBACK row, and updateCounters sums the COMMUNICATIONS
 * and ACTIVITIES counts into a capped, sticky action-bar counter.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.events.BusEventSetActionBarCounter;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Profile;

public abstract class BaseLeftMenuManager
{
    /**
     * Each type's name is the simple class name of the fragment it opens, or a fixed tag for rows
     * that open none. getNavigationItem and getMenuPositionByFragment match rows to fragments by
     * this name.
     */
    public enum LeftMenuItemType
    {
        NOT_PRESENT_IN_MENU("not_present_in_menu"),
        HEADER("header"),
        SEARCH(SearchFragmentMain.class.getSimpleName()),
        NEAR_ME(NearMeFragment.class.getSimpleName()),
        PINBOARD(PinBoardFragment.class.getSimpleName()),
        COMMUNICATIONS(CommunicationsFragment.class.getSimpleName()),
        ACTIVITIES(ActivitiesFragment.class.getSimpleName()),
        FAVORITES(FavoritesFragment.class.getSimpleName()),
        FEEDBACK(ContactUsFragment.class.getSimpleName()),
        PROFILE(OwnProfileFragment.class.getSimpleName()),
        SETTINGS(SettingsListFragment.class.getSimpleName()),
        MATCHES(MatchesFragment.class.getSimpleName()),
        LIKE_OR_NOT(LikeOrNotFragment.class.getSimpleName()),
        /**
         * Built with no name, so getName throws for these types and toString returns null. The
         * fragment lookups call getName on each row they pass, so a row of such a type in
         * leftMenuItems would make them throw.
         */
        WHO_LIKED_ME(),
        SEARCH_PARAMS(),
        BANNER("payment_banner");

        private String name;

        LeftMenuItemType()
        {
        }

        LeftMenuItemType(String mClassName)
        {
            this.name = mClassName;
        }

        @Override
        public String toString()
        {
            return name;
        }

        public String getName()
        {
            if (name == null)
            {
                throw new IllegalStateException("You have to set className of fragment via setName()");
            }
            return name;
        }
    }

    /**
     * Upper bound for the action-bar counter posted by updateCounters; see getMaxCounter.
     */
    protected final int MAX_COUNT = 99;

    /**
     * Type selected before the latest press or sync; it is compared with selectedItemType when the
     * drawer closes.
     */
    protected           LeftMenuItemType prevSelectedItemType;
    protected           LeftMenuItemType selectedItemType;
    protected           DatingApplication application;
    protected           FragmentMediator fragmentMediator;
    protected           TrackingGTMManager analyticsManager;
    /**
     * Types the subclass puts in the menu, filled once by initMenuItems from the constructor;
     * hasHeaderItem reads it.
     */
    protected           List<LeftMenuItemType> menuItemsTypeList = new ArrayList<LeftMenuItemType>();
    /**
     * Rows shown, in display order; positions given to setLeftMenuItemChecked and
     * onLeftMenuItemPressed index this list.
     */
    protected           List<SlideMenuItem> leftMenuItems        = new ArrayList<SlideMenuItem>();
    protected           View                   headerView;
    private             boolean                isMainMenuVisible;

    /**
     * Called from the base constructor before any subclass field initializer or constructor body
     * has run, so implementations can rely only on base fields such as application and the
     * managers.
     */
    abstract protected void initMenuItems(List<LeftMenuItemType> menuItemsTypeList);

    abstract protected void setLeftMenuItemChecked(int position);

    abstract public void clearSelection();

    abstract protected void notifyDataSetChanged();

    /**
     * Called by initLeftMenu after prevSelectedItemType is reset; checkFeedbackItemVisibility may
     * run right after it and read the last entry of leftMenuItems.
     */
    abstract protected void initLeftMenuItems(View leftMenuView);

    abstract public void refreshCounters();

    protected BaseLeftMenuManager(Context context) {
        // The cast requires the app's Application object to be a DatingApplication.
        application = (DatingApplication) context.getApplicationContext();
        // Managers and bus registration come before initMenuItems, so the subclass hook can
        // already use them.
        initManagers();
        initMenuItems(menuItemsTypeList);
    }

    protected void initManagers()
    {
        analyticsManager = application.getGoogleAnalyticsManager();
        fragmentMediator = application.getFragmentMediator();
        // Only these three event classes reach the onEvent overloads from here;
        // BusEventCurrentUserInfoReceived is added by registerCurrentUserInfoReceived.
        application.getEventBus().register(this,
                                           BusEventSideMenuStateChanged.class,
                                           BusEventMainPhotoChanged.class,
                                           BusEventPaymentZonesReceived.class);
    }

    /**
     * Builds the row for a type from a title string and an icon selector. Types without a case
     * (NOT_PRESENT_IN_MENU, HEADER, WHO_LIKED_ME, SEARCH_PARAMS) give null, and BANNER gets no
     * title and image 0.
     */
    protected SlideMenuItem createMenuItem(@NonNull LeftMenuItemType type)
    {
        SlideMenuItem item = null;
        switch (type) {
            case SEARCH:
                item = createMenuItem(type, R.string.side_navigation_home, R.drawable.side_menu_home_selector);
                break;
            case NEAR_ME:
                item =
                        createMenuItem(type, R.string.side_navigation_near_me, R.drawable.side_menu_near_me_selector);
                break;
            case PINBOARD:
                item =
                        createMenuItem(type, R.string.side_navigation_pinboard, R.drawable.side_menu_pinboard_selector);
                break;
            case COMMUNICATIONS:
                item = createMenuItem(type, R.string.side_navigation_communications,
                    R.drawable.side_menu_chat_selector);
                break;
            case ACTIVITIES:
                item = createMenuItem(type, R.string.side_navigation_activities,
                    R.drawable.side_menu_activities_selector);
                break;
            case FAVORITES:
                item =
                        createMenuItem(type, R.string.navigation_favorites, R.drawable.side_menu_favorites_selector);
                break;
            case FEEDBACK:
                item =
                        createMenuItem(type, R.string.side_navigation_feedback, R.drawable.side_menu_feedback_selector);
                break;
            case PROFILE:
                item =
                        createMenuItem(type, R.string.side_navigation_profile, R.drawable.side_menu_profile_selector);
                break;
            case SETTINGS:
                item =
                        createMenuItem(type, R.string.side_navigation_settings, R.drawable.side_menu_settings_selector);
                break;
            case MATCHES:
                item =
                        createMenuItem(type, R.string.side_navigation_matches, R.drawable.side_menu_matches_selector);
                break;
            case LIKE_OR_NOT:
                item =
                        createMenuItem(type, R.string.side_navigation_like_or_not,
                            R.drawable.side_menu_like_or_not_selector);
                break;
            case BANNER:
                item = new SlideMenuItem(type, null, 0);
                break;
        }

        return item;
    }

    /**
     * Tracks a LEFT_MENU click, then shows the fragment through FragmentMediator. HEADER and
     * PROFILE both open the own profile under the SELF_PROFILE label, FAVORITES is tracked as
     * FRIENDS, and types without a case do nothing.
     */
    public void showFragmentByType(@NonNull LeftMenuItemType type)
    {
        switch (type) {
            case SEARCH:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.HOME);
                fragmentMediator.showSearch();
                break;
            case NEAR_ME:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.NEAR_ME);
                fragmentMediator.showNearMe();
                break;
            case PINBOARD:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.PINBOARD);
                fragmentMediator.showPinBoard();
                break;
            case COMMUNICATIONS:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.COMMUNICATIONS);
                fragmentMediator.showChatRooms();
                break;
            case ACTIVITIES:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.ACTIVITY);
                fragmentMediator.showActivity();
                break;
            case FAVORITES:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.FRIENDS);
                fragmentMediator.showFavorites();
                break;
            case FEEDBACK:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.FEEDBACK);
                fragmentMediator.showContactUs();
                break;
            case PROFILE:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.SELF_PROFILE);
                fragmentMediator.showOwnProfile();
                break;
            case SETTINGS:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.SETTINGS);
                fragmentMediator.showSettings();
                break;
            case MATCHES:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.MATCHES);
                fragmentMediator.showMatches();
                break;
            case LIKE_OR_NOT:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.LIKE_OR_NOT);
                fragmentMediator.showLikeOrNot();
                break;
            case HEADER:
                analyticsManager.trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                        TrackingGTMManager.Action.CLICK,
                        TrackingGTMManager.Label.SELF_PROFILE);
                fragmentMediator.showOwnProfile();
                break;
        }
    }

    protected SlideMenuItem createMenuItem(@NonNull LeftMenuItemType type, int titleResId, int imageResId)
    {
        // The title text is resolved once here, and the row keeps that string.
        return new SlideMenuItem(type, application.getString(titleResId), imageResId);
    }

    /**
     * Payment zones can change whether FEEDBACK is offered, so the row is rechecked on every such
     * event.
     */
    public void onEvent(BusEventPaymentZonesReceived event)
    {
        checkFeedbackItemVisibility();
    }

    /**
     * Adds FEEDBACK when it is available and keeps a trailing BANNER last. For example, rows
     * [SEARCH, PROFILE, BANNER] have size 3, so FEEDBACK goes in at 2 and BANNER moves to 3. The
     * availability branch reads the last row, so leftMenuItems must not be empty then. Adds are
     * skipped if FEEDBACK is already present.
     */
    protected void checkFeedbackItemVisibility()
    {
        if (isFeedbackItemAvailable()) {
            if (leftMenuItems.get(leftMenuItems.size() - 1).getType().equals(LeftMenuItemType.BANNER)) {
                tryAddMenuItemAt(LeftMenuItemType.FEEDBACK, leftMenuItems.size() - 1);
            }
            else {
                tryAddMenuItem(LeftMenuItemType.FEEDBACK);
            }
        }
        else {
            removeMenuItem(LeftMenuItemType.FEEDBACK);
        }
    }

    /**
     * Offered to paid users and to female users. This reads the current user's vCard, so a current
     * user must exist.
     */
    protected boolean isFeedbackItemAvailable()
    {
        User currentUser = application.getUserManager().getCurrentUser();
        return currentUser.getVCard().isPaid() || currentUser.getVCard().getGender() == Gender.FEMALE;
    }

    /**
     * Returns the first row whose type name equals the fragment's simple class name, ignoring
     * case, or null when none does.
     */
    public SlideMenuItem getNavigationItem(Fragment fragment)
    {
        String fragmentName = fragment.getClass().getSimpleName();
        SlideMenuItem resultItem = null;
        for (SlideMenuItem item : leftMenuItems) {
            if (fragmentName.equalsIgnoreCase(item.getType().getName().toString())) {
                resultItem = item;
                break;
            }
        }

        return resultItem;
    }

    /**
     * Syncs the menu with a fragment shown from code. Fragments outside the menu clear the checked
     * item and are recorded as NOT_PRESENT_IN_MENU. The shown type is also the previous selection,
     * so closing the menu without a press does not open it again.
     */
    public void selectMenuItem(@NonNull Fragment fragmentFromCode)
    {
        SlideMenuItem navigationItem = getNavigationItem(fragmentFromCode);
        if (navigationItem != null) {
            selectedItemType = navigationItem.getType();
            // The position search compares names case-sensitively, unlike getNavigationItem, so
            // the names must match exactly for the checked row to be found.
            setLeftMenuItemChecked(getMenuPositionByFragment(fragmentFromCode));
        }
        else {
            clearSelection();
            selectedItemType = LeftMenuItemType.NOT_PRESENT_IN_MENU;
        }
        prevSelectedItemType = selectedItemType;
    }

    /**
     * Appends a row for type unless one already exists, so repeated payment events do not
     * duplicate FEEDBACK.
     */
    private void tryAddMenuItem(@NonNull LeftMenuItemType type)
    {
        SlideMenuItem item = getItemByType(type);
        if (item == null) {
            leftMenuItems.add(createMenuItem(type));
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same duplicate check but inserts at position, so later rows shift up by one.
     */
    private void tryAddMenuItemAt(@NonNull LeftMenuItemType type, int position)
    {
        SlideMenuItem item = getItemByType(type);
        if (item == null) {
            leftMenuItems.add(position, createMenuItem(type));
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row of that type; notifyDataSetChanged runs whether or not a row was
     * found.
     */
    private void removeMenuItem(@NonNull LeftMenuItemType type)
    {
        SlideMenuItem item = getItemByType(type);
        if (item != null) {
            leftMenuItems.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first row whose type name equals the fragment's simple class name
     * exactly, or -1 when none does.
     */
    public int getMenuPositionByFragment(@NonNull Fragment fragment)
    {
        String fragmentClassName = fragment.getClass().getSimpleName();
        int position = -1;

        for (int i = 0; i < leftMenuItems.size(); i++) {
            SlideMenuItem item = leftMenuItems.get(i);
            if (item.getType().getName().equals(fragmentClassName)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Returns the first row whose type equals type, or null.
     */
    protected SlideMenuItem getItemByType(@NonNull LeftMenuItemType type)
    {
        SlideMenuItem resultItem = null;
        for (SlideMenuItem item : leftMenuItems) {
            if (type.equals(item.getType())) {
                resultItem = item;
                break;
            }
        }

        return resultItem;
    }

    /**
     * Navigation is deferred until the drawer has closed. It needs a previous selection that
     * differs from the new one. While prevSelectedItemType is null (after initLeftMenu, until a press
     * or selectMenuItem), closing never navigates.
     */
    protected void onLeftMenuClosed()
    {
        if (selectedItemType != null && prevSelectedItemType != selectedItemType && prevSelectedItemType != null) {
            showFragmentByType(selectedItemType);
            prevSelectedItemType = selectedItemType;
        }
    }

    /**
     * position indexes leftMenuItems, the rows shown, which FEEDBACK joins and leaves. Pressing the
     * selected item again posts a reset for the current fragment instead of navigating.
     */
    protected void onLeftMenuItemPressed(int position)
    {
        LeftMenuItemType type = leftMenuItems.get(position).getType();
        // Saved before any change, so the close handler can compare old and new types. On a
        // repeated press both end up equal, and closing does not navigate.
        prevSelectedItemType = selectedItemType;
        if (selectedItemType == type) {
            processRepeatedMenuItemSelection();
            closeLeftMenu();
        }
        else {
            selectedItemType = type;
            // The row is checked now, while navigation waits for the drawer to close.
            setLeftMenuItemChecked(position);
            closeLeftMenu();
        }
    }

    protected void processRepeatedMenuItemSelection()
    {
        // Posted without sticky, so only subscribers registered at this moment receive the reset.
        application.getEventBus().post(new BusEventResetCurrentFragment());
    }

    /**
     * For example, 60 mails and 50 unread activities set the rows to 60 and 50 and post 110,
     * capped to 99. Without activity counters the COMMUNICATIONS row keeps its old count and only
     * activities enter the total. Nothing happens without a current user. getItemByType's result
     * is used directly, so the COMMUNICATIONS and ACTIVITIES rows must exist.
     */
    protected void updateCounters()
    {
        User myUser = application.getUserManager().getCurrentUser();
        if (myUser != null) {
            int               totalCounter     = 0;
            int               mailCounter      = 0;
            int               activityCounters = 0;
            Profile.ActivityCounters counters = myUser.getVCard().getActivityCounters();
            if (counters != null) {
                mailCounter = counters.mail;
                totalCounter += mailCounter;
                getItemByType(LeftMenuItemType.COMMUNICATIONS).setCounter(mailCounter);
            }
            activityCounters = application.getNotificationManager().getUnreadActivities().size();
            totalCounter += activityCounters;
            getItemByType(LeftMenuItemType.ACTIVITIES).setCounter(activityCounters);

            EventBus eventBus = application.getEventBus();
            // Sticky, so a subscriber that registers later still gets the latest total.
            eventBus.postSticky(new BusEventSetActionBarCounter(getMaxCounter(totalCounter)));
            notifyDataSetChanged();
        }
    }

    /**
     * Caps at MAX_COUNT: 150 gives 99, and 42 stays 42.
     */
    protected int getMaxCounter(int counter)
    {
        return counter > MAX_COUNT ? MAX_COUNT : counter;
    }

    private void closeLeftMenu()
    {
        // Closing is requested through the bus; navigation happens later, when the drawer reports
        // that it has closed.
        application.getEventBus().post(new BusEventCloseSideMenu());
    }

    /**
     * Looks at the requested types, not the built rows.
     */
    protected boolean hasHeaderItem()
    {
        return menuItemsTypeList.contains(LeftMenuItemType.HEADER);
    }

    public boolean isMainMenuVisible()
    {
        return isMainMenuVisible;
    }

    public void setMainMenuVisible(boolean isMainMenuVisible)
    {
        this.isMainMenuVisible = isMainMenuVisible;
    }

    /**
     * Only a drawer with START gravity counts as this menu. A close runs onLeftMenuClosed before
     * the visibility flag is cleared, and the cast requires the side view to sit in a
     * DrawerLayout.
     */
    public void onEvent(BusEventSideMenuStateChanged event)
    {
        if (event.getSideView() != null) {
            DrawerLayout.LayoutParams layoutParams =
                    (DrawerLayout.LayoutParams) event.getSideView().getLayoutParams();
            if (layoutParams.gravity == Gravity.START) {
                if (!event.hasOpenedMenu()) {
                    onLeftMenuClosed();
                }
            }

            if (layoutParams.gravity == Gravity.START) {
                setMainMenuVisible(event.hasOpenedMenu());
            }
        }
    }

    /**
     * Final, so every subclass gets the reset, the row build and the feedback check in this order.
     * A sticky payment-zones event posted before the rows existed is applied here once they are
     * built.
     */
    public final void initLeftMenu(View leftMenuView)
    {
        prevSelectedItemType = null;
        initLeftMenuItems(leftMenuView);
        BusEventPaymentZonesReceived stickyEvent = application.getEventBus().getStickyEvent(BusEventPaymentZonesReceived
                                                                                                    .class);
        if (stickyEvent != null) {
            checkFeedbackItemVisibility();
        }
    }

    /**
     * The base returns false, so BusEventCurrentUserInfoReceived refreshes nothing unless a
     * subclass overrides this.
     */
    protected boolean countersPresent()
    {
        return false;
    }

    protected void registerCurrentUserInfoReceived()
    {
        // Unregistering first lets this run more than once while leaving a single registration for
        // the event.
        application.getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
        if (countersPresent()) {
            refreshCounters();
        }
    }
}
