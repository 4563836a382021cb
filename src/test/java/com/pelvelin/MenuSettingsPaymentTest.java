/*
 * Robolectric tests that drive the app's left drawer menu, its settings screens, the contact-us
 * form and the membership banner, using the AppTestCase helpers to create members, log in, click
 * and read views. Before the app is started, asMember signs in with server actions directly,
 * outside the UI, to set up state such as a received mail. The private helpers read the drawer
 * adapter's item types, collect the shown content fragment's visible views in layout order so
 * inputs can be picked by index, and press settings rows. Every UI step is followed by settle so
 * that queued work has run before the next assertion reads the screen.
 */
package com.pelvelin;

import static com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbeto.sdk.events.BusEventSetActionBarCounter;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.ui.dialog.ReviewDialog;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.fragment.SearchFragmentMain;
import com.galbeto.sdk.manager.PaymentManager.PaidFeature;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SendMailAction;

public class MenuSettingsPaymentTest extends AppTestCase {

    /** Signs in on the stand-in server as another device would, runs the actions and signs out. */
    static String asMember(String email, tn.phoenix.api.actions.ServerAction... actions) throws Exception {
        // Login comes first because the actions that follow run under this member's server
        // session.
        new LoginAction(email, PASSWORD).execute();
        // A ProfileAction with a null argument is run straight after login, and its response
        // supplies the returned id, so a call with no actions only looks up the member's id.
        ProfileAction own = new ProfileAction(null);
        own.execute();
        for (tn.phoenix.api.actions.ServerAction action : actions) {
            action.execute();
            // A failing action stops the test here, with the server response as the failure
            // message.
            assertTrue(String.valueOf(action.getResponse()), action.isSuccess());
        }
        new LogoutAction().execute();
        // The id read before the actions is returned; for example, lena's id becomes the recipient
        // of max's SendMailAction in the drawer test.
        return own.getResponse().getData().getId();
    }

    private ListView menu() {
        // Looked up again on every call rather than kept, so it always reads the current
        // activity's drawer.
        return findList(view(R.id.left_menu_drawer));
    }

    private List<LeftMenuItemType> types() {
        List<LeftMenuItemType> types = new ArrayList<LeftMenuItemType>();
        // The item type of each adapter row is read in order so the whole menu can be compared
        // with one expected list; every item is cast to SlideMenuItem.
        for (int i = 0; i < menu().getAdapter().getCount(); i++) {
            types.add(((SlideMenuItem) menu().getAdapter().getItem(i)).getType());
        }
        return types;
    }

