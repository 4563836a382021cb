/*
 * Hosts the app's main screen: content fragments inside a DrawerLayout with a left side menu, with
 * navigation routed through the FragmentMediator and driven by event-bus events. onCreate caches
 * managers, restores or picks the first content fragment, builds the left menu when logged in,
 * sets up the drawer and shows startup dialogs. onStart registers the bus and the fragment and
 * back-stack listeners, and onStop removes them. Push and in-app notification intents become a
 * single pending Runnable, run only while resumed with a live session. The current content
 * fragment is shared state that drives the action bar title and the side-menu selection.
 */
package com.galbeto.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventFacebookPhotoUploaded;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventOpenNotification;
import com.galbeto.sdk.events.BusEventSetCurrentContentTitle;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.events.BusEventUserPhotoDeleted;
import com.galbeto.sdk.events.navigation.BusEventOpenActivities;
import com.galbeto.sdk.events.navigation.BusEventOpenChat;
import com.galbeto.sdk.events.navigation.BusEventOpenFavorites;
import com.galbeto.sdk.events.navigation.BusEventOpenSearch;
import com.galbeto.sdk.gcm.BasePushMessage;
import com.galbeto.sdk.manager.AnimationManager;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.ListLeftMenuManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.PushMessageManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.fragment.BaseBottomMenuFragment;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.WidgetUtil;

public class MainActivity extends BaseActivity {
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle key for the current content fragment's tag: written in onSaveInstanceState and read
     * back in onCreate to find the restored fragment.
     */
    private final String EXTRA_CURRENT_CONTENT_FRAGMENT_TAG = "current_content_fragment_tag";

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected UserRoundedPhoto userPhoto;

    private UserManager userManager;

    protected BaseLeftMenuManager mainMenuManager;
    protected NetworkManager networkManager;
    protected PreferenceManager preferenceManager;
    protected FragmentMediator fragmentMediator;
    protected TrackingGTMManager analyticsManager;
    protected AnimationManager animationManager;

    protected View homeButton;
    protected ViewGroup actionBarRoot;
    private View leftMenuDrawer;
    /**
     * Null until setCurrentContentFragment is called or a tag lookup restores it; title refresh
     * skips a null fragment, and menu selection is passed it as is.
     */
    private BaseContentFragment currentContentFragment;
    private BaseBottomMenuFragment currentBottomFragment;
    /**
     * Set true just before the system back handling runs; this class never reads it.
     */
    private boolean isBackPressed;

    /**
     * Holds at most one notification action, so a newer intent replaces one that has not run yet;
     * cleared once it has run.
     */
    private Runnable pendingNotificationRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: managers must be cached before the mediator is used and before
        // showInfoConfirmDialog reads preferenceManager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initManagers();
        fragmentMediator = application.getFragmentMediator();
        fragmentMediator.init(this);
        application.getNotificationViewManager().setCurrentActivity(this);

