/*
 * Robolectric tests of member search and Near me: listing results, narrowing them by gender, age
 * and location in the right-hand menu, paging, the payment banner offered at the end of the
 * results, and opening a profile from a row. Results are read from the first AbsListView under the
 * content fragment and filtered to User items, so header and banner rows are skipped. watchScreens
 * records fragment changes from FragmentMediator so that the first screen opened by a click can be
 * checked. The banner is a DialogFragment found by its tag, and its absence reads as null.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.adapter.BanneredSimpleHeadersListAdapter;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.NearMeFragment;
import com.galbeto.sdk.ui.fragment.child.GeoSearchMapFragment;
import com.galbeto.sdk.ui.widget.AgeRangeSeekBar;
import com.galbeto.sdk.ui.widget.GenderSelector;
import com.pelvelin.ui.fragment.SearchFragmentMain;
import com.pelvelin.ui.fragment.child.SearchResultListFragmentAPI8;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;


public class SearchTest extends AppTestCase {

    private static final String BANNER = "PaymentBannerDialog";

    private AbsListView results() {
        AbsListView found = find(content().getView(), AbsListView.class);
        // Fails with a message naming the shown fragment when no list or grid is present.
        assertNotNull("no result list in " + content(), found);
        return found;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, returning the first match, with the root itself checked first.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Screen names of the members the result list or grid shows, in order. */
    private List<String> shown() {
        Adapter adapter = results().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only User items count, so header and banner rows are skipped while adapter order is
            // kept.
            if (adapter.getItem(i) instanceof User) {
                names.add(((User) adapter.getItem(i)).getVCard().getScreenName());
            }
        }
        return names;
    }

    private int position(String screenName) {
        Adapter adapter = results().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The returned index is the adapter position including header and banner rows, which
            // is what getView and performItemClick need.
            if (adapter.getItem(i) instanceof User
                    && screenName.equals(((User) adapter.getItem(i)).getVCard().getScreenName())) {
                return i;
            }
        }
        throw new AssertionError(screenName + " not shown");
    }

    private void search(Gender gender, int fromAge, int toAge, String location) {
        ((BaseContentFragment) content()).openRightMenu();
        settle();
        ((GenderSelector) view(R.id.search_gender)).setGender(gender);
        // Opens the right menu, sets gender, age bounds and the free-text location, then searches
        // and settles so the new results are shown.
        AgeRangeSeekBar<Integer> ages = view(R.id.search_menu_age);
        ages.setSelectedMaxValue(toAge);
        ages.setSelectedMinValue(fromAge);
        type(R.id.search_location_other_input, location);
        click(R.id.search_user_button);
        settle();
    }

    private void scrollToEnd() {
        AbsListView list = results();
        // setSelection moves to the last adapter row; the loop below then scrolls by whole list
        // heights, at most once per row, until the last row is visible.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // A banner row cannot be selected: as the last row, it is scrolled to as a finger does.
        for (int i = 0; i < list.getAdapter().getCount() && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        settle();
    }

    /** The content fragments shown from now on. */
    private List<Fragment> watchScreens() {
        // Filled by the listener as screens change and returned at once, so it is empty until a
        // click opens something.
        final List<Fragment> screens = new ArrayList<Fragment>();
        app().getFragmentMediator().addFragmentChangeListener(new FragmentMediator.FragmentChangeListener() {
            @Override
            public void onFragmentChanged(com.galbeto.sdk.ui.fragment.BaseFragment fragment) {
                screens.add(fragment);
            }
        });
        return screens;
    }

    private static void assertProfileOf(String screenName, List<Fragment> screens) {
        assertFalse("no screen opened", screens.isEmpty());
        // Only the first screen after the click is checked; its User argument, stored under the
        // User class name, must carry this screen name.
        Fragment profile = screens.get(0);
        assertTrue(String.valueOf(profile), profile instanceof BaseUserProfileFragment);
        User user = profile.getArguments().getParcelable(User.class.getName());
        assertEquals(screenName, user.getVCard().getScreenName());
    }

    private DialogFragment banner() {
        // Null when no payment banner is shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BANNER);
    }

    @Test
    public void searchListsMembersFollowsCriteriaAndOpensProfile() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        newMember("lena_k", "lena@test.org", "female", "male", 29, "Berlin");
        newMember("greta_w", "greta@test.org", "female", "male", 52, "Berlin");
        newMember("otto_b", "otto@test.org", "male", "female", 31, "Berlin");
        logIn("kevin@test.org");
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
        List<String> names = shown();
        assertTrue(names.toString(), names.containsAll(List.of("lena_k", "greta_w", "otto_b", "anna_l")));
        assertFalse(names.contains("kevin_t"));
        // A remarketing banner row follows the upload-photo header and the first three members.
        BannerImageView bannerRow = find(results().getAdapter().getView(4, null, results()), BannerImageView.class);
        assertTrue("no banner row", bannerRow != null && bannerRow.getVisibility() == View.VISIBLE);

        // Female, 25 to 40, in Berlin keeps lena_k (29) and drops greta_w (52), otto_b (male) and
        // anna_l.
        search(Gender.FEMALE, 25, 40, "Berlin");
        names = shown();
        assertTrue(names.toString(), names.contains("lena_k"));
        assertFalse(names.toString(), names.contains("greta_w") || names.contains("otto_b") || names.contains("anna_l"));

        // Unpaid, the end of the short list offers the payment banner; nothing matching offers none.
        scrollToEnd();
        // The banner is dismissed so that the next search starts without it.
        banner().dismiss();
        // A location with no members gives an empty list and no banner.
        search(Gender.FEMALE, 25, 40, "Nowhere");
        assertEquals(List.of(), shown());
        assertNull(banner());

        search(Gender.FEMALE, 25, 40, "Berlin");
        // Watching starts after the search, so earlier screens are not recorded.
        List<Fragment> screens = watchScreens();
        View row = results().getAdapter().getView(position("lena_k"), null, results());
        click(row.findViewById(R.id.user_photo_random));
        assertProfileOf("lena_k", screens);
    }

    @Test
    public void endOfResultsOffersPaymentUntilPaidThenLoadsNextPage() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        for (int i = 0; i < 50; i++) {
            // Ages are 20 + i % 30: member0 is 20, member29 is 49 and member30 is 20 again.
            newMember("member" + i, "member" + i + "@test.org", "female", "male", 20 + i % 30, "Oslo");
        }
        logIn("kevin@test.org");
        // The first page holds 48 members, and reaching its end offers the banner without loading
        // more.
        assertEquals(48, shown().size());
        scrollToEnd();
        assertNotNull("no payment banner", banner());
        assertEquals(48, shown().size());
        banner().dismiss();
        idle();
        // Once dismissed, reaching the end again offers no second banner.
        scrollToEnd();
        assertNull("banner offered twice", banner());

        // After the payment success event, reaching the end loads further pages: 62 names, and the
        // HashSet of the same size proves that no member appears twice across pages.
        app().getEventBus().post(new BusEventPaymentSuccess());
        scrollToEnd();
        List<String> names = shown();
        assertEquals(62, names.size());
        assertEquals(62, new java.util.HashSet<String>(names).size());
    }

    @Test
    public void newSearchShowsItsResultsWhileAPageIsStillLoading() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        newMember("lena_k", "lena@test.org", "female", "male", 29, "Berlin");
        logIn("kevin@test.org");
        // Posted first so that the list end requests a page instead of offering the banner.
        app().getEventBus().post(new BusEventPaymentSuccess());
        ((BaseContentFragment) content()).openRightMenu();
        settle();
        type(R.id.search_location_other_input, "Berlin");
        // The list's end asks for the next page, and the member searches before that page arrives.
        ((SearchFragmentMain) content()).onListEnded();
        click(R.id.search_user_button);
        settle();
        List<String> names = shown();
        // Only the new search's results show: the page that was already requested did not bring
        // anna_l back.
        assertTrue(names.toString(), names.contains("lena_k"));
        assertFalse(names.toString(), names.contains("anna_l"));
    }

    @Test
    public void paymentBannerOutlivesRecreationOfTheScreen() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        scrollToEnd();
        assertNotNull("no payment banner", banner());
        // The device turns: the activity and its fragments are made anew from their saved state.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(activity.getString(R.string.search_payment_banner_text), ((android.widget.TextView) banner()
                .getView().findViewById(R.id.payment_banner_text)).getText().toString());
    }

    @Test
    public void nearMeShowsMembersWithCriteriaAndPaymentBanner() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        newMember("lena_k", "lena@test.org", "female", "male", 29, "Berlin");
        for (int i = 0; i < 15; i++) {
            newMember("berlin" + i, "berlin" + i + "@test.org", "female", "male", 30, "Berlin");
        }
        logIn("kevin@test.org");
        openMenu(LeftMenuItemType.NEAR_ME);
        assertTrue(String.valueOf(content()), content() instanceof NearMeFragment);
        assertTrue(results() instanceof GridView);
        assertTrue(shown().toString(), shown().containsAll(List.of("lena_k", "anna_l")));

        ((BaseContentFragment) content()).openRightMenu();
        settle();
        AutoCompleteTextView location = view(R.id.search_location_other_input);
        // Typing "Berl" and idling fills the suggestions, and the first one, "Berlin, Germany", is
        // used as the search location.
        location.setText("Berl");
        idle();
        assertEquals("Berlin, Germany", location.getAdapter().getItem(0));
        // Ages 18 to 79 cover every member, so only gender and location narrow the results.
        search(Gender.FEMALE, 18, 79, location.getAdapter().getItem(0).toString());
        List<String> names = shown();
        assertTrue(names.toString(), names.contains("lena_k"));
        assertFalse(names.toString(), names.contains("anna_l"));
        View map = content().getChildFragmentManager().findFragmentByTag(GeoSearchMapFragment.TAG).getView();
        // The map fragment's second child is GONE once loading has finished.
        assertEquals("still loading", View.GONE, ((ViewGroup) map).getChildAt(1).getVisibility());
        // No banner appears before the end of the results is reached.
        assertNull("banner before the end", banner());

        scrollToEnd();
        assertNotNull("no payment banner", banner());

        List<Fragment> screens = watchScreens();
        GridView grid = (GridView) results();
        int at = position("lena_k");
        // Grid cells have no inner click target here, so the whole cell is clicked through
        // performItemClick.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        idle();
        assertProfileOf("lena_k", screens);
    }

    @Test
    public void olderDevicesGetTheSimpleHeadersList() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        newMember("lena_k", "lena@test.org", "female", "male", 29, "Berlin");
        logIn("kevin@test.org");
        // Below API 12 (which Robolectric cannot run) createListFragment gives this list; it is put
        // in the search screen as initListFragment puts it.
        content().getChildFragmentManager().beginTransaction()
                .replace(com.galbeto.sdk.R.id.fragment_root, new SearchResultListFragmentAPI8(), "search_list_fragment")
                .commitNow();
        // settle runs the new list fragment's loading before the fragments are checked.
        settle();
        Fragment list = content().getChildFragmentManager().getFragments().get(0);
        assertTrue(String.valueOf(list), list instanceof SearchResultListFragmentAPI8);
        // This list must use the app's own BanneredSimpleHeadersListAdapter.
        assertTrue(String.valueOf(results().getAdapter()),
                results().getAdapter() instanceof com.pelvelin.ui.adapter.BanneredSimpleHeadersListAdapter);
        assertTrue(shown().toString(), shown().contains("lena_k"));
        List<Fragment> screens = watchScreens();
        View row = results().getAdapter().getView(position("lena_k"), null, results());
        // The row's user_basics view opens the profile in this list.
        click(row.findViewById(R.id.user_basics));
        assertProfileOf("lena_k", screens);
    }
}
