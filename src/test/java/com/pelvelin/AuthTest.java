/*
 * Drives the sign-in flows through the app's UI under Robolectric and checks where each path ends.
 * One test logs in with the shared helper and checks the signed-in state. The other walks the auth
 * screens by hand: back navigation, recreation, empty and wrong input, the saved login, and an
 * auto-login started with no network. After controller.recreate the test must read activity again
 * from the controller.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.child.StartFragment;
import com.galbeto.sdk.ui.widget.LoginInputSwitcher;
import com.pelvelin.ui.fragment.SearchFragmentMain;
import com.pelvelin.ui.fragment.child.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class AuthTest extends AppTestCase {

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        assertTrue(app().getNetworkManager().isLoggedIn());
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
        assertEquals("kevin_t", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        // A signed-in member gets an unlocked left drawer, so openMenu can reach Favorites next.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        openMenu(LeftMenuItemType.FAVORITES);
        assertTrue(String.valueOf(content()), content() instanceof FavoritesFragment);
    }

    @Test
    public void wrongLoginStaysOnLoginScreenAndSavedLoginLogsInOnNextStart() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        // Not the first run, which opens registration by itself.
        ((PelvelinApplication) RuntimeEnvironment.getApplication()).getPreferenceManager().setFirstRun(false);
        start();
        // Back on the sign-in screens goes to the screen before; on the start screen it hides the app.
        click(R.id.start_login_with_email);
        // The first back leaves e-mail login for the start screen; the second, on the start
        // screen, must not finish the activity.
        pressBack();
        assertTrue(String.valueOf(authScreen()), authScreen() instanceof StartFragment);
        pressBack();
        assertFalse(activity.isFinishing());
        click(R.id.start_login_with_email);
        click(R.id.login_forgot_password);
        // Forgot-password's own back button returns to the login screen, not the start screen.
        click(R.id.btn_back);
        assertTrue(String.valueOf(authScreen()), authScreen() instanceof LoginFragment);
        // Turning the device keeps the login screen.
        controller.recreate();
        // recreate replaces the activity object, so the field is read again before any view
        // lookup.
        activity = controller.get();
        idle();
        assertTrue(String.valueOf(authScreen()), authScreen() instanceof LoginFragment);
        click(R.id.login_button_login);
        // With both fields empty, the login is refused in a dialog.
        assertEquals("Please enter your email and password.", dialogMessage());
        ((LoginInputSwitcher) view(R.id.mail_phone_input)).setMail("kevin@test.org");
        type(R.id.login_edit_password, "wrong99");
        click(R.id.login_button_login);
        assertEquals("Wrong e-mail, screen name or password.", dialogMessage());
        assertFalse(app().getNetworkManager().isLoggedIn());
        // A wrong password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(authScreen() instanceof LoginFragment);
        type(R.id.login_edit_password, PASSWORD);
        click(R.id.login_button_login);
        followStartedActivity();
        // The successful login saves the e-mail, which the later start logs in with.
        assertEquals("kevin@test.org", app().getPreferenceManager().getLoginData().getLogin());
        // The next start, in a new process, goes through the auth screen's auto-login to search.
        Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The private static field is opened with setAccessible and cleared; a null target writes
        // the static field, so the next start cannot reuse what it held.
        instance.set(null, null);
        // Started with no network, it connects when the member retries with the network back.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the start without one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(activity.getString(R.string.connection_problem_text), dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the positive button retries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("auth_fragment") != null);
        // settle lets the auth fragment's auto-login finish and start the next activity.
        settle();
        followStartedActivity();
        assertTrue(app().getNetworkManager().isLoggedIn());
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
    }

    private Fragment authScreen() {
        // Needs the auth_fragment to be attached; the screen returned is the one in its own child
        // container.
        return activity.getSupportFragmentManager().findFragmentByTag("auth_fragment").getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    private void pressBack() {
        activity.onBackPressed();
        // idle runs the pending fragment transactions, so checks see the screen after back.
        idle();
    }

    private static String dialogMessage() {
        // Returns the latest alert dialog's message as a string for equality checks.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
