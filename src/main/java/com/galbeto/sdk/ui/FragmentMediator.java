/*
 * Navigation hub for MainActivity. Every screen change goes through showContentFragment or
 * showBottomMenuFragment, which replace the fragment in the activity's content or bottom-menu
 * frame and tell the activity which fragment is current. init must be called with the activity
 * before anything is shown; until then the show calls return without effect. Left-menu screens
 * clear the back stack, while detail screens are pushed onto it. Bottom-menu visibility is kept in
 * a field, and height changes reach listeners from both a layout listener and
 * setBottomMenuVisible, checked against the last height sent.
 */
package com.galbeto.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseBottomMenuFragment;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.BottomMenuLikeOrNot;
import com.galbeto.sdk.ui.fragment.BottomMenuNavigation;
import com.galbeto.sdk.ui.fragment.BottomMenuUserPhotos;
import com.galbeto.sdk.ui.fragment.BottomMenuUserPhotosPager;
import com.galbeto.sdk.ui.fragment.BottomMenuUserProfile;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.ReportUserFragment;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Property;

/**
 * Shows the screens of MainActivity: content fragments go into R.id.content_container, bottom
 * menus into R.id.bottom_menu_container. The app subclasses the factory methods to give its own
 * screen classes.
 */
public class FragmentMediator {

    /**
     * Called after each content switch with the new fragment, the auth screen included.
     */
    public interface FragmentChangeListener {
        void onFragmentChanged(BaseFragment currentFragment);
    }

    public interface BottomMenuHeightChangeListener {
        void OnHeightChanged(int newHeight);
    }

    protected final DatingApplication application;
    /**
     * Null until init. Methods that touch views or fragments return while it is null, except
     * showAndroidMarket, which falls back to the application context.
     */
    protected MainActivity activity;

    private final List<FragmentChangeListener> fragmentChangeListeners = new ArrayList<FragmentChangeListener>();
    private final List<BottomMenuHeightChangeListener> bottomMenuHeightListeners = new ArrayList<BottomMenuHeightChangeListener>();
    /**
     * Source of truth for isBottomMenuVisible and getBottomMenuHeight. It is seeded in init and
     * afterwards changed only by setBottomMenuVisible, so a visibility change made directly on the
     * view is not seen.
     */
    private boolean bottomMenuVisible;
    /**
     * Last height passed to listeners. It starts at 0, so a menu that is hidden from the start
     * never triggers a first notification.
     */
    private int lastBottomMenuHeight;

    public FragmentMediator(DatingApplication application) {
        this.application = application;
    }

