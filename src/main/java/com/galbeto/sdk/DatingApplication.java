/*
 * Sets up the app-wide services and keeps them for the life of the process. onCreate builds most
 * managers once, in a fixed order. The getters return those fields, build a few managers on first
 * use, or delegate to static getInstance methods. setHaveUI tracks whether any screen is visible:
 * it moves the activity service's repeating alarm between an exact interval and an inexact
 * four-hour one, opens or closes the network sockets, and tells registered listeners. A login
 * event on the shared event bus cancels that alarm. Protected create methods let a subclass supply
 * its own managers, and the left menu manager has no default.
 */
package com.galbeto.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.AnimationManager;
import com.galbeto.sdk.manager.AskForManager;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.ChatManager;
import com.galbeto.sdk.manager.ContactsManager;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.manager.FeatureManager;
import com.galbeto.sdk.manager.FeedManager;
import com.galbeto.sdk.manager.FlirtCastManager;
import com.galbeto.sdk.manager.GeoSearchManager;
import com.galbeto.sdk.manager.GooglePlusManager;
import com.galbeto.sdk.manager.LocationManager;
import com.galbeto.sdk.manager.MailManager;
import com.galbeto.sdk.manager.MatchesManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.manager.NotificationViewManager;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.PushMessageManager;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.manager.VisitorsManager;
import com.galbeto.sdk.manager.WhoLikedMeManager;
import com.galbeto.sdk.manager.WinkManager;
import com.galbeto.sdk.model.MemoryListener;
import com.galbeto.sdk.model.UIStatusListener;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.service.ActivityService;
import com.galbeto.sdk.settings.ApplicationSettings;
import com.galbeto.sdk.settings.ServerSettings;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.util.DateTimeUtils;
import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatingApplication extends Application {

    private final String TAG = "DatingApplication";

    /**
     * Fixed request code for the activity service PendingIntent. Each creation with this code and
     * the same target class refers to the same PendingIntent, so cancel and setRepeating act on
     * one alarm.
     */
    private final int ACTIVITY_SERVICE_REQUEST_CODE = 12345;

    private EventBus eventBus;

    /**
     * True while some screen is shown. It is changed only through setHaveUI, which acts only when
     * the value really changes.
     */
    protected boolean haveUI = false;
    /**
     * Copy-on-write, so a listener can add listeners while onUIStatusChange is being dispatched
     * without a ConcurrentModificationException. The loop sees the list as it was when it began.
     */
    protected List<UIStatusListener> uiStatusListeners = new CopyOnWriteArrayList<UIStatusListener>();

    protected AlarmManager alarmManager;
    /**
     * Built once in onCreate and reused for every schedule and cancel call, so all of them target
     * the same alarm.
     */
    protected PendingIntent activityServiceIntent;

    /**
     * Told about low memory in onLowMemory. Of the managers this class builds, only the resource
     * manager is added here.
     */
    private List<MemoryListener> memoryListeners = new CopyOnWriteArrayList<MemoryListener>();

    protected NotificationManager notificationManager;
    protected DatabaseManager databaseManager;

    private FlirtCastManager flirtCastManager;

    protected FragmentMediator fragmentMediator;

    /**
     * These fields are null until onCreate runs, except the four that their getters build lazily
     * on first call.
     */
    private TrackingManager trackingManager;
    private ResourceManager resourceManager;
    private LocationManager locationManager;
    private BaseLeftMenuManager leftMenuManager;
    private TrackingGTMManager googleAnalyticsManager;
    private WinkManager winkManager;
    private VisitorsManager visitorsManager;
    private MatchesManager matchesManager;
    private WhoLikedMeManager whoLikedMeManager;
    private GeoSearchManager geoSearchManager;
    private PaymentManager paymentManager;
    private SearchManager searchManager;
    private FeedManager newsFeedManager;
    private AskForManager askForManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Started first so that a crash in any later setup step is reported.
        Crashlytics.start(this);

        // Must exist before the login subscription and any setHaveUI call, since onEvent and both
        // scheduling methods pass it to the alarm manager.
        activityServiceIntent = createActivityServiceIntent();
        eventBus = EventBus.getDefault();
        trackingManager = createTrackingManager();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        createDatabaseManager();

        googleAnalyticsManager = createTrackingGoogleAnalyticsManager();
        resourceManager = new ResourceManager(this);
        memoryListeners.add(resourceManager);
        locationManager = new LocationManager(this);
        winkManager = new WinkManager(this);
        visitorsManager = new VisitorsManager(this);
        matchesManager = new MatchesManager(this);
        whoLikedMeManager = new WhoLikedMeManager(this);
        createNotificationManager();
        // Made here, so the login's activities reach it before a chat screen first asks for it.
        getMailManager();
        flirtCastManager = new FlirtCastManager(this);

        // Built only when still null, so a subclass that sets fragmentMediator before calling
        // super.onCreate keeps its own mediator.
        if (fragmentMediator == null) {
            fragmentMediator = createFragmentMediator();

        }
        searchManager = createSearchManager();
        paymentManager = createPaymentManager();
        // Registered after every manager exists. From then on, each posted BusEventLogin reaches
        // onEvent.
        eventBus.register(this, BusEventLogin.class);

    }

    /**
     * Factory hook for subclasses. onCreate calls it only when no mediator was set beforehand.
     */
    protected FragmentMediator createFragmentMediator() {
        return new FragmentMediator(this);
    }

    /**
     * Nothing is returned, so an override must assign notificationManager itself, or
     * getNotificationManager returns null.
     */
    protected void createNotificationManager() {
        notificationManager = new NotificationManager(this);
    }

    /**
     * An override must assign databaseManager itself, because the final getter only reads the
     * field.
     */
    protected void createDatabaseManager() {
        databaseManager = new DatabaseManager(this);
    }

    /**
     * Cancels the activity service alarm when a login event arrives. The next real change of the
     * UI flag schedules it again.
     */
    public void onEvent(BusEventLogin event) {
        alarmManager.cancel(activityServiceIntent);
    }

    /**
     * Fires at once, since the start time is the current elapsed time, then repeats every
     * ApplicationSettings.ACTIVITY_CHECK_INTERVAL milliseconds. ELAPSED_REALTIME does not wake a
     * sleeping device. Scheduling with the same PendingIntent replaces any earlier alarm,
     * including the background one.
     */
    public void startActivityServiceInActiveMode() {
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), ApplicationSettings.ACTIVITY_CHECK_INTERVAL, activityServiceIntent);
    }

    /**
     * Inexact, so the system may shift runs to batch them with other alarms. Like active mode, it
     * fires at once and replaces the previous alarm for the same intent.
     */
    public void startActivityServiceInBackgroundMode() {
        // repeat every four hours
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 14400000L, activityServiceIntent);
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any matching PendingIntent still held from before, which stops
     * alarms tied to it. A fresh one carrying the startFromApp extra is returned.
     */
    private PendingIntent createActivityServiceIntent() {
        Intent contentIntent = new Intent(this, getActivityServiceClass());
        contentIntent.putExtra("startFromApp", true);
        return PendingIntent.getService(this, ACTIVITY_SERVICE_REQUEST_CODE, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Overridable so an app can point the alarm at its own service class. It is read only once,
     * when onCreate builds the intent.
     */
    protected Class getActivityServiceClass() {
        return ActivityService.class;
    }

    public boolean isHaveUI() {
        return haveUI;
    }

    /**
     * Does nothing when the flag is unchanged, so calling setHaveUI(true) twice schedules and
     * notifies only once. Gaining UI connects sockets only for a logged-in user, then switches to
     * active mode. Losing UI switches to the background alarm and then disconnects. Listeners get
     * the new value only after these steps.
     */
    public void setHaveUI(boolean haveUI) {
        if (this.haveUI != haveUI) {
            this.haveUI = haveUI;
            if (haveUI) {
                if (getNetworkManager().isLoggedIn()) {
                    getNetworkManager().connectSockets();
                }
                startActivityServiceInActiveMode();
            } else {
                startActivityServiceInBackgroundMode();
                getNetworkManager().disconnectSockets();
            }
            for (UIStatusListener listener : uiStatusListeners) {
                listener.onUIStatusChange(haveUI);
            }
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void addUIStatusListener(UIStatusListener listener) {
        uiStatusListeners.add(listener);
    }

    @Override
    public void onLowMemory() {
        Debug.logE(TAG, "onLowMemory");
        // Listeners free their own caches first. Then the image loader's memory cache is emptied
        // and a collection is requested; System.gc is only a hint to the VM.
        for (MemoryListener listener : memoryListeners) {
            listener.onLowMemory();
        }
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        super.onLowMemory();
    }

    public PreferenceManager getPreferenceManager() {
        // Getters like this one build nothing here and just return what getInstance gives for this
        // context.
        return PreferenceManager.getInstance(this);
    }

    public DateTimeUtils getDateTimeUtils() {
        return DateTimeUtils.getInstance(this);
    }

    public TrackingGTMManager getGoogleAnalyticsManager() {
        return googleAnalyticsManager;
    }

    protected TrackingGTMManager createTrackingGoogleAnalyticsManager() {
        return new TrackingGTMManager(this);
    }

    public FlirtCastManager getFlirtCastManager() {
        return flirtCastManager;
    }

    public final DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public FacebookManager getFacebookManager() {
        return FacebookManager.getInstance(this);
    }

    public GooglePlusManager getGooglePlusManager() {
        return GooglePlusManager.getInstance(this);
    }

    public MailManager getMailManager() {
        return MailManager.getInstance(this);
    }

    public NetworkManager getNetworkManager() {
        return NetworkManager.getInstance(this);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public final PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public GeoSearchManager getGeoSearchManager() {
        // Created on the first call and reused afterwards.
        if (geoSearchManager == null) {
            geoSearchManager = new GeoSearchManager(this);
        }
        return geoSearchManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public final NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public WinkManager getWinkManager() {
        return winkManager;
    }

    public VisitorsManager getVisitorsManager() {
        return visitorsManager;
    }

    public MatchesManager getMatchesManager() {
        return matchesManager;
    }

    public WhoLikedMeManager getWhoLikedMeManager() {
        return whoLikedMeManager;
    }

    public ApplicationSettings getApplicationSettings() {
        return ApplicationSettings.getInstance(this);
    }

    public ServerSettings getServerSettings() {
        return ServerSettings.getInstance(this);
    }

    public UserManager getUserManager() {
        return UserManager.getInstance(this);
    }

    public FeatureManager getFeatureManager() {
        return FeatureManager.getInstance(this);
    }

    public final TrackingManager getTrackingManager() {
        return trackingManager;
    }

    /**
     * Hands back the shared instance rather than a new one, and onCreate stores it in
     * trackingManager.
     */
    protected TrackingManager createTrackingManager() {
        return TrackingManager.getInstance(this);
    }

    public PushMessageManager getPushMessageManager() {
        return PushMessageManager.getInstance(this);
    }

    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    public final FragmentMediator getFragmentMediator() {
        return fragmentMediator;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public final BaseLeftMenuManager getLeftMenuManager() {
        // The base factory throws IllegalStateException. An app that never overrides
        // createLeftMenuManager therefore fails on the first call here, not at startup.
        if (leftMenuManager == null) {
            leftMenuManager = createLeftMenuManager();
        }
        return leftMenuManager;
    }

    protected BaseLeftMenuManager createLeftMenuManager() {
        throw new IllegalStateException("You have to create left menu manager for each application");
    }

    public NotificationViewManager getNotificationViewManager() {
        return NotificationViewManager.getInstance(this);
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstance(this);
    }

    public RemarketingManager getRemarketingManager() {
        return RemarketingManager.getInstance(this);
    }

    public DialogHelper getDialogHelper() {
        return DialogHelper.getInstance(this);
    }

    public AnimationManager getAnimationManager() {
        return AnimationManager.getInstance();
    }

    public ContactsManager getContactsManager() {
        return ContactsManager.getInstance(this);
    }

    /**
     * Created on the first call and reused afterwards, like the geo search and ask-for managers.
     */
    public FeedManager getNewsFeedManager() {
        if (newsFeedManager == null) {
            newsFeedManager = new FeedManager(this);
        }
        return newsFeedManager;
    }

    protected PaymentManager createPaymentManager() {
        return PaymentManager.getInstance(this);
    }

    /**
     * Unlike the tracking and payment factories, this builds a new instance on each call. onCreate
     * calls it once.
     */
    protected SearchManager createSearchManager() {
        return new SearchManager(this);
    }

    public AskForManager getAskForManager() {
        if (askForManager == null) {
            askForManager = new AskForManager(this);
        }
        return askForManager;
    }

}
