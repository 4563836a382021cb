/*
 * Runs every request to the dating server and hands the results to registered listeners. A request
 * method builds an action and runs it synchronously on the calling thread. It then posts a
 * Runnable to the main looper that first lets the manager react itself (login, own profile,
 * logout, room vCards, leaving a room) and then calls each listener registered for the action's
 * exact class through a handler method found by reflection. The listener maps and the handler
 * cache are locked on the map itself, so registration may happen from any thread. Sign-in state is
 * the loggedIn flag combined with the server session; the sockets flag gates pushed room messages.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.util.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.EditProfileAction;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.actions.LikeOrNotGalleryAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.PasswordReminderAction;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.RemovePhotoAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.SetMessagesReadAction;
import tn.phoenix.api.actions.SkipUserLikeAction;
import tn.phoenix.api.actions.StartOneClickAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartSmsChatAction;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.SearchUsersData;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.SendWinkAction;
import tn.phoenix.api.rpc.chatrooms.CloseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.LeaveRoomAction;
import tn.phoenix.api.rpc.chatrooms.QuitRoomsAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomMembersAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;
import tn.phoenix.api.server.StandInServer;

/**
 * The one way to the dating server. Each request runs its action at once on the calling thread;
 * the result is then handed, on the main thread, to every listener registered for that action
 * class: server actions to onServerAction(XAction), RPC actions and room messages to
 * onRPCAction(X). Handlers may be private or inherited; each parameter type is called once per
 * listener, so an overriding handler runs once.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * These names are looked up by reflection in findHandlers, so a listener method with any other
     * name silently receives nothing.
     */
    private static final String SERVER_ACTION_HANDLER = "onServerAction";
    private static final String RPC_ACTION_HANDLER = "onRPCAction";

    /** Prefix of relative payment paths. */
    private static final String PHOENIX_DOMAIN = "https://www.example.com";

    private static final String HEADER_SESSION = "X-Session-Id";

    /**
     * Set once by getInstance; the application passed on the first call is kept for the life of
     * the process.
     */
    private static NetworkManager instance;

    private final DatingApplication application;
    /**
     * Deliveries are posted here, so listeners always run on the main thread and never inside the
     * request call itself, even when the request was made on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each map is keyed by the exact action or message class, and each list holds a listener once,
     * compared by identity.
     */
    private final Map<Class<?>, List<Object>> serverActionListeners = new HashMap<Class<?>, List<Object>>();
    private final Map<Class<?>, List<Object>> rpcActionListeners = new HashMap<Class<?>, List<Object>>();
    private final Map<Class<?>, List<Object>> roomMessageListeners = new HashMap<Class<?>, List<Object>>();

    /**
     * The key joins the listener class, handler name and action class with '#'. Empty lists are
     * cached too, so a listener without a matching handler is scanned only once.
     */
    private final Map<String, List<Method>> handlersCache = new HashMap<String, List<Method>>();

    /**
     * Written by the main-thread delivery code and read by isLoggedIn from any thread, hence
     * volatile.
     */
    private volatile boolean loggedIn;
    private volatile boolean socketsConnected;

    /**
     * The session with the server: alive while a member is signed in on this device.
     */
    public static class PhoenixSession {

        /**
         * Null when there is no session, which is exactly what isAlive tests.
         */
        private final String id;

        PhoenixSession(String id) {
            this.id = id;
        }

        public boolean isAlive() {
            return id != null;
        }
    }

    private NetworkManager(DatingApplication application) {
        this.application = application;
        StandInServer.getInstance().setContext(application);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances; the
     * argument of any later call is ignored.
     */
    public static synchronized NetworkManager getInstance(DatingApplication application) {
        if (instance == null) {
            instance = new NetworkManager(application);
        }
        return instance;
    }

    // ---------------------------------------------------------------- state

    /**
     * True from the moment the current user's profile arrived after a sign-in (before
     * BusEventLogin is posted) until logout, while the session lives.
     */
    public boolean isLoggedIn() {
        // Both must hold: the flag alone stays true when the server session is gone without a
        // successful LogoutAction.
        return loggedIn && getPhoenixSession().isAlive();
    }

    public PhoenixSession getPhoenixSession() {
        // A new session object on every call, read from the server's current session, so the
        // answer is never cached.
        return new PhoenixSession(StandInServer.getInstance().getSession());
    }

    public String getPhoenixDomain() {
        return PHOENIX_DOMAIN;
    }

    /**
     * Headers sent with image downloads: the session, when there is one.
     */
    public Map<String, String> getHeaders() {
        // A new map on every call; it stays empty when there is no session, so image requests then
        // go out without the header.
        Map<String, String> headers = new HashMap<String, String>();
        String session = StandInServer.getInstance().getSession();
        if (session != null) {
            headers.put(HEADER_SESSION, session);
        }
        return headers;
    }

    public boolean checkNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no active network, giving false.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Room messages pushed by the server reach their listeners only while the sockets are
     * connected.
     */
    public void connectSockets() {
        // Only a flag: nothing is opened here. It decides whether pushRoomMessage delivers
        // anything.
        socketsConnected = true;
    }

    public void disconnectSockets() {
        // Called from onServerActionDone after a successful logout, as well as by callers.
        socketsConnected = false;
    }

    // ---------------------------------------------------------------- listeners

    public void registerServerAction(Object listener, Class<? extends ServerAction>... actionClasses) {
        // Varargs let one listener register for several action classes in a single call; a
        // repeated registration for the same class is ignored.
        register(serverActionListeners, listener, actionClasses);
    }

    /**
     * Removes the listener from that exact class only; its registrations for other classes stay.
     */
    public void unregisterServerAction(Object listener, Class<? extends ServerAction> actionClass) {
        unregister(serverActionListeners, listener, actionClass);
    }

    public void unregisterServerActions(Object listener) {
        unregister(serverActionListeners, listener, null);
    }

    public void registerRPCAction(Object listener, Class<? extends RPCAction>... actionClasses) {
        register(rpcActionListeners, listener, actionClasses);
    }

    public void unregisterRPCActions(Object listener) {
        unregister(rpcActionListeners, listener, null);
    }

    public void registerRoomMessage(Object listener, Class<?> messageClass) {
        register(roomMessageListeners, listener, messageClass);
    }

    public void unregisterRoomMessages(Object listener) {
        unregister(roomMessageListeners, listener, null);
    }

    private void register(Map<Class<?>, List<Object>> registry, Object listener, Class<?>... classes) {
        // The lock is the registry map itself, the same one unregister and dispatch take.
        synchronized (registry) {
            for (Class<?> cls : classes) {
                List<Object> listeners = registry.get(cls);
                if (listeners == null) {
                    listeners = new ArrayList<Object>();
                    registry.put(cls, listeners);
                }
                // Identity, not equals: two equal but distinct listeners both register, while the
                // same object is never added twice.
                if (indexOf(listeners, listener) < 0) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * A null class removes the listener from every class.
     */
    private void unregister(Map<Class<?>, List<Object>> registry, Object listener, Class<?> cls) {
        synchronized (registry) {
            for (Map.Entry<Class<?>, List<Object>> entry : registry.entrySet()) {
                // Classes are compared by identity, so only the exact class given is affected, not
                // its subclasses.
                if (cls == null || cls == entry.getKey()) {
                    int index = indexOf(entry.getValue(), listener);
                    if (index >= 0) {
                        // Removal by index avoids List.remove(Object), which would compare with
                        // equals instead of identity.
                        entry.getValue().remove(index);
                    }
                }
            }
        }
    }

    private static int indexOf(List<Object> listeners, Object listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- delivery

    /**
     * Runs the action now and delivers its result on the main thread.
     */
    private void execute(final ServerAction action) {
        // The calling thread waits here for the server's answer; only the delivery moves to the
        // main thread.
        action.execute();
        // Logged on the calling thread, before any listener sees the result.
        logResult(action.getClass(), action.isSuccess(), action.getException());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The manager's own reaction runs first, so, for example, a LogoutAction listener
                // already finds loggedIn false.
                onServerActionDone(action);
                dispatch(serverActionListeners, SERVER_ACTION_HANDLER, action);
            }
        });
    }

    private void execute(final RPCAction action) {
        action.execute();
        logResult(action.getClass(), action.isSuccess(), action.getException());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onRPCActionDone(action);
                dispatch(rpcActionListeners, RPC_ACTION_HANDLER, action);
            }
        });
    }

    /**
     * A thrown exception is logged as an error together with its stack; otherwise only the success
     * flag is logged.
     */
    private void logResult(Class<?> actionClass, boolean success, Throwable exception) {
        if (exception != null) {
            Debug.logE(TAG, actionClass.getSimpleName() + " failed", exception);
        } else {
            Debug.logD(TAG, actionClass.getSimpleName() + " isSuccess=" + success);
        }
    }

    /**
     * What the manager itself does with a result before the listeners hear of it.
     */
    private void onServerActionDone(ServerAction action) {
        if (action instanceof LoginAction) {
            if (action.isSuccess()) {
                // The tag is the LoginData set by requestLogin; it is saved before the profile
                // request starts.
                application.getPreferenceManager().setLoginData((LoginData) action.getTag());
                // This runs on the main thread inside the current delivery, so the ProfileAction
                // executes here synchronously while its own delivery is posted behind this one:
                // LoginAction listeners hear of the login before the profile result arrives.
                requestCurrentUserInfo(true);
            }
        } else if (action instanceof ProfileAction) {
            // Only the current user's own profile requests are tagged with the after-login flag.
            if (action.isSuccess() && action.getTag() instanceof Boolean) {
                // Every successful own-profile result replaces the current user, with the tag true
                // or false. requestUserInfo sets no tag, so other members' profiles never get
                // here.
                application.getUserManager().setCurrentUser(((ProfileAction) action).getResponse().getData());
                // The !loggedIn guard stops a second after-login profile from posting
                // BusEventLogin twice. The flag is set before the event, so its handlers already
                // see isLoggedIn true while the session lives.
                if ((Boolean) action.getTag() && !loggedIn) {
                    loggedIn = true;
                    // Sockets are connected only for an application with a UI; without one, pushed
                    // room messages are dropped.
                    if (application.isHaveUI()) {
                        connectSockets();
                    }
                    application.getEventBus().post(new BusEventLogin());
                }
                // Posted after BusEventLogin, and on every successful own-profile result, not only
                // the first.
                application.getEventBus().post(new BusEventCurrentUserInfoReceived());
            }
        } else if (action instanceof LogoutAction) {
            if (action.isSuccess()) {
                // Only a successful logout clears the flag, disconnects and posts BusEventLogout;
                // after a failure the member stays signed in locally.
                loggedIn = false;
                disconnectSockets();
                application.getEventBus().post(new BusEventLogout());
            }
        }
    }

    private void onRPCActionDone(RPCAction action) {
        if (action instanceof RoomVCardRequestAction) {
            // The room members go to the user cache, where the chat screens look them up.
            if (action.isSuccess()) {
                // The list returned by the conversion is not used here.
                application.getUserManager().convertPhoenixUsers(((RoomVCardRequestAction) action).getResponse().getResult().getData());
            }
        } else if (action instanceof LeaveRoomAction) {
            // The server tells the member the room is closed for him.
            if (action.isSuccess() && Boolean.TRUE.equals(((LeaveRoomAction) action).getResponse().getResult().getData())) {
                // This posts a second time from within a main-thread delivery, so the
                // CloseRoomMessage reaches its listeners after the LeaveRoomAction listeners have
                // run.
                pushRoomMessage(new CloseRoomMessage());
            }
        }
    }

    private void pushRoomMessage(final Object message) {
        // Checked when the message is pushed, not when it is delivered. While disconnected the
        // message is dropped, not queued.
        if (socketsConnected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Room messages use the onRPCAction handler name but have their own registry.
                    dispatch(roomMessageListeners, RPC_ACTION_HANDLER, message);
                }
            });
        }
    }

    /**
     * Every listener registered for the action's class at delivery time gets it. The listeners are
     * copied first, so a handler may unregister itself or others.
     */
    private void dispatch(Map<Class<?>, List<Object>> registry, String handlerName, Object action) {
        List<Object> listeners;
        synchronized (registry) {
            // Lookup by exact runtime class: a listener registered only for a superclass gets
            // nothing, even though findHandlers would accept a handler taking that supertype.
            List<Object> registered = registry.get(action.getClass());
            if (registered == null) {
                return;
            }
            // The copy is made under the lock and the handlers run outside it, so a handler may
            // register or unregister without a concurrent modification.
            listeners = new ArrayList<Object>(registered);
        }
        for (Object listener : listeners) {
            // A listener with several matching handlers, for example one for the action's class
            // and one for ServerAction, gets the action once per handler.
            for (Method handler : findHandlers(listener.getClass(), handlerName, action.getClass())) {
                invoke(handler, listener, action);
            }
        }
    }

    /**
     * Handlers named handlerName taking the action, from the listener's class up to Object,
     * private ones included. The most derived method of each parameter type wins.
     */
    private List<Method> findHandlers(Class<?> listenerClass, String handlerName, Class<?> actionClass) {
        String key = listenerClass.getName() + '#' + handlerName + '#' + actionClass.getName();
        synchronized (handlersCache) {
            List<Method> handlers = handlersCache.get(key);
            if (handlers == null) {
                handlers = new ArrayList<Method>();
                Set<Class<?>> parameterTypes = new HashSet<Class<?>>();
                // Walks from the listener's own class upward and stops before Object; interfaces
                // are not searched.
                for (Class<?> cls = listenerClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                    for (Method method : cls.getDeclaredMethods()) {
                        Class<?>[] parameters = method.getParameterTypes();
                        // Bridge and synthetic methods are skipped so that a generic handler is
                        // not found twice. isAssignableFrom accepts a handler taking the action's
                        // class or any supertype of it.
                        if (method.getName().equals(handlerName) && !method.isBridge() && !method.isSynthetic()
                                && parameters.length == 1 && parameters[0].isAssignableFrom(actionClass)
                                && parameterTypes.add(parameters[0])) {
                            // Needed to call private handlers and handlers declared in non-public
                            // classes.
                            method.setAccessible(true);
                            handlers.add(method);
                        }
                    }
                }
                // Stored under the same lock, so concurrent callers share one list per key.
                handlersCache.put(key, handlers);
            }
            return handlers;
        }
    }

    private static void invoke(Method handler, Object listener, Object action) {
        try {
            handler.invoke(listener, action);
        } catch (InvocationTargetException e) {
            // A handler's own exception is unwrapped and rethrown as itself, and a checked one is
            // wrapped unchecked. Either way it escapes dispatch, so later listeners of that
            // delivery are not called.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- requests

    /**
     * Runs an action built by the caller; its result goes to the registered listeners.
     */
    public void executePhoenixAction(ServerAction action) {
        // Uses the normal path, so the manager's own reactions to login, profile and logout apply
        // to actions built by callers as well.
        execute(action);
    }

    public void requestLogin(LoginData loginData) {
        LoginAction action = new LoginAction(loginData.getLogin(), loginData.getPassword());
        // onServerActionDone reads this tag back to save the login data once the login succeeds.
        action.setTag(loginData);
        execute(action);
    }

    /**
     * Creates the member; the server signs him in. Its listener then asks for the own profile.
     */
    public void requestRegistration(RegistrationData registrationData) {
        // The screen name is sent when it is not empty, otherwise the login. Genders go as their
        // enum names, with null staying null.
        String login = !TextUtils.isEmpty(registrationData.getScreenName()) ? registrationData.getScreenName() : registrationData.getLogin();
        execute(new RegistrationAction(registrationData.getEmail(), registrationData.getPassword(), login,
                registrationData.getGender() == null ? null : registrationData.getGender().name(),
                registrationData.getTargetGender() == null ? null : registrationData.getTargetGender().name(),
                registrationData.getBirthdayTime(), registrationData.getLocation()));
    }

    /**
     * Changes fields of the own profile (see EditProfileAction for the keys).
     */
    public void requestEditProfile(Map<String, String> fields) {
        execute(new EditProfileAction(fields));
    }

    /**
     * Reads the current user's own profile. The ProfileAction is tagged with afterLogin and has an
     * empty user id.
     */
    public void requestCurrentUserInfo(boolean afterLogin) {
        ProfileAction action = new ProfileAction(null);
        // onServerActionDone checks this Boolean tag: true posts the login event once, false only
        // refreshes the current user.
        action.setTag(afterLogin);
        execute(action);
    }

    public void requestLogout() {
        execute(new LogoutAction());
    }

    public void requestRestorePassword(String email) {
        execute(new PasswordReminderAction(email));
    }

    /**
     * A null user has no id to ask for, so nothing is requested.
     */
    public void requestUserInfo(User user) {
        if (user != null) {
            requestUserInfo(user.getId());
        }
    }

    public void requestUserInfo(List<User> users) {
        // Each user becomes a separate request, run one after another on the calling thread; null
        // users are skipped by the method above.
        for (User user : users) {
            requestUserInfo(user);
        }
    }

    public void requestUserInfo(String userId) {
        // No tag is set, so onServerActionDone does not take the result as the current user's
        // profile.
        execute(new ProfileAction(userId));
    }

    /**
     * The profile answer carries the member's behaviour banners.
     */
    public void requestUserInfoWithBehaviourBanner(User user) {
        requestUserInfo(user);
    }

    public void requestTrackProfileViewAction(User user) {
        // The user must not be null, as its id is read directly.
        execute(new TrackProfileViewAction(user.getId()));
    }

    /**
     * The server reads the photo through the application's content resolver.
     */
    public void requestPhotoUpload(String uri) {
        // Repeats the constructor's setContext right before the upload that needs it.
        StandInServer.getInstance().setContext(application);
        execute(new UploadPhotoAction(uri));
    }

    public void requestPhotoMainUpdate(Photo photo) {
        execute(new ChangePrimaryPhotoAction(photo.getPhotoId()));
    }

    public void requestPhotoRemove(Photo photo) {
        RemovePhotoAction action = new RemovePhotoAction(photo.getPhotoId());
        // The photo rides along as the tag, so listeners can tell which one was removed.
        action.setTag(photo);
        execute(action);
    }

    /**
     * Asks for the next page of the search (offset and page size come from the SearchManager).
     * The SearchAction, tagged with the search data, goes to its listeners; then the callback gets
     * the found users, or the failure.
     */
    public void requestUserSearch(SearchData searchData, final OperationCallback<List<User>> callback) {
        SearchManager searchManager = application.getSearchManager();
        final SearchAction action = new SearchAction(
                searchData.getGender() == null ? null : searchData.getGender().name(),
                searchData.getStartAge(), searchData.getEndAge(), searchData.getLocation(),
                false, searchData.isOnline(),
                searchManager.getSearchOffset(), searchManager.getSearchPageSize());
        action.setTag(searchData);
        // Run here instead of through execute, so onServerActionDone is skipped; that method has
        // no case for SearchAction anyway.
        action.execute();
        logResult(SearchAction.class, action.isSuccess(), action.getException());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners hear of the SearchAction before the callback runs, both within the
                // same main-thread task.
                dispatch(serverActionListeners, SERVER_ACTION_HANDLER, action);
                OperationCallback.ResultEntry<List<User>> result = new OperationCallback.ResultEntry<List<User>>();
                // The tag is the SearchData, handed back so the caller can match the answer to its
                // query.
                result.tag = action.getTag();
                if (action.isSuccess()) {
                    SearchUsersData data = action.getResponse().getData();
                    result.item = application.getUserManager().convertPhoenixUsers(data.getUsers());
                } else if (action.getException() != null) {
                    result.exception = action.getException();
                } else {
                    result.exception = new Exception(action.getResponse() != null && action.getResponse().getMeta() != null
                            ? action.getResponse().getMeta().getFirstMessage() : null);
                }
                // The callback is called exactly once per request, and never with both item and
                // exception set.
                callback.callback(result);
            }
        });
    }

    public void requestLookupAddress(String location) {
        execute(new GeoSuggestAction(location));
    }

    public void requestLikeOrNotGallery(int offset) {
        execute(new LikeOrNotGalleryAction(offset));
    }

    public void requestAddUserLike(String userId) {
        execute(new AddUserLikeAction(userId));
    }

    public void requestSkipUserLike(String userId) {
        execute(new SkipUserLikeAction(userId));
    }

    public void requestMatchesList() {
        execute(new MatchesAction());
    }

    public void requestReportUserReasons(String userId) {
        execute(new GetReportUserReasonsAction(userId));
    }

    public void reportUser(String userId, String reasonId, String otherReasonText) {
        execute(new ReportUserAction(userId, reasonId, otherReasonText, ReportUserAction.Mode.REPORT));
    }

    public void changeReportUserReason(String userId, String reasonId, String otherReasonText) {
        execute(new ReportUserAction(userId, reasonId, otherReasonText, ReportUserAction.Mode.CHANGE));
    }

    public void cancelReportUser(String userId) {
        execute(new ReportUserAction(userId, null, null, ReportUserAction.Mode.CANCEL));
    }

    public void requestPaymentZones() {
        execute(new PaymentZoneAction());
    }

    /**
     * Saves the member's phone number for SMS features, asked for at the given place.
     */
    public void requestPhoneUpdate(String msisdn, SmsAction.Place place) {
        execute(new SmsAction(msisdn, place));
    }

    public void startSmsChat(String userId) {
        execute(new StartSmsChatAction(userId));
    }

    public void startOneClick() {
        execute(new StartOneClickAction());
    }

    public void sendWink(User user) {
        SendWinkAction action = new SendWinkAction(user.getId());
        // The user rides along as the tag, so wink listeners know whom it was sent to.
        action.setTag(user);
        execute(action);
    }

    public void requestMailMessagesWithPhoenix(String userId, int offset) {
        execute(new MessagesAction(userId, offset));
    }

    public void requestMailMessageSetAsReadWithPhoenix(String userId) {
        execute(new SetMessagesReadAction(userId));
    }

    /**
     * The chat's activities on the server are its mail activities, which are marked read with the
     * mails from that member.
     */
    public void requestTrackChatActivityAsRead(String userId) {
        execute(new SetMessagesReadAction(userId));
    }

    public void requestChatRoomsList() {
        execute(new RoomsListAction());
    }

    public void requestJoinChatRoom(String roomId) {
        execute(new JoinRoomAction(roomId));
    }

    public void requestLeaveChatRoom(String roomId) {
        execute(new LeaveRoomAction(roomId));
    }

    public void requestQuitChatRooms() {
        execute(new QuitRoomsAction());
    }

    public void requestChatRoomHistory(String roomId) {
        execute(new RoomHistoryAction(roomId));
    }

    public void requestChatRoomMembers(String roomId) {
        execute(new RoomMembersAction(roomId));
    }

    /**
     * The ids are copied, as callers may pass a view of a longer list.
     */
    public void requestChatVCards(List<String> ids) {
        execute(new RoomVCardRequestAction(new ArrayList<String>(ids)));
    }

    public void requestSendChatMessage(String roomId, String text) {
        execute(new SendMessageAction(roomId, text));
    }
}
