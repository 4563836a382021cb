/*
 * Wraps one private SharedPreferences file, named by PREFERENCES_NAME, behind typed getters and
 * setters, with one key constant per setting. Every write goes through edit() and apply(), so it
 * reaches memory at once and disk asynchronously, and a read right after a set sees the new value.
 * Composite values, the login and the search settings, are split across several keys and put back
 * together on read. Whether a saved composite is used depends on whether particular keys are
 * present. The single instance is shared through getInstance and built from the application
 * context.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.SearchData;

/**
 * Keeps the application's settings in SharedPreferences: first run, install referrer, the saved
 * login and search preferences, registration and confirm flags, the left menu banner counter and
 * the current mail session.
 */
public class PreferenceManager {

    /**
     * Renaming this file or any key below leaves the values already stored on devices unreachable.
     */
    private static final String PREFERENCES_NAME = "dating_preferences";

    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_REFERRER = "key_referrer";
    private static final String KEY_APPTURBO_USER = "appturbo_user";
    private static final String KEY_LEFT_MENU_BANNER_COUNTER = "left_menu_banner_show_counter";
    private static final String KEY_LOGIN_EMAIL_OR_PHONE = "login_email_or_phone";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_MAIL_SESSION_ID = "mail_session_id";
    private static final String KEY_SEARCH_GENDER = "search_gender";
    private static final String KEY_SEARCH_START_AGE = "search_start_age";
    private static final String KEY_SEARCH_END_AGE = "search_end_age";
    private static final String KEY_SEARCH_LOCATION = "search_location";
    private static final String KEY_SEARCH_ONLINE = "search_online";
    private static final String KEY_SEARCH_ONLY_NEW = "search_only_new";
    private static final String KEY_SEARCH_ALL = "search_all";
    private static final String KEY_FIRST_SEARCH_PERFORMED = "first_search_performed";
    private static final String KEY_NEW_REGISTRATION = "new_registration";
    private static final String KEY_USER_INFO_NEED_TO_CONFIRM = "user_info_need_to_confirm";

    private static PreferenceManager instance;

    private SharedPreferences preferences;