    @Test
    public void drawerListsOpensAndMarksScreensWithCounters() throws Exception {
        newMember("lena_m", "lena@test.org", "female", "male", 28, "London");
        newMember("max_p", "max@test.org", "male", "female", 31, "London");
        // Max sends Lena one mail before the app starts, which is why her mail row later shows the
        // counter 1.
        String lena = asMember("lena@test.org");
        asMember("max@test.org", new SendMailAction(lena, "hi", "Hello Lena"));

        start();
        // Before login the drawer is locked closed, and logging in unlocks it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        logIn("lena@test.org");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        activity.openLeftMenu();
        settle();
        // Eleven rows in this order: COMMUNICATIONS is index 3, SETTINGS 9 and FEEDBACK 10, which
        // the position checks below rely on.
        assertEquals(Arrays.asList(SEARCH, NEAR_ME, PINBOARD, COMMUNICATIONS, ACTIVITIES, MATCHES, LIKE_OR_NOT, FAVORITES,
                PROFILE, SETTINGS, FEEDBACK), types());
        assertEquals("lena_m", ((TextView) view(R.id.side_menu_header_name)).getText().toString());
        assertEquals("London, United Kingdom", ((TextView) view(R.id.side_menu_header_location)).getText().toString());
        // The checked row is 0, the SEARCH row.
        assertEquals(0, menu().getCheckedItemPosition());
        // getView builds row 3, COMMUNICATIONS, with no recycled view; its counter reads 1 for
        // Max's single mail.
        View mailRow = menu().getAdapter().getView(3, null, menu());
        assertEquals("1", ((TextView) mailRow.findViewById(R.id.menu_item_counter)).getText().toString());
        // The counter event must be posted as sticky, so a subscriber that registers later still
        // receives it.
        assertTrue(app().getEventBus().getStickyEvent(BusEventSetActionBarCounter.class) != null);

        openMenu(SETTINGS);
        assertTrue(String.valueOf(content()), content() instanceof SettingsListFragment);
        // Opening SETTINGS moves the check to 9, its index in the expected list, and FEEDBACK
        // later moves it to 10.
        assertEquals(9, menu().getCheckedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.remarketing_banner).getVisibility());
        openMenu(FEEDBACK);
        assertTrue(String.valueOf(content()), content() instanceof ContactUsFragment);
        assertEquals(10, menu().getCheckedItemPosition());
    }

    /** The views of one kind under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        // A view is kept only if it is of the type and itself VISIBLE; the children of a hidden
        // group are still walked, so a visible child under a gone parent is collected.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        // The children of adapter views such as ListView are not walked, so list rows never count.
        if (root instanceof android.view.ViewGroup && !(root instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all(((android.view.ViewGroup) root).getChildAt(i), type, found);
            }
        }
        // The list passed in is filled depth-first in child order and returned, which lets the
        // recursion share one list.
        return found;
    }

    private <T extends View> T nth(Class<T> type, int index) {
        // The index counts only visible views of that type under the content fragment's view; for
        // example, nth(EditText.class, 1) is the second visible EditText. An index past the end
        // throws IndexOutOfBoundsException.
        return all(content().getView(), type, new ArrayList<T>()).get(index);
    }

    private void settingsRow(int position) {
        ListView list = content().getView().findViewById(android.R.id.list);
        // The row view comes fresh from getView and the position doubles as the id, so a row can
        // be clicked even when it is not laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** A tap on the shown settings screen over the list's "Terms and conditions" row leaves that screen shown. */
    private void tapOverTermsRow() {
        // The child fragment shown before the tap is kept so that identity, not just type, can be
        // compared afterwards.
        Object shown = content().getChildFragmentManager().findFragmentById(R.id.fragment_root);
        ListView list = content().getView().findViewById(android.R.id.list);
        // Adapter row 3 is found among the laid-out children by subtracting the first visible
        // position; for example, with row 1 first visible, child 2 is row 3. Row 3 must be on
        // screen.
        View row = list.getChildAt(3 - list.getFirstVisiblePosition());
        int[] at = new int[2];
        // Window coordinates are needed because the events are sent to the decor view, which spans
        // the window.
        row.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and then an up at the row's center, with one timestamp, make a single tap that
        // enters at the top of the window, so whatever view lies over the row receives it first.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        settle();
        // The same fragment instance must still be shown, meaning the tap did not reach the list
        // row underneath.
        assertTrue(shown == content().getChildFragmentManager().findFragmentById(R.id.fragment_root));
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    @Test
    public void settingsChangeNameAndPasswordKeepNotificationsAndLogOut() throws Exception {
        newMember("nina_s", "nina@test.org", "female", "male", 26, "London");
        logIn("nina@test.org");
        openMenu(SETTINGS);
        // Row 0 opens the screen-name editor: its first visible EditText is the name and its first
        // Button saves it.
        settingsRow(0);
        tapOverTermsRow();
        nth(EditText.class, 0).setText("nina_new");
        click(nth(android.widget.Button.class, 0));
        settle();
        // The new name must reach both the current user's VCard and the drawer header.
        assertEquals("nina_new", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        assertEquals("nina_new", ((TextView) view(R.id.side_menu_header_name)).getText().toString());

        // The current password is checked by the server: a wrong or empty one is refused.
        for (String current : new String[]{"wrong1", "", PASSWORD}) {
            // Each pass fills the current, new and confirm fields, saves, and then tries the new
            // password directly on the server; only the pass with PASSWORD may succeed, and the
            // failure message is the current value tried.
            settingsRow(1);
            tapOverTermsRow();
            nth(EditText.class, 0).setText(current);
            nth(EditText.class, 1).setText("better2");
            nth(EditText.class, 2).setText("better2");
            click(nth(android.widget.Button.class, 0));
            settle();
            LoginAction login = new LoginAction("nina@test.org", "better2");
            login.execute();
            assertEquals(current, current.equals(PASSWORD), login.isSuccess());
            // A refused change is followed by back so that the next pass starts again from the
            // settings list.
            if (!login.isSuccess()) {
                back();
            }
        }

        // Row 5 holds a check box that starts checked; after unchecking it and going back,
        // reopening the row must show it unchecked.
        settingsRow(5);
        tapOverTermsRow();
        assertTrue(nth(CheckBox.class, 0).isChecked());
        nth(CheckBox.class, 0).setChecked(false);
        back();
        settingsRow(5);
        assertEquals(false, nth(CheckBox.class, 0).isChecked());
        back();
        // Row 7 must show the empty billing history text for this member, who has never paid.
        settingsRow(7);
        tapOverTermsRow();
        withText(activity.getString(R.string.billing_history_empty));
        back();
        // Row 2 puts a BlackListFragment in fragment_root.
        settingsRow(2);
        assertTrue(content().getChildFragmentManager().findFragmentById(R.id.fragment_root)
                instanceof com.galbeto.sdk.ui.fragment.BlackListFragment);
        tapOverTermsRow();
        back();
        // Row 3 is the terms row that tapOverTermsRow aims at; it shows the terms text.
        settingsRow(3);
        tapOverTermsRow();
        withText(activity.getString(R.string.terms_and_conditions_text));
        back();

        settingsRow(4);
        // Row 4 opens no child screen; instead it adds a ReviewDialog to the activity under its
        // simple class name, and the negative button must leave it gone or hidden.
        DialogFragment review = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ReviewDialog.class.getSimpleName());
        click(review.getDialog().findViewById(R.id.dialog_button_negative));
        assertTrue(review.getDialog() == null || !review.getDialog().isShowing());

        // Row 8 logs out: AuthFragment replaces the content, the network manager reports being
        // logged out and the drawer locks closed again.
        settingsRow(8);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof AuthFragment);
        assertEquals(false, app().getNetworkManager().isLoggedIn());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void contactUsSendsTheMessageAndRefusesAnEmptyOne() throws Exception {
        newMember("olga_c", "olga@test.org", "female", "male", 35, "London");
        logIn("olga@test.org");
        openMenu(FEEDBACK);
        Spinner section = view(R.id.contact_us_section);
        // There are four sections; selecting the second one and settling makes the subject spinner
        // show "Billing question".
        assertEquals(4, section.getCount());
        section.setSelection(1);
        settle();
        Spinner subject = view(R.id.contact_us_subject);
        assertEquals("Billing question", subject.getSelectedItem());

        // Sending with an empty body only shows a toast and keeps the form open.
        click(R.id.send_feedback);
        assertEquals(activity.getString(R.string.settings_contact_us_empty_body), ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof ContactUsFragment);

        type(R.id.contact_us_edit_block, "Where is my receipt?");
        click(R.id.send_feedback);
        settle();
        // A successful send shows a confirming toast and replaces the form with the search screen.
        assertEquals(activity.getString(R.string.settings_contact_us_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
        // Opening and closing the menu without a tap keeps the search screen the send showed.
        Object search = content();
        activity.openLeftMenu();
        settle();
        activity.closeLeftMenu();
        settle();
        assertTrue(String.valueOf(content()), search == content());
        // The server keeps the category of the last message and offers it first next time.
        openMenu(FEEDBACK);
        assertEquals("Payments", ((Spinner) view(R.id.contact_us_section)).getSelectedItem());
    }

    @Test
    public void unpaidMemberIsSentToThePaymentPage() throws Exception {
        newMember("omar_k", "omar@test.org", "male", "female", 33, "London");
        logIn("omar@test.org");
        // Preconditions: a payment URL exists for PaidFeature.SEARCH and the member is unpaid.
        assertTrue(app().getPaymentManager().isPaymentUrlExist(PaidFeature.SEARCH));
        assertEquals(false, app().getUserManager().getCurrentUser().getVCard().isPaid());
        activity.openLeftMenu();
        settle();
        // Unlike Lena's menu in the drawer test, this member's menu has no FEEDBACK row.
        assertEquals(false, types().contains(FEEDBACK));
        // The banner string holds HTML tags, and removing every <...> gives the plain text the
        // view shows; for example, "<b>Go</b> premium" becomes "Go premium".
        View banner = withText(activity.getString(R.string.left_menu_banner_membership_1).replaceAll("<[^>]*>", ""));
        // The text view itself may carry no click listener, so parents are climbed until the
        // clickable container is reached.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        click(banner);
        settle();
        assertTrue(String.valueOf(content()), content() instanceof PaymentFragmentWeb);
        // The opened payment URL carries the banner's placement value "sidebar_communbanner".
        assertTrue(content().getArguments().getString("payment_url").contains("sidebar_communbanner"));
    }

    /** The left menu's banner is built where the member logs in, and leaves with a screen that is gone. */
    @Test
    public void menuBannerFollowsLoginAndLeavesWithItsScreen() throws Exception {
        newMember("omar_k", "omar@test.org", "male", "female", 33, "London");
        start();
        click(R.id.start_login_with_email);
        ((LoginInputSwitcher) view(R.id.mail_phone_input)).setMail("omar@test.org");
        type(R.id.login_edit_password, PASSWORD);
        click(R.id.login_button_login);
        activity.openLeftMenu();
        settle();
        withText(activity.getString(R.string.left_menu_banner_membership_1).replaceAll("<[^>]*>", ""));

        followStartedActivity();
        // After a rotation, one opening of the menu moves the banners on as far as before it.
        int step = openAndCloseMenu();
        controller.recreate();
        // recreate builds a new activity, so the field must point at it or later helpers would act
        // on the destroyed one.
        activity = controller.get();
        settle();
        assertEquals(step, openAndCloseMenu());
    }

    private int openAndCloseMenu() {
        // Returns how far one opening and closing of the menu raises the stored banner show
        // counter; for example, 4 before and 5 after gives 1.
        int before = app().getPreferenceManager().getLeftMenuBannerShowCounter();
        activity.openLeftMenu();
        settle();
        activity.closeLeftMenu();
        settle();
        return app().getPreferenceManager().getLeftMenuBannerShowCounter() - before;
    }
}
