/*
 * Sends app analytics to Google Tag Manager. The constructor loads a tag container, and the two
 * tracking methods push events onto the TagManager data layer. Every event name and data-layer key
 * is read from string resources through getGTMTag. Every value is the toString text of one of the
 * four nested enums. The only state is the TagManager and Context set at construction, which both
 * tracking methods and getGTMTag rely on.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.Utils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles all tracking events which needs to be passed to the GTM service
 */
public class TrackingGTMManager
{
    private TagManager tagManager;
    private Context context;
    /**
     * Time limit for the container load callback in initTagManager, in seconds. It is passed
     * together with TimeUnit.SECONDS, so changing only the number keeps the unit.
     */
    private final int PENDING_RESULT_TIMEOUT_SECONDS = 2;

    /**
     * Both fields are assigned before initTagManager runs, because it calls tagManager directly
     * and resolves resources through context via getGTMTag. Calling it earlier would hit null
     * fields.
     */
    public TrackingGTMManager(Context context)
    {
        // TagManager.getInstance returns the shared Tag Manager instance for the app, so every
        // TrackingGTMManager pushes to the same data layer.
        tagManager = TagManager.getInstance(context);
        this.context = context;
        initTagManager();
    }

    private void initTagManager()
    {
        // The container id is kept in a string resource, so the id used depends on the app's
        // resources, not on this code.
        int res = R.string.gtm_containerId;
        Utils.checkResources(context, res);

        // loadContainerPreferNonDefault prefers a saved or network-fetched container. It falls
        // back to the bundled R.raw.defaultcontainer_binary when neither is available.
        final PendingResult<ContainerHolder> pendingResult =
            tagManager.loadContainerPreferNonDefault(getGTMTag(res), R.raw.defaultcontainer_binary);

        // With a timeout given, PendingResult delivers a result to onResult either when loading
        // completes or once PENDING_RESULT_TIMEOUT_SECONDS have passed, whichever comes first.
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>()
        {
            @Override
            public void onResult(ContainerHolder containerHolder)
            {
                // The container returned here is not stored in any field. The holder is only read
                // inside this callback.
                containerHolder.getContainer();
            }
        }, PENDING_RESULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Pushes one event whose name comes from gtm_screen_view_tag. The data map has a single key
     * from gtm_screenViewName_tag. For example, Pages.LOGIN sends the value "login_page". A null
     * page throws NullPointerException at toString.
     */
    public void trackPageView(Pages page)
    {
        tagManager.getDataLayer().pushEvent(getGTMTag(R.string.gtm_screen_view_tag),
                DataLayer.mapOf(getGTMTag(R.string.gtm_screenViewName_tag), page.toString()));
    }

    /**
     * DataLayer.mapOf takes alternating key and value arguments, which here make three pairs. For
     * example, trackEvent(Category.SEARCH, Action.CLICK, Label.NEXT_PAGE) maps the category,
     * action and label keys to "search", "click" and "next_page". A null argument throws
     * NullPointerException at toString before anything is pushed.
     */
    public void trackEvent(Category category, Action action, Label label)
    {
        Map<String, Object> parametersMap = DataLayer.mapOf(getGTMTag(R.string.gtm_eventCategory_tag), category.toString(),
                getGTMTag(R.string.gtm_eventAction_tag), action.toString(),
                getGTMTag(R.string.gtm_eventLabel_tag), label.toString());

        tagManager.getDataLayer().pushEvent(getGTMTag(R.string.gtm_event_tag), parametersMap);
    }

    /**
     * Resolves the resource on every call instead of caching it. A missing id throws
     * Resources.NotFoundException from the Android resource lookup.
     */
    private String getGTMTag(int tagId)
    {
        return context.getResources().getString(tagId);
    }

    /**
     * Screen names for trackPageView. The text sent often differs from the constant name, for
     * example LOGIN sends "login_page", CHAT_ROOM_LIST sends "chatroom_list" and RATE_AND_DATE
     * sends "rate_and_date_page". Grep the string value, not the constant, when matching reports.
     */
    public enum Pages
    {
        HOMEPAGE("homepage"), LOGIN("login_page"), REGISTRATION("registration_page"),
        RESTORE_PASSWORD("restore_password"), TERMS_AND_CONDITIONS("terms_and_conditions"), CHAT_ROOM_LIST("chatroom_list"),
        CHAT_ROOM("chatroom"), PRIVATE_CHAT_LIST("private_chat_list"), PRIVATE_CHAT("private_chat"), MAIL_LIST("mail_list"),
        MAIL_VIEW("mail_view"), MAIL_EMPTY("mail_empty"), MAIL_COMPOSE("mail_compose"), LIKE_OR_NOT("like_or_not"), NOTIFICATION("notification"),
        PAYMENT_PAGE_WEB("payment_page_web"), PAYMENT_PAGE_IN_APP("payment_page_in_app"), RATE_AND_DATE("rate_and_date_page"),
        FRIENDS("friends"), PROFILE_USER("profile_user"), PROFILE_SELF("profile_self"), PROFILE_SELF_PHOTOS("profile_self_photos"),
        PHOTO_GALLERY("photo_gallery"), FEEDBACK_PAGE("feedback_page"), SEARCH("search"), SEARCH_CRITERIAS("search_criterias"),
        SEARCH_RESULT_SHORT("search_result_short"), SEARCH_RESULT_LIST("search_result_list"), SEARCH_RESULT_GRID("search_result_grid"),
        SEARCH_RESULT_NEWS_FEED("search_result_news_feed"), GEO_SEARCH_MAP("geo_search_map"), GEO_SEARCH_LIST("geo_search_list"),
        ACTIVITIES_ALL("activities_all"), ACTIVITIES_CHATS("activities_chats"), ACTIVITIES_LIKES("activities_likes"),
        ACTIVITIES_WINKS("activities_winks"), ACTIVITIES_VISITORS("activities_visitors"), SETTINGS_LIST("settings_list"),
        SETTINGS_CHANGE_SCREEN_NAME("settings_change_screen_name"), SETTINGS_CHANGE_PASSWORD("settings_change_password"),
        SETTINGS_CHANGE_POSTCODE("settings_change_postcode"), SETTINGS_TERMS_AND_CONDITIONS("settings_terms_and_conditions"),
        SETTINGS_RATE_THE_APPLICATION("settings_rate_the_application"), SETTINGS_CONTACT_US("settings_contact_us"), SETTINGS_MY_BLACKLIST("settings_my_blacklist"),
        SETTINGS_ACTIVITY_NOTIFICATIONS("settings_activity_notifications"), SETTINGS_EMAIL_NOTIFICATIONS("settings_email_notifications"),
        SETTINGS_AUTOREPLY("settings_autoreply"), SETTINGS_BILLING_HISTORY("settings_billing_history"),
        ADD_PHONE_DIALOG("add_phone_dialog"), SMS_CHAT_DIALOG("sms_chat_dialog"), ONE_CLICK_DIALOG("one_click_dialog"),
        WHO_LIKED_ME("who_liked_me"), LIKE_MATCHES("like_matches");

        /**
         * Fixed value sent to the data layer. It is set once by the constructor and never changes.
         */
        private final String text;

        private Pages(final String text)
        {
            this.text = text;
        }

        /**
         * trackPageView relies on this override. Without it, toString would return the Java
         * constant name, such as "LOGIN", and the reported screen names would change.
         */
        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Event categories for trackEvent. Some texts differ from their names: FEED sends "news_feed",
     * UNDEFINED sends "unknown_category", SETTINGS_SCREENNAME sends "settings_change_screenname"
     * and SETTINGS_PASSWORD sends "settings_change_password".
     */
    public enum Category
    {
        LEFT_MENU("left_menu"), BOTTOM_MENU_HOME("bottom_menu_home"), BOTTOM_MENU_RATE("bottom_menu_rate"),
        BOTTOM_MENU_PHOTO_UPLOAD("bottom_menu_photo_upload"), BOTTOM_MENU_PHOTO_GALLERY("bottom_menu_photo_gallery"), BOTTOM_MENU_USER_PROFILE("bottom_menu_user_profile"),
        BOTTOM_MENU_LIKE("bottom_menu_like"), BOTTOM_MENU_SKIP_PROFILE("bottom_menu_skip_profile"), HEADER("header"), HEADER_FILTER("header_filter"),
        LIKE_OR_NOT("like_or_not"), MAP("map"), FEED("news_feed"), SEARCH("search"), SEARCH_GRID("search_grid"),
        SEARCH_LIST("search_list"), LOGIN("login"), USER_PROFILE("user_profile"), SELF_PROFILE("self_profile"),
        NOTIFICATION("notification"), HOMEPAGE_BANNER("homepage_banner"), HOMEPAGE("homepage"), PROFILE("profile"),
        FRIEND_LIST("friend_list"), GEOSEARCH("geosearch"), SETTINGS("settings"), SETTINGS_SCREENNAME("settings_change_screenname"),
        SETTINGS_PASSWORD("settings_change_password"), PAYMENT("payment"), REGISTRATION("registration"),
        REGISTRATION_ALLOWED("registration_allowed"), REGISTRATION_DENIED("registration_denied"), MAIL("mail"), CHAT("chat"),
        FEEDBACK("feedback"), UNDEFINED("unknown_category"), SMS_CHAT("sms_chat"), ADD_PHONE("add_phone"),
        ONE_CLICK("one_click"), ACTION_BAR("action_bar"), REMINDERS("reminders");

        private final String text;

        private Category(final String text)
        {
            this.text = text;
        }

        /**
         * trackEvent reads the category through toString, so this override decides the reported
         * value.
         */
        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Event actions for trackEvent. GPLUS sends "GPlus", the only mixed-case text in this enum.
     * Every other action sends its name in lower case.
     */
    public enum Action
    {
        CLICK("click"), SELECT("select"), CHECK("check"), SWIPE("swipe"), LOAD("load"), OPEN("open"),
        DONE("done"), ADD("add"), CANCEL("cancel"), CLOSE("close"), GPLUS("GPlus"), SHOW("show");

        private final String text;

        private Action(final String text)
        {
            this.text = text;
        }

        /**
         * Overridden like the other enums, so trackEvent sends the text value, not the constant
         * name.
         */
        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Several labels rename their text. LOGIN_GPLUS_BUTTON sends "login_google_button" and
     * PAYMENT_FROM_SEARCH sends "search_fullmember".
     */
    public enum Label
    {
        /**
         * More renamed texts: PREV_BUTTON sends "previous_button", USER_INFO sends
         * "like_or_not_user_info", HOMEPAGEBANNER sends "homepage_banner_button",
         * USER_ACTION_REPORT sends "report_user", PAYMENT_CHAT_PAYMENT_LAYER sends
         * "from_chat_fullmember" and PAYMENT_FROM_MESSAGE_SENDING sends "from_chat_start_message".
         */
        LOGO("logo"), BACK("back"), OK("ok"), CANCEL("cancel"), PHOTO("photo"), LIST("list"), GRID("grid"),
        MAP("map"), MARKER("marker"), SENDER("sender"), INBOX("inbox"), SENT("sent"), TRASH("trash"), MAIL_REFRESH("mail_refresh"),
        MAIL_COMPOSE("mail_compose"), PREV_BUTTON("previous_button"), NEXT_BUTTON("next_button"), LIKE_BUTTON("like_button"),
        UNLIKE_BUTTON("unlike_button"), DISLIKE_BUTTON("dislike_button"), LIKE_OR_NOT_PAGE("like_or_not_page"),
        SKIP_BUTTON("skip_button"), LIKE_OR_NOT_PROFILE_BUTTON("like_or_not_profile_button"), USER_INFO("like_or_not_user_info"),
        SHOW_MORE("show_more"), SELF_LOCATION("self_location"), FLIRTBOMB("flirtbomb"), NEXT_PAGE("next_page"),
        ADD_TO_FRIENDS("add_to_friends"), REMOVE_FROM_FRIENDS("remove_from_friends"), CAMERA_BUTTON("camera_button"),
        GALLERY_BUTTON("gallery_button"), FACEBOOK_BUTTON("facebook_button"), PHOTO_AS_MAIN_BUTTON("photo_as_main_button"),
        REMOVE_PHOTO_BUTTON("remove_photo_button"), SEND_MESSAGE_BUTTON("send_message_button"), WINK_BUTTON("wink_button"),
        ABOUT_BUTTON("about_button"), DESCRIPTION_BUTTON("description_button"), BIRTH_DATE_BUTTON("birth_date_button"),
        HEIGHT_BUTTON("height_button"), BODY_BUTTON("body_button"), MATERIAL_STATUS_BUTTON("material_status_button"),
        SMOKE_BUTTON("smoke_button"), DRINK_BUTTON("drink_button"), CHILDREN_BUTTON("children_button"), LOOKING_FOR_BUTTON("looking_for_button"),
        NOTIFICATION_BAR("notification_bar"), NOTIFICATION_ITEM("notification_item"),CHAT("chat"), MAILS("mails"), LIKE_OR_NOT_BUTTON("like_or_not_button"),
        ACTIVITY("activity"), GEOSEARCH("geosearch"), HOMEPAGEBANNER("homepage_banner_button"), FRIENDS("friends"),
        SEARCH("search"), PROFILE("profile"), SETTINGS("settings"), BASICS_TAB("basics_tab"),
        PHOTOS_TAB("photos_tab"), ABOUT_ME_TAB("about_me_tab"), LIFESTYLE_TAB("lifestyle_tab"), PERSONALITY_TAB("personality_tab"),
        USER_ACTION_CHAT("chat_user_action"), USER_ACTION_MAIL("mail_user_action"), USER_ACTION_WINK("wink_user_action"),
        USER_ACTION_BLACKLIST("blacklist_user_action"), USER_ACTION_ICE("ice_user_action"), USER_ACTION_FAVORITE("favorite_user_action"),
        USER_ACTION_REPORT("report_user"), SUCCESS("success"), LEFT_MENU("left_menu"), SELF_PROFILE("self_profile"),
        COMMUNICATIONS("communications"), RATE_AND_DATE("rate_and_date"), FEEDBACK("feedback"), LIKE_OR_NOT("like_or_not"), FAQ("faq"),
        HOME("home"), NEAR_ME("near_me"), NEWSFEED("newsfeed"), PINBOARD("pinboard"), SEARCH_SETTINGS("search_settings"), WHO_LIKED_ME("who_liked_me"),
        CHANGE_SCREEN_NAME("change_screen_name"), CHANGE_PASSWORD("change_password"), CHANGE_POSTCODE("change_postcode"),
        TERMS_AND_CONDITIONS("terms_and_conditions"), BILLING_HISTORY("billing_history"), AUTODETECT("autodetect"),
        ACTIVITY_NOTIFICATIONS("activity_notifications"), EMAIL_NOTIFICATIONS("email_notifications"), MY_BLACKLIST("my_blacklist"),
        RATE_THE_APPLICATION("rate_the_application"), CONTACT_US_ITEM("contact_us_item"), LOG_OUT("log_out"), LOGIN_BUTTON("login_button"),
        LOGIN_FACEBOOK_BUTTON("login_facebook_button"), LOGIN_GPLUS_BUTTON("login_google_button"), SIGN_UP_BUTTON("sign_up_button"), REMEMBER_ME("remember_me"),
        GPLUS_NO_BIRTHDAY("gplus_no_birthday"), GPLUS_NO_GENDER("gplus_no_gender"), GPLUS_NO_GENDER_AND_BIRTHDAY("gplus_no_gender_and_birthday"),
        USER("user"), PRIVATE_CHAT("private_chat"), MESSAGE("message"), CHAT_ROOM("chat_room"), MATCHES("matches"), PAYMENT_FROM_SEARCH("search_fullmember"),
        PAYMENT_LEFT_MENU_FEATURES("left_menu_feature"), PAYMENT_LEFT_MENU_FULL_MEMBERSHIP("left_menu_fullmember"),
        PAYMENT_FROM_WHO_LIKED_ME("who_liked_me_fullmember"), PAYMENT_CHAT_PAYMENT_LAYER("from_chat_fullmember"),
        PAYMENT_FROM_MESSAGE_SENDING("from_chat_start_message"), REGISTRATION_ATTEMPT("registration_attempt"), SAVE_BUTTON("save_button"),
        CHAT_NOW_BUTTON("chat_now_button"), CLOSE_WINDOW_BUTTON("close_window_button"), SMS_CHAT_BUTTON("sms_chat_button"),
        ONE_CLICK_DIALOG("one_click_dialog"), ADD_PHONE_DIALOG("add_phone_dialog"), FROM_NEAR_ME("from_near_me"), MENU_OPEN("menu_open"),
        LOGIN_REMINDER("login_reminder"), REGISTRATION_REMINDER("registration_reminder");


        /**
         * Text reported as the event label. It is fixed per constant.
         */
        private final String text;

        private Label(final String text)
        {
            this.text = text;
        }

        /**
         * trackEvent calls toString on the label, so renaming a constant keeps the reported value,
         * but editing this text changes it.
         */
        @Override
        public String toString()
        {
            return text;
        }
    }
}