    public void init(MainActivity activity) {
        this.activity = activity;
        // The container is looked up by id, so init must run after the activity's layout is set;
        // before that it finds no container and registers no layout listener.
        View bottomContainer = getBottomMenuContainer();
        if (bottomContainer != null) {
            // Seeds the flag from the layout's initial state rather than assuming the menu is
            // hidden.
            bottomMenuVisible = bottomContainer.getVisibility() == View.VISIBLE;
            // Height changes of the bottom menu frame (a new menu laid out, shown or hidden) reach
            // the listeners once per change.
            bottomContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    notifyBottomMenuHeightChanged();
                }
            });
        }
    }

    // ---- factories the app overrides ----

    protected BaseFragment createAuthFragment() {
        return new AuthFragment();
    }

    protected BaseContentFragment createSearchFragment() {
        return new SearchFragmentMain();
    }

    protected BaseBottomMenuFragment createBottomMenuNavigation() {
        return new BottomMenuNavigation();
    }

    /**
     * The user is passed so subclasses can choose a screen by it; showUserProfile sets the user as
     * the fragment's arguments afterwards.
     */
    protected BaseUserProfileFragment createUserProfileFragment(User user) {
        return new UserProfileFragment();
    }

    // ---- listeners ----

    public void addFragmentChangeListener(FragmentChangeListener listener) {
        // Duplicate registrations are ignored, so each listener is called only once per change.
        if (!fragmentChangeListeners.contains(listener)) {
            fragmentChangeListeners.add(listener);
        }
    }

    public void removeFragmentChangeListener(FragmentChangeListener listener) {
        fragmentChangeListeners.remove(listener);
    }

    public void addBottomMenuHeightChangedListener(BottomMenuHeightChangeListener listener) {
        if (!bottomMenuHeightListeners.contains(listener)) {
            bottomMenuHeightListeners.add(listener);
        }
    }

    public void removeBottomMenuHeightChangedListener(BottomMenuHeightChangeListener listener) {
        bottomMenuHeightListeners.remove(listener);
    }

    // ---- content screens ----

    public void showAuthActivity() {
        hideBottomMenu();
        // The menu is hidden first so the auth screen has no bottom menu; the fixed tag lets the
        // fragment be found as AuthFragment.AUTH_FRAGMENT_TAG.
        showContentFragment(createAuthFragment(), AuthFragment.AUTH_FRAGMENT_TAG, false);
    }

    public void showAuthAfterLogout() {
        // The auth screen reads this extra and so does not log the member straight back in.
        if (activity != null) {
            Intent intent = activity.getIntent();
            // A null intent is replaced with an empty one set on the activity, so the extra has
            // somewhere to go.
            if (intent == null) {
                intent = new Intent();
                activity.setIntent(intent);
            }
            intent.putExtra(AuthFragment.IGNORE_AUTOLOGIN, true);
        }
        // Without an activity, no extra is set and the screen switch does nothing, but the
        // bottom-menu flag still becomes false.
        showAuthActivity();
    }

    public void showSearch() {
        // A null tag falls back to the fragment's simple class name in showContentFragment.
        showContentFragment(createSearchFragment(), null, false);
    }

    public void showHome() {
        showSearch();
    }

    public void showNearMe() {
        showContentFragment(new NearMeFragment(), NearMeFragment.TAG, false);
    }

    public void showPinBoard() {
        showContentFragment(new PinBoardFragment(), null, false);
    }

    /**
     * The left menu's Chats: the newest private chat, or the chat rooms for a member without one.
     */
    public void showChatRooms() {
        showPrivateChats();
    }

    public void showPrivateChats() {
        Bundle args = new Bundle();
        // Both ways into CommunicationsFragment set the private-chats flag; communicateWithUser
        // also names the chat partner.
        args.putBoolean(CommunicationsFragment.EXTRAS_KEY_SHOW_PRIVATE_CHATS, true);
        showCommunications(args);
    }

    public void communicateWithUser(User user) {
        Bundle args = new Bundle();
        args.putBoolean(CommunicationsFragment.EXTRAS_KEY_SHOW_PRIVATE_CHATS, true);
        args.putParcelable(CommunicationsFragment.EXTRAS_KEY_CHAT_WITH_USER, user);
        showCommunications(args);
    }

    private void showCommunications(Bundle args) {
        CommunicationsFragment fragment = new CommunicationsFragment();
        fragment.setArguments(args);
        showContentFragment(fragment, CommunicationsFragment.COMMUNICATIONS_FRAGMENT_TAG, false);
    }

    public void showContactUs() {
        showContentFragment(ContactUsFragment.newInstance(), ContactUsFragment.TAG, false);
    }

    public void showOwnProfile() {
        showContentFragment(new OwnProfileFragment(), null, false);
    }

    public void showSettings() {
        showContentFragment(SettingsListFragment.newInstance(), null, false);
    }

    public void showMatches() {
        showContentFragment(new MatchesFragment(), MatchesFragment.TAG, false);
    }

    public void showLikeOrNot() {
        showContentFragment(new LikeOrNotFragment(), null, false);
    }

    public void showActivity() {
        showContentFragment(new ActivitiesFragment(), null, false);
    }

    public void showFavorites() {
        showContentFragment(new FavoritesFragment(), null, false);
    }

    public void showUserProfile(User user) {
        BaseUserProfileFragment fragment = createUserProfileFragment(user);
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        fragment.setArguments(args);
        // Profiles are pushed onto the back stack, so Back returns to the screen they were opened
        // from.
        showContentFragment(fragment, null, true);
    }

    public void showPhotoUpload() {
        showOwnPhotos(true);
    }

    public void showOwnPhotos() {
        showOwnPhotos(false);
    }

    private void showOwnPhotos(boolean showUploadDialog) {
        OwnProfilePhotosFragment fragment = new OwnProfilePhotosFragment();
        Bundle args = new Bundle();
        // The flag tells the fragment whether to open its upload dialog: true from
        // showPhotoUpload, false from showOwnPhotos.
        args.putBoolean(OwnProfilePhotosFragment.EXTRA_KEY_SHOW_UPLOAD_DIALOG, showUploadDialog);
        fragment.setArguments(args);
        showContentFragment(fragment, null, true);
    }

    public void showUploadPhotoFromFbFragment() {
        // Facebook photos are not rebuilt: the downloaded photos are offered through the own
        // photos screen with its upload menu open.
        showPhotoUpload();
    }

    /**
     * Opens the screen a notification is about: a mail opens the chat with its sender, the other
     * kinds open the sender's profile. Without a sender the activities list is shown.
     */
    public void showNotification(NotificationData notification, boolean fromOutside) {
        if (notification == null) {
            return;
        }
        User sender = notification.getSender();
        // Example: a notification without a sender shows the activities list when fromOutside is
        // true; with fromOutside false, nothing changes.
        if (sender == null) {
            if (fromOutside) {
                showActivity();
            }
        } else if (notification.getType() == NotificationData.NotificationType.MAIL) {
            communicateWithUser(sender);
        } else {
            showUserProfile(sender);
        }
    }

    public void showReportUserFragment(User user, ArrayList<Property> reasons) {
        showReportUserFragment(user, reasons, null);
    }

    public void showReportUserFragment(User user, ArrayList<Property> reasons, String currentReasonId) {
        ReportUserFragment fragment = new ReportUserFragment();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        args.putParcelableArrayList(Property.class.getName(), reasons);
        // The reason id is put only when known, so for a first report the argument is absent
        // rather than null.
        if (currentReasonId != null) {
            args.putString(ReportUserFragment.CURRENT_REASON_ID, currentReasonId);
        }
        fragment.setArguments(args);
        showContentFragment(fragment, ReportUserFragment.REPORT_USER_FRAGMENT_TAG, true);
    }

    public void showPhoenixPaymentPage(String url, String userId, PaymentFragmentWeb.InvocationPlace place) {
        showContentFragment(PaymentFragmentWeb.newInstance(url), null, true);
    }

    public void showAndroidMarket() {
        // Falls back to the application context when init has not run; NEW_TASK makes starting
        // from a non-Activity context legal.
        Context context = activity != null ? activity : application;
        String packageName = application.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the market scheme, the same store listing is opened as a web
            // page.
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser on the device: nothing can be opened.
            }
        }
    }

    public void hideApplication() {
        if (activity != null) {
            // Passing true moves the whole task back even when this activity is not the task's
            // root.
            activity.moveTaskToBack(true);
        }
    }

    public void hideKeyboard() {
        hideKeyboard(activity);
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's window token is used so the input method can
            // still be closed.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- bottom menus ----

    public void showBottomMenuNavigation() {
        // An existing navigation menu is kept instead of replaced, so its state survives; the
        // container is shown either way.
        if (!(getCurrentBottomMenu() instanceof BottomMenuNavigation)) {
            showBottomMenuFragment(createBottomMenuNavigation());
        }
        showBottomMenu();
    }

    public void showBottomMenuLikeOrNot() {
        // Unlike the navigation menu, this one is always rebuilt, even if it is already showing.
        showBottomMenuFragment(new BottomMenuLikeOrNot());
        showBottomMenu();
    }

    public void showBottomMenuUserProfile(User user) {
        BottomMenuUserProfile fragment = new BottomMenuUserProfile();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        fragment.setArguments(args);
        // A new menu is always created so it carries the new user in its arguments.
        showBottomMenuFragment(fragment);
        showBottomMenu();
    }

    public BottomMenuUserProfile findBottomMenuUserProfile() {
        BaseBottomMenuFragment menu = getCurrentBottomMenu();
        return menu instanceof BottomMenuUserProfile ? (BottomMenuUserProfile) menu : null;
    }

    public void showBottomMenuUserPhotos() {
        if (findBottomMenuUserPhotos() == null) {
            showBottomMenuFragment(new BottomMenuUserPhotos());
        }
        showBottomMenu();
    }

    public BottomMenuUserPhotos findBottomMenuUserPhotos() {
        BaseBottomMenuFragment menu = getCurrentBottomMenu();
        return menu instanceof BottomMenuUserPhotos ? (BottomMenuUserPhotos) menu : null;
    }

    public void showBottomMenuOwnPhotosPager() {
        if (!(getCurrentBottomMenu() instanceof BottomMenuUserPhotosPager)) {
            showBottomMenuFragment(new BottomMenuUserPhotosPager());
        }
        showBottomMenu();
    }

    /**
     * Every bottom menu this mediator can create is allowed.
     */
    public boolean isAllowedBottomMenu(Class<?> bottomMenuClass) {
        // Example: BottomMenuNavigation.class gives true, and any class that is not a bottom menu
        // gives false.
        return BaseBottomMenuFragment.class.isAssignableFrom(bottomMenuClass);
    }

    public void showBottomMenu() {
        setBottomMenuVisible(true);
    }

    public void hideBottomMenu() {
        setBottomMenuVisible(false);
    }

    public boolean isBottomMenuVisible() {
        return bottomMenuVisible;
    }

    public int getBottomMenuHeight() {
        View container = getBottomMenuContainer();
        // A hidden menu counts as height 0 even though its view keeps its size.
        if (!bottomMenuVisible || container == null) {
            return 0;
        }
        int height = container.getHeight();
        // Height 0 means the menu is not laid out yet; measuring it unconstrained gives its wanted
        // height, so listeners get a value before the first layout pass.
        if (height == 0) {
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = container.getMeasuredHeight();
        }
        return height;
    }

    // ---- helpers ----

    private void setBottomMenuVisible(boolean visible) {
        // The field is set first so getBottomMenuHeight in the notify call sees the new state; for
        // example, hiding reports 0 at once while the view still has its old height.
        bottomMenuVisible = visible;
        View container = getBottomMenuContainer();
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        notifyBottomMenuHeightChanged();
    }

    private void notifyBottomMenuHeightChanged() {
        int height = getBottomMenuHeight();
        // Compared with the last reported value, so layout passes that leave the height unchanged
        // notify no one.
        if (height != lastBottomMenuHeight) {
            lastBottomMenuHeight = height;
            // Iterates over a copy so listeners may add or remove themselves during the callback.
            for (BottomMenuHeightChangeListener listener : new ArrayList<BottomMenuHeightChangeListener>(bottomMenuHeightListeners)) {
                listener.OnHeightChanged(height);
            }
        }
    }

    private View getBottomMenuContainer() {
        return activity != null ? activity.findViewById(R.id.bottom_menu_container) : null;
    }

    private BaseBottomMenuFragment getCurrentBottomMenu() {
        return activity != null ? activity.getCurrentBottomMenuFragment() : null;
    }

    private void showBottomMenuFragment(BaseBottomMenuFragment fragment) {
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_menu_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        // The activity records the menu at once because the commit runs later; the find and show
        // checks rely on this record, not on the fragment manager.
        activity.setCurrentBottomMenuFragment(fragment);
    }

    /**
     * Puts the fragment into the content frame. Screens of the left menu start a new history; the
     * other screens go on the back stack so back returns to the screen before.
     */
    private void showContentFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        if (tag == null) {
            // Example: an untagged SearchFragmentMain gets the tag "SearchFragmentMain".
            tag = fragment.getClass().getSimpleName();
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            // Popping inclusively with a null name clears the whole back stack, so a left-menu
            // screen becomes the new root.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Closes the keyboard of the screen being left, before it is replaced.
        hideKeyboard();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.content_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        if (fragment instanceof BaseContentFragment) {
            // Fragments that are not content fragments, such as the auth screen, leave the
            // previously recorded content fragment in place.
            activity.setCurrentContentFragment((BaseContentFragment) fragment);
        }
        // The auth screen is no content fragment: it gets Back as the activity's back-press listener
        // until another screen replaces it.
        activity.setBackPressListener(fragment instanceof BaseContentFragment ? null : fragment);
        // Iterates over a copy so listeners may unregister while being notified; the commit is
        // only scheduled at this point, so the fragment may not be attached yet.
        for (FragmentChangeListener listener : new ArrayList<FragmentChangeListener>(fragmentChangeListeners)) {
            listener.onFragmentChanged(fragment);
        }
    }
}
