/*
 * Robolectric tests of the account flows: registration with the screen-name dialog, refused
 * registrations, password reminders and log out. Each test drives MainActivity through the helpers
 * of AppTestCase. Members made with newMember exist only on the server, and the app reaches them
 * only through its real screens. Toasts, alert dialogs and fragments found by tag or container id
 * show what the member would see.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.RestorePasswordFragment;
import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;
import com.pelvelin.ui.fragment.SearchFragmentMain;
import com.pelvelin.ui.fragment.child.StartFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;

/** Register, restore password and log out, as a member does them from the start screen. */
public class AccountTest extends AppTestCase {

    /** Registers nina@test.org through the start screen, choosing the screen name nina_b. */
    private void registerNina() {
        // Opens a fresh activity; the test then opens email registration and fills the form with
        // an adult birth year.
        start();
        click(R.id.start_reg_with_email);
        fillRegistration("nina@test.org", 1990);
        click(withText("Sign up"));
        // No screen name yet: the funnel asks for one, then the member is logged in.
        Dialog funnel = dialog("LoginWelcomeDialog");
        ((EditText) funnel.findViewById(R.id.dialog_input_screenname)).setText("nina_b");
        ((EditText) funnel.findViewById(R.id.dialog_input_zip)).setText("E1 6AN");
        // settle lets the dialog's frames and queued work finish, after which the logged-in app
        // has started a new MainActivity that followStartedActivity takes over.
        click(funnel.findViewById(R.id.dialog_button_save));
        settle();
        followStartedActivity();
    }

