package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tn.phoenix.api.actions.AddFavouriteAction;
import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RemoveFavouriteAction;
import tn.phoenix.api.data.LikeOrNotUser;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;

/**
 * Holds the current user and a cache of the users met so far, by id. ProfileAction results refresh
 * the cache and are announced to the info-receive listeners. Also keeps the friends (favourites)
 * and the blocked list.
 */
public class UserManager {

    /**
     * Told when the profile of a user arrives.
     */
    public interface UserInfoReceiveListener {
        void vCardReceived(User user);
    }

    private static UserManager instance;

    protected DatingApplication application;

    private User currentUser;

    private final Map<String, User> users = new HashMap<String, User>();

    private final Set<String> friendIds = new HashSet<String>();

    private final List<User> blockedList = new ArrayList<User>();

    private final AdvancedObservable<List<User>> blockedUsersObservable = new AdvancedObservable<List<User>>();

    private final List<UserInfoReceiveListener> userInfoListeners = new CopyOnWriteArrayList<UserInfoReceiveListener>();

    private int currentLikeOrNotOffset;

    private UserManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this, ProfileAction.class, AddFavouriteAction.class,
                RemoveFavouriteAction.class, ChangePrimaryPhotoAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    public void onEvent(BusEventLogout event) {
        currentUser = null;
        users.clear();
        friendIds.clear();
        blockedList.clear();
        currentLikeOrNotOffset = 0;
    }

    /**
     * The own profile (empty user id) becomes the current user; any other profile goes to the
     * cache. Listeners hear of it afterwards.
     */
    public void onServerAction(ProfileAction action) {
        if (!action.isSuccess()) {
            return;
        }
        Profile profile = action.getResponse().getData();
        User user;
        if (TextUtils.isEmpty(action.getUserId()) || isCurrentUserId(profile.getId())) {
            setCurrentUser(profile);
            user = currentUser;
        } else {
            user = updateUser(profile);
            user.setIsReported(profile.isReported());
        }
        for (UserInfoReceiveListener listener : userInfoListeners) {
            listener.vCardReceived(user);
        }
    }

    /**
     * The new main photo is marked in the current user's photos (the card shares them), so the
     * screens that show the main photo follow before the profile is read again.
     */
    private void onServerAction(ChangePrimaryPhotoAction action) {
        if (action.isSuccess() && currentUser != null) {
            for (Photo photo : currentUser.getPhotoEntries()) {
                photo.setPrimary(photo.getPhotoId().equals(action.getPhotoId()));
            }
        }
    }

    /**
     * A failed change of the favourites is taken back.
     */
    private void onServerAction(AddFavouriteAction action) {
        if (!action.isSuccess()) {
            friendIds.remove(action.getUserId());
        }
    }

    private void onServerAction(RemoveFavouriteAction action) {
        if (!action.isSuccess()) {
            friendIds.add(action.getUserId());
        }
    }

