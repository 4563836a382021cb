package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LocationEntry;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;

/**
 * Searches dating profiles, parses data for search settings. Stores search results (user-objects).
 */
public class SearchManager
{
    /**
     * Every page received since the last reset is appended here. Its size is the offset that
     * getSearchOffset reports.
     */
    private List<User> searchItems = new ArrayList<User>();
    private SearchData lastSearchData = new SearchData();
    protected DatingApplication application;
    private EventBus eventBus;
    /**
     * This is non-null only while a search is pending. Responses arriving while it is null are
     * dropped, and canLoadNextPage stays false until it clears.
     */
    private SearchData requestedSearchData;
    //Flag for checking if another page of search results available
    private boolean loadNextPageAvailable = true;
    private List<User> lastFoundItems = new ArrayList<User>();
    private List<String> availableCountries = new ArrayList<String>();

    /**
     * Holds the action from the search banner of the latest response. It is cleared on logout, on
     * payment success and by each new search.
     */
    private String searchPaymentAction;
    private boolean newRequestSent;
    private boolean firstSearchPerformed;

    private OperationCallback<List<User>> usersReceivedCallback = new OperationCallback<List<User>>()
    {
        @Override
        public void callback(OperationCallback.ResultEntry<List<User>> result){
            processUsersReceived(result.item, result.exception, result.tag);
        }
    };

    private List<LocationEntry> availableCountryEntriesList = new ArrayList<LocationEntry>();

    public SearchManager(Context context)
    {
        application = (DatingApplication) context.getApplicationContext();
        // Search and profile responses come back through the two onServerAction overloads below.
        application.getNetworkManager().registerServerAction(this, SearchAction.class, ProfileAction.class);
        eventBus = application.getEventBus();
        eventBus.register(this, BusEventPaymentSuccess.class, BusEventLogin.class, BusEventLogout.class);
    }

    public void onEvent(BusEventLogin event)
    {
        firstSearchPerformed = application.getPreferenceManager().isFirstSearchPerformed();
    }

    public void onEvent(BusEventLogout event)
    {
        resetSearchCache();
    }

    public void onEvent(BusEventPaymentSuccess event)
    {
        setLoadNextPageAvailable(true);
        searchPaymentAction = null;
    }

    /**
     * Only the cache, paging and banner state are reset. The pending request, the last search data
     * and the last page are left untouched.
     */
    private void resetSearchCache()
    {
        searchItems.clear();
        newRequestSent = false;
        loadNextPageAvailable = true;
        searchPaymentAction = null;
    }

    /**
     * In case there are no more pages to load a search update event is posted. Otherwise
     * the next page of search results is requested.
     */
    public void loadNextPage()
    {
            // With no more pages, the update event is still posted so listeners stop waiting for
            // results.
            if (!loadNextPageAvailable)
                application.getEventBus().post(new BusEventUsersSearchType());
            else
                requestSearch(lastSearchData);
    }

    /**
     * Clear the search cache and reset flags. Send search request.
     * @param searchData search info that should be added to the search request
     */
    public void requestNewSearch(SearchData searchData)
    {
        // The reset runs first because it clears newRequestSent, which must read true once the new
        // request is out.
        resetSearchCache();
        newRequestSent = true;
        requestSearch(searchData);

        // The flag is persisted only once, and onEvent(BusEventLogin) reads it back.
        if (!firstSearchPerformed)
        {
            firstSearchPerformed = true;
            application.getPreferenceManager().setFirstSearchPerformed(true);
        }
    }

    public boolean isNewRequestSent() {
        return newRequestSent;
    }

    public List<User> getLastFoundUsers()
    {
        return lastFoundItems;
    }

    /**
     * Create search request with specified search data
     */
    private void requestSearch(SearchData searchData)
    {
        requestedSearchData = searchData;

        application.getNetworkManager().requestUserSearch(searchData, usersReceivedCallback);
        lastSearchData = searchData.getClone();

        requestedSearchData = searchData;

        application.getTrackingManager().processSearch();
    }

    /**
     * Process query response
     * @param exception If present, information about error occurred
     * @param tag request info
     */
    private void processUsersReceived(List<User> item, Throwable exception, Object tag)
    {
        // A null marker means the request was cancelled or already answered, and a tag other than
        // the pending search data means an answer to a superseded request. The response then
        // changes nothing, not even the paging flag or the marker.
        if (requestedSearchData != null && requestedSearchData.equals(tag))
        {
            // Paging stops on an error or on an empty page. The short-circuit keeps item.size()
            // from being read when an error came back.
            loadNextPageAvailable = exception == null && (item.size() > 0);
            SearchData searchData = (SearchData) tag;
            // Only an answer without an error is stored.
            if (exception == null & requestedSearchData.equals(searchData))
            {
                processFoundUsers(item);
            }
            //Clear request info
            requestedSearchData = null;
        }
    }

    public void onServerAction(ProfileAction profileAction)
    {
        if (profileAction.isSuccess())
        {
            // Country dictionaries are taken only from the current user's own profile.
            if (application.getUserManager().isCurrentUserId(profileAction.getResponse().getData().getId()))
            {
                if (profileAction.getResponse().getData().getDictionaries() != null)
                    parseLocations(profileAction);
            }
        }
    }