    @Test
    public void registerChoosesScreenNameAndLandsOnSearch() throws Exception {
        registerNina();
        // The content fragment's text is the failure message, so a wrong screen shows which one
        // appeared.
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
        assertTrue(app().getNetworkManager().isLoggedIn());
        assertEquals("nina_b", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        assertEquals("E1 6AN", app().getUserManager().getCurrentUser().getVCard().getPostcode());
        assertEquals("nina@test.org", app().getPreferenceManager().getLoginData().getLogin());
    }

    @Test
    public void newMemberConfirmsScreenNameAndPostcodeOnce() throws Exception {
        registerNina();
        // The welcome dialog asks the new member to confirm the screen name and give a postcode,
        // again on each start until saved.
        start();
        // The dialog fragment is found by its tag, and dialog() fails with an exception when no
        // fragment has that tag.
        Dialog confirm = dialog("LoginWelcomeDialog");
        EditText name = (EditText) confirm.findViewById(R.id.dialog_input_screenname);
        assertEquals("nina_b", name.getText().toString());
        // The name is typed with a trailing space and read back at the next check without it, so
        // the saved value is trimmed.
        name.setText("nina_c ");
        ((EditText) confirm.findViewById(R.id.dialog_input_zip)).setText("N1 9GU");
        click(confirm.findViewById(R.id.dialog_button_save));
        assertEquals("nina_c", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        assertEquals("N1 9GU", app().getUserManager().getCurrentUser().getVCard().getPostcode());
        // Confirmed once: the next start does not ask again.
        start();
        // A null lookup for the tag means the third start showed no welcome dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginWelcomeDialog"));
    }

    @Test
    public void registrationRefusesEmptyFieldsMinorsAndTakenEmail() throws Exception {
        // An existing member whose email the third attempt reuses.
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        start();
        click(R.id.start_reg_with_email);
        // Nothing is filled in yet, so the empty-fields toast comes first.
        click(withText("Sign up"));
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        // The birth year is 17 years before the current year; with the fixed month and day set by
        // fillRegistration, the age is at most 17 and under the limit either way.
        fillRegistration("tom@test.org", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17);
        click(withText("Sign up"));
        assertEquals("You must be at least 18 years old.", ShadowToast.getTextOfLatestToast());
        fillRegistration("kevin@test.org", 1990);
        click(withText("Sign up"));
        // A taken email ends in an alert dialog rather than a toast, and the screen stays on
        // registration with no live server session.
        assertEquals("An error occurred. Please try again.", dialogMessage());
        assertTrue(authChild() instanceof RegistrationFragment);
        assertFalse(app().getNetworkManager().getPhoenixSession().isAlive());
        // Neither address can log in with another password afterwards: the new one was never
        // registered, and the existing one keeps its own password.
        for (String email : new String[]{"tom@test.org", "kevin@test.org"}) {
            LoginAction login = new LoginAction(email, "other12");
            login.execute();
            assertFalse(email, login.isSuccess());
        }
    }

    @Test
    public void restorePasswordAnswersKnownUnknownAndEmptyEmail() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        // Not the first run, which opens registration by itself.
        ((PelvelinApplication) RuntimeEnvironment.getApplication()).getPreferenceManager().setFirstRun(false);
        start();
        click(R.id.start_login_with_email);
        click(R.id.login_forgot_password);
        assertTrue(String.valueOf(authChild()), authChild() instanceof RestorePasswordFragment);
        // An empty field gives the invalid-address toast.
        click(R.id.btnRestore);
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        type(R.id.etEmail, "kevin@test.org");
        click(R.id.btnRestore);
        assertEquals("A password reminder was sent to kevin@test.org.", ShadowToast.getTextOfLatestToast());
        type(R.id.etEmail, "nobody@test.org");
        click(R.id.btnRestore);
        assertEquals("No member is registered with this e-mail.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutReturnsToStartScreen() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        openMenu(LeftMenuItemType.SETTINGS);
        ListView list = (ListView) content().getView().findViewById(android.R.id.list);
        int position = 0;
        // The settings list is searched for the item whose adapter value is the string Log out,
        // since its position is not fixed.
        while (!"Log out".equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // A new row view is made for the click, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        assertFalse(app().getNetworkManager().isLoggedIn());
        assertFalse(app().getNetworkManager().getPhoenixSession().isAlive());
        assertNull(app().getUserManager().getCurrentUser());
        assertTrue(String.valueOf(authChild()), authChild() instanceof StartFragment);
        // The next start does not log the member in again.
        start();
        // settle gives any automatic login time to run; none may start an activity.
        settle();
        assertTrue(String.valueOf(authChild()), authChild() instanceof StartFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Fills the registration form found anywhere under the decor view. Edit texts are matched by
     * their exact hint, the date picker gets the birth year with month index 4 and day 3, and the
     * gender choices are clicked after the scan.
     */
    private void fillRegistration(String email, int birthYear) {
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        List<View> women = new ArrayList<View>();
        for (View v : all) {
            // Non-edit views get an empty hint, and a null hint becomes the text null, so neither
            // matches.
            String hint = v instanceof EditText ? String.valueOf(((EditText) v).getHint()) : "";
            if (hint.matches("Email|Password|Location")) {
                ((EditText) v).setText(hint.equals("Email") ? email : hint.equals("Password") ? PASSWORD : "London");
            } else if (v instanceof DatePicker) {
                ((DatePicker) v).updateDate(birthYear, 4, 3);
            } else if (v instanceof TextView && "Woman".equals(((TextView) v).getText().toString())) {
                // Every text reading Woman is kept so the second one can be clicked; fewer than
                // two makes get(1) throw.
                women.add(v);
            }
        }
        // withText clicks the first visible view reading Man, matched ignoring case.
        withText("Man").performClick();
        women.get(1).performClick();
    }

    /**
     * A preorder walk that also adds hidden views, unlike withText.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The auth fragment is found by tag and its current child by container id; a missing auth
     * fragment throws a NullPointerException.
     */
    private Fragment authChild() {
        return activity.getSupportFragmentManager().findFragmentByTag("auth_fragment")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * This is the latest alert dialog Robolectric recorded, or null when none was shown, so a
     * missing dialog fails the equality check.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