    private PreferenceManager(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public boolean getFirstRun() {
        // Defaults to true, so a fresh install with no stored value counts as the first run.
        return preferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /**
     * The install referrer, or null when none was received.
     */
    public String getKeyReferrer() {
        return preferences.getString(KEY_REFERRER, null);
    }

    /**
     * Only ever stores true; this class has no getter for the flag.
     */
    public void setIsAppturboUser() {
        preferences.edit().putBoolean(KEY_APPTURBO_USER, true).apply();
    }

    public int getLeftMenuBannerShowCounter() {
        return preferences.getInt(KEY_LEFT_MENU_BANNER_COUNTER, 0);
    }

    /**
     * Read-then-write is not atomic: two concurrent callers could both read 3 and both store 4.
     */
    public void incLeftMenuBannerShowCounter() {
        preferences.edit().putInt(KEY_LEFT_MENU_BANNER_COUNTER, getLeftMenuBannerShowCounter() + 1).apply();
    }

    /**
     * The login saved after the last successful sign-in, or null when there is none.
     */
    public LoginData getLoginData() {
        // Both login and password must be present. The email-or-phone key falls back to the login
        // when absent: stored login "user1" with no email key gives emailOrPhone "user1".
        String login = preferences.getString(KEY_LOGIN, null);
        String password = preferences.getString(KEY_PASSWORD, null);
        if (login == null || password == null) {
            return null;
        }
        return new LoginData(preferences.getString(KEY_LOGIN_EMAIL_OR_PHONE, login), login, password);
    }

    public void setLoginData(LoginData loginData) {
        SharedPreferences.Editor editor = preferences.edit();
        if (loginData == null) {
            // A null argument removes all three keys in one apply.
            editor.remove(KEY_LOGIN_EMAIL_OR_PHONE).remove(KEY_LOGIN).remove(KEY_PASSWORD);
        } else {
            // putString with a null value removes that key, so a login or password of null makes
            // getLoginData return null afterwards.
            editor.putString(KEY_LOGIN_EMAIL_OR_PHONE, loginData.getEmailOrPhone())
                    .putString(KEY_LOGIN, loginData.getLogin())
                    .putString(KEY_PASSWORD, loginData.getPassword());
        }
        editor.apply();
    }

    public int getMailSessionId() {
        // Stays 0 until a session has been started.
        return preferences.getInt(KEY_MAIL_SESSION_ID, 0);
    }

    /**
     * Starts a new mail session: mails stored from now on belong to it.
     */
    void incMailSessionId() {
        // Package-private, so only code in the manager package can start a session; it is the same
        // non-atomic read-then-write as the banner counter.
        preferences.edit().putInt(KEY_MAIL_SESSION_ID, getMailSessionId() + 1).apply();
    }

    /**
     * Never null: without saved preferences a new SearchData with its defaults is returned.
     */
    public SearchData getSearchPreferences() {
        SearchData searchData = new SearchData();
        String gender = preferences.getString(KEY_SEARCH_GENDER, null);
        if (gender != null) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // Gender constant.
            searchData.setGender(Gender.valueOf(gender));
        }
        // The start-age key serves as the marker that search settings were saved, because
        // setSearchPreferences always writes it with the rest. The 0 and false defaults below
        // apply only when single keys are missing.
        if (preferences.contains(KEY_SEARCH_START_AGE)) {
            searchData.setStartAge(preferences.getInt(KEY_SEARCH_START_AGE, 0));
            searchData.setEndAge(preferences.getInt(KEY_SEARCH_END_AGE, 0));
            searchData.setLocation(preferences.getString(KEY_SEARCH_LOCATION, null));
            searchData.setOnline(preferences.getBoolean(KEY_SEARCH_ONLINE, false));
            searchData.setOnlyNew(preferences.getBoolean(KEY_SEARCH_ONLY_NEW, false));
            searchData.setSearchAll(preferences.getBoolean(KEY_SEARCH_ALL, false));
        }
        return searchData;
    }

    public void setSearchPreferences(SearchData searchData) {
        SharedPreferences.Editor editor = preferences.edit();
        if (searchData.getGender() != null) {
            // Gender is stored by enum name and removed rather than stored when unset.
            editor.putString(KEY_SEARCH_GENDER, searchData.getGender().name());
        } else {
            editor.remove(KEY_SEARCH_GENDER);
        }
        // Ages, location and flags are always written, so after one save the start-age marker
        // exists and a read restores every field; a null location removes its key and reads back
        // as null.
        editor.putInt(KEY_SEARCH_START_AGE, searchData.getStartAge())
                .putInt(KEY_SEARCH_END_AGE, searchData.getEndAge())
                .putString(KEY_SEARCH_LOCATION, searchData.getLocation())
                .putBoolean(KEY_SEARCH_ONLINE, searchData.isOnline())
                .putBoolean(KEY_SEARCH_ONLY_NEW, searchData.isOnlyNew())
                .putBoolean(KEY_SEARCH_ALL, searchData.isSearchAll())
                .apply();
    }

    public boolean isFirstSearchPerformed() {
        // This and the other flags below default to false when never stored.
        return preferences.getBoolean(KEY_FIRST_SEARCH_PERFORMED, false);
    }

    public void setFirstSearchPerformed(boolean performed) {
        preferences.edit().putBoolean(KEY_FIRST_SEARCH_PERFORMED, performed).apply();
    }

    public boolean isNewRegistration() {
        return preferences.getBoolean(KEY_NEW_REGISTRATION, false);
    }

    public void setIsNewRegistration(boolean isNew) {
        preferences.edit().putBoolean(KEY_NEW_REGISTRATION, isNew).apply();
    }

    public boolean isUserInfoNeedToConfirm() {
        return preferences.getBoolean(KEY_USER_INFO_NEED_TO_CONFIRM, false);
    }

    public void setUserInfoNeedToConfirm(boolean need) {
        preferences.edit().putBoolean(KEY_USER_INFO_NEED_TO_CONFIRM, need).apply();
    }
}