    /**
     * Parses all locations(countries). Saves names and codes.
     */
    private void parseLocations(ProfileAction profileAction)
    {
        availableCountries.clear();
        availableCountryEntriesList.clear();
        ProfilePropertyDictionaries dictionaries = profileAction.getResponse().getData().getDictionaries();
        ProfilePropertyDictionaries.PropertyArray locations = dictionaries.getAvailableCountries();

        for (Property property : locations)
        {
            LocationEntry locationEntry = new LocationEntry();
            locationEntry.setLocation(property.getTitle());
            locationEntry.setKey(property.getId());
            availableCountries.add(property.getTitle());
            availableCountryEntriesList.add(locationEntry);
        }
    }

    /**
     * Process search response
     */
    public void onServerAction(SearchAction searchAction)
    {
        if (searchAction.isSuccess())
        {
            List<tn.phoenix.api.data.User> users = searchAction.getResponse().getData().getUsers();
            UserManager userManager = application.getUserManager();

            BehaviourBannerData behaviorBanner = searchAction.getResponse().getData().getBehaviourBanner();
            // A behaviour banner without a search banner keeps the previous action.
            if (behaviorBanner != null)
            {
                CommunicationBannerData searchBanner = behaviorBanner.getSearchBanner();
                if (searchBanner != null)
                    searchPaymentAction = searchBanner.getAction();
            }
            else
                searchPaymentAction = null;

            processUsersReceived(userManager.convertPhoenixUsers(users),
                    searchAction.getException(), searchAction.getTag());
        }
        else
        {
            // processUsersReceived is not called here, so requestedSearchData stays set.
            // canLoadNextPage then returns false until cancelSearchRequests or a new search.
            eventBus.post(new BusEventSomethingWentWrong());
            eventBus.post(BusEventChangeProgressVisibility.getEventHideProgress());
        }
    }

    public String getSearchPaymentAction()
    {
        return searchPaymentAction;
    }

    /**
     * Store found items in the search cache. Initiate screen update.
     * @param items profiles found
     */
    protected void processFoundUsers(List<User> items)
    {
        searchItems.addAll(items);
        // lastFoundItems holds only the latest page, while searchItems keeps them all.
        lastFoundItems = items;
        application.getEventBus().post(new BusEventUsersSearchType());
    }

    public boolean canLoadNextPage()
    {
        // User can load the next page if he is not in the middle
        // of loading the previous page
        return requestedSearchData == null && loadNextPageAvailable;
    }

    public void setLoadNextPageAvailable(boolean loadNextPageAvailable)
    {
        this.loadNextPageAvailable = loadNextPageAvailable;
    }

    public List<User> getFoundUsers()
    {
        return searchItems;
    }

    public void cancelSearchRequests()
    {
        requestedSearchData = null;
    }

    /**
     * Count min age value for age range for user to search suitable for him
     * based on his gender and age
     * @return min age for looking pair
     */
    public int getMinAgeInRange()
    {
        int minAge = 18;
        User currentUser = application.getUserManager().getCurrentUser();
        if (currentUser != null && currentUser.getVCard() != null)
        {
            Gender targetGender = getTargetGender();
            int userAge = currentUser.getVCard().getAge();
            // A 30-year-old looking for women gets 30 - 20 = 10, which is raised to the floor of
            // 18. Looking for men at 40 gives 35. Ages above 79 fall back to 18, and with no
            // current user or vCard the result is 18.
            int ageRange = targetGender.equals(Gender.MALE) ? -5 : -20;
            minAge = Math.max(userAge > 79 ? 18 : userAge + ageRange, 18);
        }

        return minAge;
    }

    /**
     * Count max age value for age range for user to search suitable for him
     * based on his gender and age
     * @return max age for looking pair
     */
    public int getMaxAgeInRange()
    {
        // Unlike getMinAgeInRange, this expects a current user with a vCard.
        User currentUser = application.getUserManager().getCurrentUser();
        Gender targetGender = getTargetGender();
        int userAge = currentUser.getVCard().getAge();
        int ageRange = targetGender.equals(Gender.MALE) ? 15 : 5;
        // At age 30 this gives 45 when looking for men and 35 otherwise. At age 85 it gives 18 +
        // 15 = 33 or 23. The result never exceeds 79.
        int maxAge = userAge > 79 ? 18 + ageRange : userAge + ageRange;

        return Math.min(maxAge, 79);
    }


    /**
     * Evaluate gender of the suitable pair to the current user
     * @return user's desired gender
     */
    protected Gender getTargetGender()
    {
        User currentUser = application.getUserManager().getCurrentUser();
        Gender targetGender = currentUser.getVCard().getTargetGender();
        // Without a stated target, the opposite of the user's own gender is assumed. Every gender
        // other than MALE maps to MALE.
        if (targetGender == null)
        {
            Gender gender = currentUser.getVCard().getGender();
            targetGender = gender.equals(Gender.MALE) ? Gender.FEMALE : Gender.MALE;
        }
        return targetGender;
    }

    /**
     * The argument is compared with entry keys, not names. Returns null when nothing matches.
     */
    public LocationEntry getLocationEntryByCountry(String country)
    {
        for (LocationEntry locationEntry : availableCountryEntriesList)
        {
            if (locationEntry.key.equals(country))
                return locationEntry;
        }

        return null;
    }

    /**
     * The first entry whose display name matches wins. Returns null when none does.
     */
    public String getKeyForLocation(String location)
    {
        for (LocationEntry locationEntry : availableCountryEntriesList)
        {
            if (locationEntry.location.equals(location))
                return locationEntry.key;
        }

        return null;
    }

    public int getSearchPageSize()
    {
        return 48;
    }

    public int getSearchOffset()
    {
        // After two full pages of 48 the offset is 96.
        return searchItems.size();
    }
}
