/*
 * Robolectric tests of what the app shows about other members' actions: the activities list and
 * its menu counter, deletion, in-app notifications, push intents, the pin board and a refused
 * wink. Other members act directly on the server through LoginAction, SendWinkAction and
 * TrackProfileViewAction, and each sign-in chooses who the next actions come from. The app then
 * logs in through its screens, and the test reads its adapters. fireAlarm runs ActivityService as
 * the alarm would, which is how later server changes reach an open screen.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.gcm.ShowUserProfilePushMessage;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.service.ActivityService;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.ActivitiesFragment;
import com.galbeto.sdk.ui.fragment.PinBoardFragment;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.rpc.SendWinkAction;

public class ActivitiesTest extends AppTestCase {

    /** Signs in on the server as another device would and returns the member's id. */
    private static String signIn(String email) {
        new LoginAction(email, PASSWORD).execute();
        // ProfileAction with null fetches the signed-in member's own profile, whose id is
        // returned.
        ProfileAction profile = new ProfileAction(null);
        profile.execute();
        return profile.getResponse().getData().getId();
    }

    /**
     * Registers three members and signs each one in, so ids holds their ids in this order and the
     * last server sign-in is the third member's.
     */
    private static String[] anna_bob_carl() throws Exception {
        newMember("anna_w", "anna@test.org", "female", "male", 28, "London");
        newMember("bob_k", "bob@test.org", "male", "female", 31, "London");
        newMember("carl_m", "carl@test.org", "male", "female", 35, "London");
        return new String[]{signIn("anna@test.org"), signIn("bob@test.org"), signIn("carl@test.org")};
    }

    private ListView list() {
        // Pending main-thread work runs first, so loaded items are in the adapter.
        idle();
        return findList(content().getView());
    }

    private void tap(ListView list, int position) {
        // A new row view is made for the click, and the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private int menuCounter() {
        // Reads the activities item's counter straight from the drawer's adapter; a missing item
        // throws.
        ListView menu = findList(view(R.id.left_menu_drawer));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof SlideMenuItem && ((SlideMenuItem) item).getType() == LeftMenuItemType.ACTIVITIES) {
                return ((SlideMenuItem) item).getCounter();
            }
        }
        throw new AssertionError("no activities item");
    }

    private String profileShown() {
        assertTrue(String.valueOf(content()), content() instanceof UserProfileFragment);
        // The profile screen carries the member as a User parcel in its arguments, keyed by the
        // class name.
        return ((User) content().getArguments().getParcelable(User.class.getName())).getId();
    }

    /** Runs the service the application's alarm starts, as the system would. */
    private void fireAlarm() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent yields the intent it would send, which must
        // target ActivityService.
        Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ActivityService.class.getName(), intent.getComponent().getClassName());
        // The service is created and given one start command with flags 0 and start id 1, and then
        // its queued work runs.
        Robolectric.buildService(ActivityService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void activitiesListWhatOthersDidNewestFirst() throws Exception {
        String[] ids = anna_bob_carl();
        signIn("bob@test.org");
        new SendWinkAction(ids[0]).execute();
        // A few milliseconds between the wink and the visit make the visit strictly newer, so it
        // sorts first.
        Thread.sleep(5);
        signIn("carl@test.org");
        new TrackProfileViewAction(ids[0]).execute();
        // Ends the third member's server session before the app logs in as the first member.
        new LogoutAction().execute();
        logIn("anna@test.org");
        openMenu(LeftMenuItemType.ACTIVITIES);
        assertTrue(String.valueOf(content()), content() instanceof ActivitiesFragment);
        assertEquals(2, menuCounter());

        ListView list = list();
        assertEquals(2, list.getAdapter().getCount());
        NotificationData visit = (NotificationData) list.getAdapter().getItem(0);
        NotificationData wink = (NotificationData) list.getAdapter().getItem(1);
        assertEquals(NotificationData.NotificationType.VISITOR, visit.getType());
        assertEquals(ids[2], visit.getSender().getId());
        assertEquals(NotificationData.NotificationType.WINK, wink.getType());
        assertTrue(visit.isUnread() && wink.isUnread());

        // Opening the wink shows its sender's profile, marks it read and lowers the counter from 2
        // to 1.
        tap(list, 1);
        assertEquals(ids[1], profileShown());
        assertFalse(wink.isUnread());
        assertEquals(1, menuCounter());
    }

    @Test
    public void chosenActivitiesAreDeletedAndStayDeleted() throws Exception {
        String[] ids = anna_bob_carl();
        signIn("bob@test.org");
        new SendWinkAction(ids[0]).execute();
        new TrackProfileViewAction(ids[0]).execute();
        new LogoutAction().execute();
        logIn("anna@test.org");
        openMenu(LeftMenuItemType.ACTIVITIES);
        ListView list = list();
        assertEquals(2, list.getAdapter().getCount());
        // No pause separates the two actions here, so the test keeps whichever item is second
        // rather than a fixed type.
        Object kept = list.getAdapter().getItem(1);

        // The long click on row 0 chooses it; settle lets the resulting UI finish before
        // R.id.action_remove is looked up.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        click(R.id.action_remove);
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, list.getAdapter().getItem(0));
        assertEquals(1, menuCounter());
        // withText throws when no shown view reads this label, so the call is itself a check of
        // the menu label.
        withText("Activities (1)");

        // A later read of the activities does not bring the deleted one back.
        fireAlarm();
        // After the alarm's read, both the shown list and the notification manager hold a single
        // item.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(1, app().getNotificationManager().getItems().size());
    }

    @Test
    public void newActivityShowsNotificationThatOpensItsTarget() throws Exception {
        String[] ids = anna_bob_carl();
        // Ends the third member's server session left by anna_bob_carl.
        new LogoutAction().execute();
        logIn("anna@test.org");
        signIn("bob@test.org");
        new SendWinkAction(ids[0]).execute();
        // The last server sign-in is the first member's again before the app goes to the
        // background.
        signIn("anna@test.org");
        // The member leaves the app and comes back: the alarm checks for activity again.
        controller.pause().stop();
        // Pausing, stopping, restarting and resuming the same activity plays the return, and
        // fireAlarm then runs the scheduled service.
        controller.restart().resume();
        fireAlarm();

        View notification = shownNotification(R.string.notification_list_body_wink);
        // Winking back from the notification sends the wink and locks its button.
        View wink = notification.findViewById(R.id.user_action_wink);
        click(wink);
        assertEquals(activity.getString(R.string.wink_sent_content), ShadowToast.getTextOfLatestToast());
        // The button stays disabled after a sent wink.
        assertFalse(wink.isEnabled());
        click(notification);
        assertEquals(ids[1], profileShown());
    }

    /** The notification shown at the top of the screen, for its body text. */
    private View shownNotification(int body) {
        // Climbs from the text view to its nearest ancestor with a click listener, which is the
        // whole notification.
        View notification = withText(activity.getString(body));
        while (!notification.hasOnClickListeners()) {
            notification = (View) notification.getParent();
        }
        return notification;
    }

    /** The wink button in the shown search result row of this member. */
    private View searchWink(String id) {
        // Assumes the content screen is the search list; rows are matched by User id.
        ListView list = findList(content().getView());
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && id.equals(((User) item).getId())) {
                // Selecting the position scrolls its row on screen, and settle lays it out. The
                // child index is the position minus the first visible position, e.g. position 7
                // with first visible 5 is child 2.
                list.setSelection(i);
                settle();
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.user_action_wink);
            }
        }
        throw new AssertionError("no row of " + id);
    }

    @Test
    public void refusedWinkIsReportedAsNotSent() throws Exception {
        String[] ids = anna_bob_carl();
        new LogoutAction().execute();
        logIn("anna@test.org");
        // A wink the server refuses, as anna's session ended there, is reported as not sent.
        new LogoutAction().execute();
        // The wink goes out after the second logout ended the session on the server while the app
        // still holds it, so the request is refused.
        View wink = searchWink(ids[2]);
        click(wink);
        assertEquals(activity.getString(R.string.wink_not_sent_content), ShadowToast.getTextOfLatestToast());
        // A refused wink leaves the button enabled for another try.
        assertTrue(wink.isEnabled());
    }

    @Test
    public void pushMessageOpensTheMemberOrTheActivities() throws Exception {
        String[] ids = anna_bob_carl();
        new LogoutAction().execute();
        logIn("anna@test.org");
        // A push with type view and an empty profile message; without a userID extra, the app
        // opens the activities screen.
        Intent push = new Intent(activity, MainActivity.class).putExtra("type", "view")
                .putExtra("data", new ShowUserProfilePushMessage(0, 0, null, 0));
        // A copy is sent because putExtra below changes push itself.
        controller.newIntent(new Intent(push));
        idle();
        assertTrue(String.valueOf(content()), content() instanceof ActivitiesFragment);

        // With a userID extra, the same push opens that member's profile, and the user manager
        // then knows the member's screen name.
        controller.newIntent(push.putExtra("userID", ids[2]));
        idle();
        assertEquals(ids[2], profileShown());
        assertEquals("carl_m", app().getUserManager().findUserById(ids[2]).getVCard().getScreenName());
    }

    @Test
    public void pinBoardListsTheFeedNewestFirst() throws Exception {
        String[] ids = anna_bob_carl();
        signIn("bob@test.org");
        new SendWinkAction(ids[0]).execute();
        new LogoutAction().execute();
        logIn("anna@test.org");
        openMenu(LeftMenuItemType.PINBOARD);
        assertTrue(String.valueOf(content()), content() instanceof PinBoardFragment);
        ListView list = list();
        assertEquals(1, list.getAdapter().getCount());
        // A row is built by hand to read the sender's name and the wink message.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob_k", ((TextView) row.findViewById(R.id.activity_screenname)).getText().toString());
        assertEquals(activity.getString(R.string.notification_list_body_wink),
                ((TextView) row.findViewById(R.id.activity_message)).getText().toString());

        signIn("carl@test.org");
        new TrackProfileViewAction(ids[0]).execute();
        signIn("anna@test.org");
        // The visit reaches the open pin board only through the alarm's service run.
        fireAlarm();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        // The newest feed entry, the third member's visit, comes first; row 1 is the wink, whose
        // tap opens the second member's profile.
        assertEquals(ids[2], ((com.galbeto.sdk.model.SDKFeedActivity) list.getAdapter().getItem(0)).getUser().getId());

        tap(list, 1);
        assertEquals(ids[1], profileShown());
    }

    @Test
    public void rowOfANewSenderShowsNoOtherMembersName() throws Exception {
        String[] ids = anna_bob_carl();
        signIn("bob@test.org");
        new SendWinkAction(ids[0]).execute();
        new LogoutAction().execute();
        logIn("anna@test.org");
        openMenu(LeftMenuItemType.ACTIVITIES);
        ListView list = list();
        // This row view is later passed back to getView as a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.activity_screenname);
        assertEquals("bob_k", name.getText().toString());

        // Dora, whom anna's search does not show, visits; her visit is listed before her profile
        // has come back from the server, and its row is the one bob's was.
        newMember("dora_f", "dora@test.org", "female", "male", 26, "London");
        String dora = signIn("dora@test.org");
        new TrackProfileViewAction(ids[0]).execute();
        signIn("anna@test.org");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        // onStartCommand is called directly, and the main looper runs one task at a time until the
        // second item arrives. The check therefore happens before the new sender's profile has
        // finished loading.
        Robolectric.buildService(ActivityService.class, intent).create().get().onStartCommand(intent, 0, 1);
        while (list.getAdapter().getCount() < 2) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Reusing the old row for the new first item must clear the name left by the earlier
        // sender, not keep it.
        list.getAdapter().getView(0, row, list);
        assertEquals(dora, ((NotificationData) list.getAdapter().getItem(0)).getSender().getId());
        assertEquals("", name.getText().toString());
    }
}
