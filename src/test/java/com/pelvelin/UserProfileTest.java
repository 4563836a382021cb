/*
 * Checks the profile screen that one member sees of another: each test registers two members, logs
 * the second in and opens the first one's profile from the search list, then winks, messages,
 * favourites, reports or blocks. Results are read from toasts, dialogs and the fragment in the
 * content area. annasActivities also reads what the viewed member's own login sees; that helper
 * logs in as the viewed member, so tests call it only as their last step.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.BlackListFragment;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.galbeto.sdk.ui.fragment.ReportUserFragment;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.galbeto.sdk.ui.widget.NavigationButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.data.ActivityData;

public class UserProfileTest extends AppTestCase {

    /** Kevin logs in and opens Anna's profile from the search list. */
    private void openAnnasProfile() throws Exception {
        newMember("anna_p", "anna@test.org", "female", "male", 27, "London");
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        ListView list = findList(content().getView());
        // Selecting the last position scrolls the list to its end before the row is clicked; an
        // empty list gives position -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // Search rows join name and age, so the member made with age 27 reads anna_p, 27.
        click(withText("anna_p, 27"));
        settle();
        // Passing the fragment as the message makes a failure name the screen that opened instead.
        assertTrue(String.valueOf(content()), content() instanceof UserProfileFragment);
    }

    /** The types of Anna's activities, as her own device reads them. */
    private static List<ActivityData.Type> annasActivities() {
        new LoginAction("anna@test.org", PASSWORD).execute();
        // false asks for the activities without marking them read.
        ActivitiesAction action = new ActivitiesAction(false);
        action.execute();
        List<ActivityData.Type> types = new ArrayList<ActivityData.Type>();
        for (ActivityData activity : action.getResponse().getData()) {
            types.add(activity.getType());
        }
        return types;
    }

    private static AlertDialog dialog() {
        idle();
        // The dialog most recently shown in this test, or null if none was, in which case the
        // caller fails.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileShowsMemberAndRecordsVisit() throws Exception {
        openAnnasProfile();
        withText("anna_p");
        assertEquals("0/0", ((android.widget.TextView) view(R.id.user_profile_photos_count)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.action_button_wink).getVisibility());
        assertTrue(annasActivities().contains(ActivityData.Type.VIEW));
    }

    @Test
    public void winkReachesTheOtherMember() throws Exception {
        openAnnasProfile();
        // performClick runs the listener straight away, so the next line sees the state before any
        // later idle call.
        view(R.id.action_button_wink).performClick();
        // Locked at once, while the wink is on its way.
        assertFalse(view(R.id.action_button_wink).isEnabled());
        idle();
        assertEquals("Wink sent", ShadowToast.getTextOfLatestToast());
        // Still disabled after the reply, so this screen cannot send a second wink.
        assertFalse(view(R.id.action_button_wink).isEnabled());
        assertTrue(annasActivities().contains(ActivityData.Type.WINK));
    }

    @Test
    public void messageButtonOpensTheChatWithTheMember() throws Exception {
        openAnnasProfile();
        click(R.id.action_button_message);
        settle();
        assertTrue(String.valueOf(content()), content() instanceof CommunicationsFragment);
        type(R.id.sender_edit_text, "Hi Anna");
        click(R.id.sender_send_message_button);
        assertTrue(annasActivities().contains(ActivityData.Type.MAIL));
    }

    @Test
    public void favouritesAddedAndRemovedFromProfile() throws Exception {
        openAnnasProfile();
        click(R.id.action_button_favorites);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.action_button_favorites).isSelected());
        openMenu(LeftMenuItemType.FAVORITES);
        assertTrue(content() instanceof FavoritesFragment);
        GridView grid = (GridView) content().getView();
        assertEquals(1, grid.getAdapter().getCount());
        // Reopens the profile from the favourites grid, so the next click on the same button
        // removes the favourite.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        click(R.id.action_button_favorites);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        openMenu(LeftMenuItemType.FAVORITES);
        assertEquals(0, ((GridView) content().getView()).getAdapter().getCount());
    }

    @Test
    public void reportWithReasonThenChangeIt() throws Exception {
        openAnnasProfile();
        shadowOf(activity).clickMenuItem(R.id.profile_menu_action_report);
        idle();
        assertTrue(String.valueOf(content()), content() instanceof ReportUserFragment);
        ListView reasons = view(R.id.reason_list);
        assertEquals(6, reasons.getAdapter().getCount());
        // Nothing is sent before a reason is chosen.
        assertFalse(view(R.id.button_continue).isEnabled());
        // "Other" needs its own text.
        reasons.performItemClick(null, 4, 4);
        click(R.id.button_continue);
        assertEquals("Please enter a reason.", shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        reasons.performItemClick(null, 1, 1);
        click(R.id.button_continue);
        settle();
        assertEquals("Your report was sent.", shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        assertTrue(content() instanceof UserProfileFragment);

        shadowOf(activity).clickMenuItem(R.id.profile_menu_action_report);
        // A second report on the same member is met by this dialog, not by the form.
        assertEquals("You have already reported this user.", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(content() instanceof ReportUserFragment);
        reasons = view(R.id.reason_list);
        // getView builds a fresh row for position 1, so its checked state comes from the adapter
        // and shows the first report's reason.
        assertTrue(((android.widget.Checkable) reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.checked_item)).isChecked());
        reasons.performItemClick(null, 3, 3);
        click(R.id.button_continue);
        settle();
        assertEquals("Your report was sent.", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void blacklistFollowsBlocking() throws Exception {
        openAnnasProfile();
        shadowOf(activity).clickMenuItem(R.id.profile_menu_action_block);
        idle();
        assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
        openMenu(LeftMenuItemType.SETTINGS);
        ListView settings = findList(content().getView());
        // Finds the Blocked users entry by comparing adapter items with the text; there is no
        // break, so every match is clicked, and with no match the grid checks below fail.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if ("Blocked users".equals(settings.getAdapter().getItem(i))) {
                settings.performItemClick(null, i, i);
            }
        }
        settle();
        // The blocked-users screen reuses the favourites grid id.
        GridView grid = view(R.id.favorites_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        assertTrue(content() instanceof UserProfileFragment);
        shadowOf(activity).clickMenuItem(R.id.profile_menu_action_block);
        idle();
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast());
        // Back returns to the blocked list, which must now be reloaded to show zero.
        activity.onBackPressed();
        settle();
        assertEquals(0, ((GridView) view(R.id.favorites_grid)).getAdapter().getCount());
    }
}