        // On recreation the fragment manager restores the fragments itself, so only the reference
        // is looked up by its saved tag and no first fragment is shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG)) {
                String tag = savedInstanceState.getString(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG);
                currentContentFragment = (BaseContentFragment) getSupportFragmentManager().findFragmentByTag(tag);
            }
        } else {
            // On a fresh start nothing has set the field yet, so the first fragment is always
            // chosen here.
            if (currentContentFragment == null) {
                showFirstFragment();
            }
        }

        // leftMenuDrawer is still null during onCreate, so in practice this checks login only; a
        // logged-out start has no left menu until BusEventLogin.
        if (leftMenuDrawer == null && application.getNetworkManager().isLoggedIn()) {
            initLeftMenu();
        }
        // Assigns drawerLayout, which onRestoreInstanceState, the bus handlers and the menu button
        // all dereference.
        initNavigationDrawer();
        initProgressView();

        showInfoConfirmDialog();
    }

    /**
     * True when the launching intent has extras with either an in-app "notification_action" or a
     * push "type" key.
     */
    private boolean hasNotificaionEvent() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null &&
				(intent.getExtras().containsKey("notification_action") || intent.getExtras().containsKey("type"));
    }

    /**
     * Runs only when the boolean extra "sms_chat_add_phone" is true; a missing key reads as false.
     */
    private void showAddPhoneDialog() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("sms_chat_add_phone")) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.PAYMENT, TrackingGTMManager.Action.OPEN,
                    TrackingGTMManager.Label.ADD_PHONE_DIALOG);
            getDialogHelper().showAddPhoneDialog();
        }
    }

    protected void showFirstFragment() {
        // A notification launch goes to search even when logged out; otherwise a logged-out user
        // is sent to the auth activity.
        if(application.getNetworkManager().isLoggedIn() || hasNotificaionEvent()) {
            fragmentMediator.showSearch();
        } else {
            fragmentMediator.showAuthActivity();
        }
    }

    protected void showInfoConfirmDialog() {
        // On the first launch after registration the confirm flag is raised and the registration
        // flag cleared, which skips the add-phone dialog for that launch. The confirm dialog then
        // appears on every start while the flag stays set; nothing here clears it.
        if (preferenceManager.isNewRegistration()) {
            preferenceManager.setUserInfoNeedToConfirm(true);
            preferenceManager.setIsNewRegistration(false);
        } else if(application.getResources().getBoolean(R.bool.sms_chats_enable)) {
            showAddPhoneDialog();
        }

        if (preferenceManager.isUserInfoNeedToConfirm()) {
            User user = application.getUserManager().getCurrentUser();
            getDialogHelper().showInfoConfirmDialog(user);
        }
    }

    /**
     * Caches application-wide managers in fields; it must run before any method that uses them.
     */
    protected void initManagers() {
        preferenceManager = application.getPreferenceManager();
        userManager = application.getUserManager();
        mainMenuManager = application.getLeftMenuManager();
        networkManager = application.getNetworkManager();
        analyticsManager = application.getGoogleAnalyticsManager();
        animationManager = application.getAnimationManager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Closes a left drawer left visible by state restoration, so the activity reopens with the
        // menu shut.
        if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The custom view's menu button uses getMenuClickListener, which subclasses may override
        // to change the drawer toggle.
        actionBar.setCustomView(R.layout.action_bar_custom_view);
        actionBarRoot = (ViewGroup) actionBar.getCustomView().findViewById(R.id.action_bar_container);
        homeButton = actionBar.getCustomView().findViewById(R.id.menu_button);
        homeButton.setOnClickListener(getMenuClickListener());
        application.getAnimationManager().initActivity(actionBarRoot, this);
    }

    public void onEvent(BusEventLogin event) {
        // The menu is built and its selection set only while resumed; otherwise only the lock mode
        // changes.
        if (isActivityResumed()) {
            initLeftMenu();
            mainMenuManager.selectMenuItem(getCurrentContentFragment());
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    public void onEvent(BusEventLogout event) {
        // Locked closed, so a logged-out user can neither swipe nor open the menu.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }

    public void tryProcessPushIntent(final Intent intent) {
        // Push intents carry a "type" string and a serializable BasePushMessage under "data",
        // which handles itself and is tracked. The work is wrapped in a Runnable that reads the
        // captured intent when it runs, and then it is tried at once.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            pendingNotificationRunnable = new Runnable() {
                @Override
                public void run() {
                    PushMessageManager pushMessageManager = application.getPushMessageManager();
                    String actionType = intent.getExtras().getString("type");
                    if (actionType != null) {
                        BasePushMessage pushMessage = (BasePushMessage) intent.getSerializableExtra("data");
                        if (pushMessage == null) {
                            Log.d(TAG, "\nCouldn't find handler for action: " + actionType);
                        } else {
                            pushMessage.handle(application, intent);
                            pushMessageManager.trackAction(intent);
                        }
                    }
                }
            };
            tryShowPendingNotification();
            // Clears the activity's stored intent so a later onResume does not handle it again;
            // the local parameter is still passed on below.
            setIntent(null);
        }
        // The same intent is also checked for an in-app action; if both keys are present and the
        // push action has not run yet, it is replaced.
        tryProcessInAppNotification(intent);
    }

    public void tryProcessInAppNotification(final Intent intent) {
        // Maps "notification_action" values to screens. For like, wink, visitor and
        // ask_for_photo_uploaded it opens the profile of the sender, whose User is stored under
        // the User class name. For mail it opens a chat with the mail's sender, or the chat list
        // if there is no MailMessage extra. Unknown actions do nothing.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notification_action")) {
            pendingNotificationRunnable = new Runnable() {
                @Override
                public void run() {
                    String action = intent.getStringExtra("notification_action");
                	if (action.equals("action_like")){
                 		User sender = intent.getParcelableExtra(User.class.getName());
                        Debug.logD(TAG, sender.toString());
                 		application.getFragmentMediator().showUserProfile(sender);
                 	} else if (action.equals("action_mail")){
                        MailMessage mail = intent.getParcelableExtra(MailMessage.class.getName());
                        if(mail == null){
                            application.getFragmentMediator().showPrivateChats();
                        }else {
                            User sender = mail.getSender();
                            application.getFragmentMediator().communicateWithUser(sender);
                        }
                 	} else if (action.equals("action_wink")){
                 		User sender = intent.getParcelableExtra(User.class.getName());
                 		application.getFragmentMediator().showUserProfile(sender);
                 	} else if (action.equals("action_visitor")){
                 		User sender = intent.getParcelableExtra(User.class.getName());
                 		application.getFragmentMediator().showUserProfile(sender);
                 	} else if (action.equals("action_activities")){
                 		application.getFragmentMediator().showActivity();
                 	} else if (action.equals("action_ask_for_photo")){
                        User sender = intent.getParcelableExtra(User.class.getName());
                        User user = application.getUserManager().getCurrentUser();
                        // Example: a current user with 0 photos is sent to photo upload; with 3
                        // photos the sender's profile opens.
                        if (user.getVCard().getPhotoCount() != 0)
                            application.getFragmentMediator().showUserProfile(sender);
                        else
                            application.getFragmentMediator().showPhotoUpload();
                    } else if (action.equals("action_ask_for_photo_uploaded")){
                        User sender = intent.getParcelableExtra(User.class.getName());
                        application.getFragmentMediator().showUserProfile(sender);
                    }
                }
            };
            tryShowPendingNotification();
            setIntent(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marked false again in onStop, so the flag covers the visible span from resume to stop.
        application.setHaveUI(true);

        if (currentContentFragment != null) {
            mainMenuManager.selectMenuItem(currentContentFragment);
        }

        // Only the in-app path is checked here; push "type" intents are handled through
        // onNewIntent.
        Intent intent = getIntent();
        if (intent != null) {
            tryProcessInAppNotification(intent);
        }

        // Retries any action queued while the activity was paused or the session was down.
        tryShowPendingNotification();
    }

    // Runs the pending notification only once the activity is resumed and the session is alive
    private void tryShowPendingNotification() {
        // The runnable is cleared only after it runs, so a dead session keeps it for the next
        // onResume or new intent.
        if (isActivityResumed() && pendingNotificationRunnable != null && application.getNetworkManager().getPhoenixSession().isAlive()) {
            pendingNotificationRunnable.run();
            pendingNotificationRunnable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the tag is in the bundle that recreation passes to onCreate.
        if (currentContentFragment != null) {
            outState.putString(EXTRA_CURRENT_CONTENT_FRAGMENT_TAG, currentContentFragment.getTag());
        }
        super.onSaveInstanceState(outState);
    }

    protected View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when no left drawer exists, which happens when the user was logged out
            // at creation. Opening from here logs a click event, and openLeftMenu logs a swipe
            // event as well.
            if(getLeftDrawerView() != null) {
                boolean drawerOpen = drawerLayout.isDrawerOpen(getLeftDrawerView());
                if (drawerOpen) {
                    closeLeftMenu();
                } else {
                    openLeftMenu();
                    application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.ACTION_BAR,
                            TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.MENU_OPEN);
                }
            }
        }
    };

    public void hideActionBar() {
        actionBar.hide();
    }

    public void showActionBar() {
        actionBar.show();
    }

    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_root);
        drawerLayout.setDrawerShadow(R.drawable.main_menu_shadow, GravityCompat.START);
        // A logged-out user gets a drawer locked closed; BusEventLogin unlocks it.
        if(!application.getNetworkManager().isLoggedIn()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
        // The toggle forwards open and close callbacks to the overridable onDrawerLayoutOpened and
        // onDrawerLayoutClosed.
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout, getHomeIconResourceId(), R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                onDrawerLayoutClosed(view);
            }

            public void onDrawerOpened(View view) {
                onDrawerLayoutOpened(view);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setFocusableInTouchMode(false);
        syncDrawerToggle();
    }

    /**
     * Hook for subclasses to supply a different drawer icon.
     */
    protected int getHomeIconResourceId() {
        return R.drawable.ic_main_menu;
    }

    /**
     * Restores the content fragment's title when a drawer closes and tells bus listeners about the
     * new drawer state.
     */
    public void onDrawerLayoutClosed(View view) {
        setCurrentContentTitle();
        application.getEventBus().post(new BusEventSideMenuStateChanged(drawerLayout, view));
    }

    public void onDrawerLayoutOpened(View view) {
        // Opening either drawer closes the opposite side. The close is posted to the view's queue,
        // so it runs after this open callback returns.
        if (view.equals(getLeftDrawerView())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            });
        }
        // While a drawer is open the action bar shows the app name instead of the content title.
        setApplicationTitle();
        supportInvalidateOptionsMenu();
        application.getEventBus().post(new BusEventSideMenuStateChanged(drawerLayout, view));
    }

    protected void setApplicationTitle() {
        setActionBarTitle(getString(R.string.app_name));
    }

    protected void setCurrentContentTitle() {
        // The options menu is invalidated even when there is no fragment, so menu items still
        // refresh.
        if (currentContentFragment != null) {
            refreshTitle();
        }
        supportInvalidateOptionsMenu();
    }

    protected View getLeftDrawerView() {
        return leftMenuDrawer;
    }

    /**
     * Animates the given text into the current fragment's title view; with no fragment the title
     * is ignored.
     */
    public void setActionBarTitle(String title) {
        if(currentContentFragment != null) {
            ActionBarContainer container = new ActionBarContainer(currentContentFragment.getActionBarTitleView(), title);
            animationManager.changeActionBarTitle(container);
        }
    }

    private void refreshTitle() {
        ActionBarContainer container = null;
        // Needs the fragment both set and attached, and it must supply a non-null container,
        // before the title animation runs.
        if (currentContentFragment != null && currentContentFragment.isAdded()) {
            container = currentContentFragment.getActionBarContainer();
        }
        if (container != null) {
            animationManager.changeActionBarTitle(container);
        }
    }

    public void initLeftMenu() {
        leftMenuDrawer = getLeftMenuDrawer();
        // Requires the application's left menu manager to be a ListLeftMenuManager; any other type
        // makes this cast throw ClassCastException.
        ListLeftMenuManager leftMenuManager = ((ListLeftMenuManager) mainMenuManager);
        leftMenuManager.initLeftMenu(getLeftMenuView());
        // Re-selects the entry of a fragment that was shown before the menu existed, for example
        // after login.
        if (getCurrentContentFragment() != null) {
            leftMenuManager.selectMenuItem(getCurrentContentFragment());
        }
        initLeftMenuHeader();
    }

    /**
     * Overridable lookup of the drawer view; the menu content defaults to the drawer itself.
     */
    protected View getLeftMenuDrawer() {
        return findViewById(R.id.left_menu_drawer);
    }

    protected View getLeftMenuView() {
        return leftMenuDrawer;
    }

    public void onEvent(BusEventMainPhotoChanged event) {
        if (userPhoto != null) {
            userPhoto.bindData(application.getUserManager().getCurrentUser());
        }
    }

    public void openLeftMenu() {
        // Logs a swipe-open event for every open, including opens from the menu button.
        drawerLayout.openDrawer(Gravity.LEFT);
		((DatingApplication)getApplication()).getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.LEFT_MENU,
                TrackingGTMManager.Action.SWIPE, TrackingGTMManager.Label.MENU_OPEN);
    }

    public void closeLeftMenu() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    protected void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after onPostCreate lets the toggle icon match the drawer state restored by the
        // framework.
        super.onPostCreate(savedInstanceState);
        doOnPostCreate();
    }

    protected void doOnPostCreate() {
        syncDrawerToggle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Logged-out users get neither the refresh nor notification handling from a new intent.
        if (application.getNetworkManager().isLoggedIn()) {
            application.getNetworkManager().requestCurrentUserInfo(false);
            tryProcessPushIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        // Calls the base class registration directly, because this class's own override is empty.
        // Registering in onStart rather than onResume means events also arrive while the activity
        // is paused.
        super.registerEventBusOnResume();
        application.getEventBus().register(
                this,
                BusEventShowNotification.class,
                BusEventOpenNotification.class,
                BusEventOpenSearch.class,
                BusEventOpenChat.class,
                BusEventOpenActivities.class,
                BusEventOpenFavorites.class,
                BusEventUserPhotoDeleted.class,
                BusEventFacebookPhotoUploaded.class,
                BusEventCloseSideMenu.class,
                BusEventLogin.class,
                BusEventLogout.class,
                BusEventCurrentUserInfoReceived.class,
                BusEventMainPhotoChanged.class,
                BusEventSetCurrentContentTitle.class,
                BusEventUpdateActionBarTitle.class
        );
        // Keeps the side-menu selection in step with mediator fragment changes and with back-stack
        // pops until onStop.
        fragmentMediator.addFragmentChangeListener(fragmentChangedListener);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        super.onStart();
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
		// Refreshes the menu header with the newly received user data.
		initLeftMenuHeader();
	}

    protected void initLeftMenuHeader() {
        View leftDrawer = getLeftDrawerView();
        if(leftDrawer != null) {
            // The photo view is looked up once and cached; BusEventMainPhotoChanged rebinds that
            // same view.
            if (userPhoto == null) {
                userPhoto = (UserRoundedPhoto) leftDrawer.findViewById(R.id.side_menu_header_user_photo);
            }
            User currentUser = application.getUserManager().getCurrentUser();
            // Bound even when the current user is null; the name and location are filled only for
            // a non-null user.
            userPhoto.bindData(currentUser);

            TextView username = (TextView) leftDrawer.findViewById(R.id.side_menu_header_name);
            TextView location = (TextView) leftDrawer.findViewById(R.id.side_menu_header_location);
            if (currentUser != null) {
                VCard vCard = currentUser.getVCard();
                username.setText(vCard.getScreenName());
                // Example: city "Lyon" and country "France" show as "Lyon, France".
                location.setText(vCard.getCity() + ", " + vCard.getCountry());
            }
        }
    }

    @Override
    protected void onStop() {
        // Undoes onStart's registrations in turn, and also drops server actions and marks the app
        // as having no UI.
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this);
        fragmentMediator.removeFragmentChangeListener(fragmentChangedListener);
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        application.setHaveUI(false);
        ((DatingApplication) getApplication()).getNotificationViewManager().onApplicationHide();
        super.onStop();
    }

    public FragmentMediator getFragmentMediator() {
        return fragmentMediator;
    }

    public void setCurrentContentFragment(BaseContentFragment fragment) {
        currentContentFragment = fragment;
        // getMenuPositionByFragment returns -1 for a fragment with no menu entry, and then the
        // highlight is cleared; this is skipped until the menu exists.
        if (leftMenuDrawer != null && mainMenuManager.getMenuPositionByFragment(fragment) == -1) {
            mainMenuManager.clearSelection();
        }
    }

    public BaseFragment getCurrentContentFragment() {
        return currentContentFragment;
    }

    public void setCurrentBottomMenuFragment(BaseBottomMenuFragment fragment) {
        currentBottomFragment = fragment;
    }

    public BaseBottomMenuFragment getCurrentBottomMenuFragment() {
        return currentBottomFragment;
    }

    public void onEventMainThread(BusEventShowNotification event) {
		// Starts the activity service in active mode before the notification view manager shows
		// the new notification.
		application.startActivityServiceInActiveMode();
        ((DatingApplication) getApplication()).getNotificationViewManager().processNewNotification(event.getNotification());
    }

    public void onEvent(BusEventCloseSideMenu event) {
        drawerLayout.closeDrawers();
    }

    public void onEvent(BusEventUserPhotoDeleted event) {
        application.getNetworkManager().requestCurrentUserInfo(false);
    }

    public void onEvent(BusEventOpenNotification event) {
        fragmentMediator.showNotification(event.getNotificationData(), true);
    }

    private FragmentMediator.FragmentChangeListener fragmentChangedListener = new FragmentMediator.FragmentChangeListener() {
        @Override
        public void onFragmentChanged(BaseFragment currentFragment) {
            // Highlights the menu entry that matches each newly shown fragment.
            mainMenuManager.selectMenuItem (currentFragment);
        }
    };

    @Override
    protected synchronized void setActivityEnabled(boolean isEnabled) {
        // Acts only when the state really changes. It enables or disables the whole window
        // hierarchy, found through the root of content_container.
        if(isActivityEnabled != isEnabled) {
            isActivityEnabled = isEnabled;
            View rootView = findViewById(R.id.content_container);
            if(rootView != null) {
                WidgetUtil.setViewGroupEnabled((ViewGroup) rootView.getRootView(), isEnabled);
            }
        }
    }

    public void onEvent(BusEventOpenSearch event) {
        fragmentMediator.showSearch();
    }

    public void onEvent(BusEventOpenChat event) {
        fragmentMediator.showPrivateChats();
    }

    public void onEvent(BusEventOpenActivities event) {
        fragmentMediator.showActivity();
    }

    public void onEvent(BusEventOpenFavorites event) {
        fragmentMediator.showFavorites();
    }

    public void onEvent(BusEventFacebookPhotoUploaded event) {
        application.getNetworkManager().requestCurrentUserInfo(false);
        // Re-requests user info so the new photo shows up, then confirms the upload to the user.
        getDialogHelper().showDefaultDialog(null, null, application.getString(R.string.facebook_upload_success));
    }

    public void onEvent(BusEventUpdateActionBarTitle event) {
        setCurrentContentTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches background drawables from the view tree so they no longer keep references to
        // destroyed views.
        unbindDrawables(findViewById(R.id.activity_main_root));
    }

    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // AdapterView is skipped because it throws UnsupportedOperationException on
            // removeAllViews. Children are unbound before the group is emptied.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, then offers the event to the back-press listener, then
        // to the content fragment. Only if none of them consumes it does the system back run.
        if (isLeftMenuOpened()) {
            closeLeftMenu();
        } else if ((backPressListener == null || !backPressListener.onBackPressed()) && (currentContentFragment == null || !currentContentFragment.onBackPressed())) {
            isBackPressed = true;
            super.onBackPressed();
        }
    }

    protected boolean isLeftMenuOpened() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Popping the back stack can change the visible fragment, so the menu highlight is
            // refreshed.
            mainMenuManager.selectMenuItem(currentContentFragment);
        }
    };

    /**
     * Left empty so pausing does not unregister the bus; onStop handles that instead.
     */
    @Override
    protected void unregisterEventBusOnPause() {
    }

    /**
     * Left empty because registration happens in onStart.
     */
    @Override
    protected void registerEventBusOnResume() {
    }

    /**
     * This activity declares no indeterminate progress feature.
     */
    protected boolean hasIndeterminatedProgressFeature() {
		return false;
	}

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

   /**
    * Another component can request that the content title be reapplied, for example after it
    * changes its own title.
    */
   public void onEvent(BusEventSetCurrentContentTitle event) {
        setCurrentContentTitle();
    }
}