    /**
     * Finds or creates the cached user of this id and fills it from the server data, so every
     * holder of the cached object sees the new data.
     */
    private User updateUser(tn.phoenix.api.data.User data) {
        User user = findUserById(data.getId());
        if (user == null) {
            user = new User(data.getId());
            // Communication is allowed until the member blocks him.
            user.setCommunicationAllowed(true);
            users.put(data.getId(), user);
        }
        user.setVCard(new VCard(data));
        user.setPhotoEntries(new ArrayList<Photo>(data.getPhotos()));
        if (data.isFavourite()) {
            friendIds.add(data.getId());
        }
        return user;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * null signs the current user out of this manager.
     */
    public void setCurrentUser(User user) {
        currentUser = user;
        if (user != null) {
            users.put(user.getId(), user);
        }
    }

    /**
     * Takes the own profile from the server. The current user object is kept and refreshed when
     * it is the same member.
     */
    public void setCurrentUser(Profile profile) {
        if (currentUser == null || !currentUser.getId().equals(profile.getId())) {
            currentUser = new User(profile.getId());
        }
        users.put(profile.getId(), currentUser);
        currentUser.setVCard(new VCard(profile));
        currentUser.setPhotoEntries(new ArrayList<Photo>(profile.getPhotos()));
        currentUser.setIsReported(profile.isReported());
        // The values each profile property may take come with the own profile's dictionaries.
        if (profile.getDictionaries() != null) {
            for (Map.Entry<String, ProfilePropertyDictionaries.PropertyArray> entry : profile.getDictionaries().getProfileProperties().entrySet()) {
                List<String> values = new ArrayList<String>();
                for (Property value : entry.getValue()) {
                    values.add(value.getTitle());
                }
                ProfileProperty.setValues(ProfileProperty.PropertyType.valueOf(entry.getKey()), values);
            }
        }
    }

    /**
     * null while nobody is signed in.
     */
    public String getCurrentUserId() {
        return currentUser == null ? null : currentUser.getId();
    }

    public boolean isCurrentUserId(String userId) {
        return userId != null && userId.equals(getCurrentUserId());
    }

    public boolean isCurrentUser(User user) {
        return user != null && isCurrentUserId(user.getId());
    }

    /**
     * null when no user of this id is cached.
     */
    public User findUserById(String userId) {
        if (userId == null) {
            return null;
        }
        if (isCurrentUserId(userId)) {
            return currentUser;
        }
        return users.get(userId);
    }

    public List<User> convertPhoenixUsers(List<tn.phoenix.api.data.User> phoenixUsers) {
        List<User> result = new ArrayList<User>();
        for (tn.phoenix.api.data.User data : phoenixUsers) {
            result.add(isCurrentUserId(data.getId()) ? currentUser : updateUser(data));
        }
        return result;
    }

    public User convertLikeOrNotUser(LikeOrNotUser likeOrNotUser) {
        return updateUser(likeOrNotUser);
    }

    public List<User> getBlockedList() {
        return blockedList;
    }

    public void addBlockedUser(User user) {
        if (!blockedList.contains(user)) {
            blockedList.add(user);
            List<User> added = new ArrayList<User>();
            added.add(user);
            blockedUsersObservable.notifyObservers(blockedList, added, new ArrayList<User>());
        }
    }

    public void removeBlockedUser(User user) {
        if (blockedList.remove(user)) {
            List<User> removed = new ArrayList<User>();
            removed.add(user);
            blockedUsersObservable.notifyObservers(blockedList, new ArrayList<User>(), removed);
        }
    }

    public void addBlockedUsersObserver(AdvancedObserver<List<User>> observer) {
        blockedUsersObservable.addObserver(observer);
    }

    public void deleteBlockedUsersObserver(AdvancedObserver<List<User>> observer) {
        blockedUsersObservable.deleteObserver(observer);
    }

    public List<User> getFriends() {
        List<User> friends = new ArrayList<User>();
        for (String id : friendIds) {
            User user = findUserById(id);
            if (user != null) {
                friends.add(user);
            }
        }
        return friends;
    }

    public boolean isFriend(User user) {
        return user != null && friendIds.contains(user.getId());
    }

    /**
     * Marked at once; the server is told through AddFavouriteAction.
     */
    public void addFriend(User user) {
        friendIds.add(user.getId());
        application.getNetworkManager().executePhoenixAction(new AddFavouriteAction(user.getId()));
    }

    public void removeFriend(User user) {
        friendIds.remove(user.getId());
        application.getNetworkManager().executePhoenixAction(new RemoveFavouriteAction(user.getId()));
    }

    public void addUserInfoListener(UserInfoReceiveListener listener) {
        if (!userInfoListeners.contains(listener)) {
            userInfoListeners.add(listener);
        }
    }

    public void removeUserInfoListener(UserInfoReceiveListener listener) {
        userInfoListeners.remove(listener);
    }

    /**
     * Drops the current user's main photo from the image memory cache, so it is loaded again.
     */
    public void clearUserMainPhotoCache() {
        if (currentUser != null && currentUser.getVCard() != null && ImageLoader.getInstance().isInited()) {
            Photo photo = currentUser.getVCard().getPhoto();
            if (photo != null) {
                MemoryCacheUtils.removeFromCache(photo.getPreviewUrl(), ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(photo.getFullSizeUrl(), ImageLoader.getInstance().getMemoryCache());
            }
        }
    }

    public int getCurrentLikeOrNotOffset() {
        return currentLikeOrNotOffset;
    }

    public void setCurrentLikeOrNotOffset(int offset) {
        currentLikeOrNotOffset = offset;
    }
}
