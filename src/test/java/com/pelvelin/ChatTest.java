/*
 * Exercises private chats, chat rooms, SMS chat and the phone and one-click dialogs with two
 * members through the UI under Robolectric. The helpers find rows, dialogs and chat messages in
 * the current view tree and adapters, and most of them call settle so later lookups see the
 * finished screen. Tests switch members with logOutAndIn. chatMessages works only while a chat is
 * open as a child of the current content.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager.RemarketingPlacement;
import com.galbeto.sdk.ui.communications.ActivePrivateChatFragment;
import com.galbeto.sdk.ui.communications.BaseActiveChatFragment;
import com.galbeto.sdk.ui.communications.CommunicationsMessage;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tn.phoenix.api.actions.SendMailAction;

/** Private chats, chat rooms and SMS chat, as two members use them. */
public class ChatTest extends AppTestCase {

    /** Registers bob and ann; ann logs in. */
    protected void annLogsIn() throws Exception {
        newMember("bob_b", "bob@test.org", "male", "female", 30, "London");
        newMember("ann_a", "ann@test.org", "female", "male", 28, "London");
        logIn("ann@test.org");
    }

    /** The search result row of this member. */
    protected View searchRow(String screenName) {
        // The list is looked up in the current content's view tree, so the search screen must be
        // showing.
        ListView list = findList(content().getView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not User are skipped, so only member rows can match.
            if (item instanceof User && screenName.equals(((User) item).getVCard().getScreenName())) {
                // A fresh row is built from the adapter with no view to reuse, so a member below
                // the laid-out rows still yields a row whose buttons can be clicked.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("not found: " + screenName);
    }

    /** Taps the list row that shows this text. */
    protected void tapRow(String text) {
        View row = withText(text);
        // Climbs from the text view to the child directly under an AdapterView, which is the row
        // the list has a position for; the text must sit inside such a list.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item click listener with the row's real position and
        // id, as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    protected void send(String text) {
        type(R.id.sender_edit_text, text);
        click(R.id.sender_send_message_button);
        settle();
    }

    protected void logOutAndIn(String email) {
        openMenu(LeftMenuItemType.SETTINGS);
        ListView settings = findList(content().getView());
        // Selecting the last entry scrolls the settings list, so the Log out row is laid out
        // before tapRow looks for it by its text.
        settings.setSelection(settings.getCount() - 1);
        settle();
        tapRow("Log out");
        logIn(email);
    }

    /** The unread counter on the left menu's chats item, or "" when none shows. */
    protected String chatsCounter() {
        // The counter is part of the left menu row, so the menu is opened to read it. It is closed
        // again so later steps find the content, not the drawer.
        activity.openLeftMenu();
        settle();
        View row = withText("Chats");
        TextView counter = ((View) row.getParent()).findViewById(R.id.menu_item_counter);
        // A hidden counter reads as empty, which is how "no unread chats" is checked.
        String shown = counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
        activity.closeLeftMenu();
        settle();
        return shown;
    }

    protected View dialog(String tag) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, which the tests use to check that a dialog is
        // closed.
        return dialog == null ? null : dialog.getView();
    }

    protected ListAdapter chatMessages() {
        // Assumes the current content holds an active chat child in active_chat_root. Its list
        // adapter holds the messages shown, oldest first.
        return ((BaseActiveChatFragment) content().getChildFragmentManager()
                .findFragmentById(R.id.active_chat_root)).getListAdapter();
    }

    @Test
    public void privateChat() throws Exception {
        // Mails bob sent while ann was away are in Chats at her first login in a new process.
        newMember("bob_b", "bob@test.org", "male", "female", 30, "London");
        newMember("ann_a", "ann@test.org", "female", "male", 28, "London");
        // asMember runs actions as the given member outside the UI; the value it returns for ann
        // is what the mails are addressed to.
        String ann = MenuSettingsPaymentTest.asMember("ann@test.org");
        MenuSettingsPaymentTest.asMember("bob@test.org", new SendMailAction(ann, "hi", "Hello Ann"),
                new SendMailAction(ann, "hi", "Are you there?"));
        logIn("ann@test.org");
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
        // Both mails bob sent are in the chat ann sees first.
        assertEquals(2, chatMessages().getCount());
        withText("Hello Ann");
        withText("Are you there?");

        openMenu(LeftMenuItemType.SEARCH);
        click(searchRow("bob_b").findViewById(R.id.user_action_chat));
        settle();
        assertEquals(View.VISIBLE, view(R.id.chat_sender).getVisibility());
        send("Hi Bob");
        assertEquals("", ((TextView) view(R.id.sender_edit_text)).getText().toString());
        withText("Hi Bob");

        logOutAndIn("bob@test.org");
        // Bob has one unread chat, the one with ann's reply.
        assertEquals("1", chatsCounter());
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        // Chats opens on the private tab with the newest chat.
        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
        // Index 2 is the third message: bob's two mails are at 0 and 1, then ann's reply.
        assertEquals("Hi Bob", ((CommunicationsMessage) chatMessages().getItem(2)).getMessage().getBody());
        assertEquals("bob_b", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        assertEquals("", chatsCounter());
    }

    @Test
    public void draftOutlivesRotation() throws Exception {
        annLogsIn();
        click(searchRow("bob_b").findViewById(R.id.user_action_chat));
        settle();
        type(R.id.sender_edit_text, "Half a thought");
        // A rotation recreates the screen; the typed draft is still there.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals("Half a thought", ((TextView) view(R.id.sender_edit_text)).getText().toString());
    }

    @Test
    public void chatRoom() throws Exception {
        annLogsIn();
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        // Before ann joins, the Lobby row's second line reads 7.
        assertEquals("7", ((TextView) ((View) withText("Lobby").getParent()).findViewById(android.R.id.text2)).getText());
        tapRow("Lobby");
        send("Hello room");
        withText("Hello room");
        click(R.id.action_show_user_list);
        settle();
        ListAdapter members = findList(view(R.id.right_drawer_container)).getAdapter();
        // After ann joins, the member list has 8 entries, with ann last at index 7.
        assertEquals(8, members.getCount());
        assertEquals("ann_a", ((User) members.getItem(7)).getVCard().getScreenName());
        activity.onBackPressed();
        settle();
        openMenu(LeftMenuItemType.SEARCH);
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        // After ann leaves the room with back and switches screens, the Lobby row reads 7 again,
        // so she is no longer counted.
        assertEquals("7", ((TextView) ((View) withText("Lobby").getParent()).findViewById(android.R.id.text2)).getText());

        logOutAndIn("bob@test.org");
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        tapRow("Lobby");
        withText("Hello room");
        openMenu(LeftMenuItemType.SEARCH);
    }

    @Test
    public void privateChatRules() throws Exception {
        annLogsIn();
        click(searchRow("bob_b").findViewById(R.id.user_action_chat));
        settle();
        send("   ");
        // A text of only spaces is not sent and stays in the input.
        assertEquals("   ", ((TextView) view(R.id.sender_edit_text)).getText().toString());
        assertEquals(0, chatMessages().getCount());
        for (int i = 1; i <= 25; i++) {
            type(R.id.sender_edit_text, "m" + i);
            click(R.id.sender_send_message_button);
        }
        assertEquals(25, chatMessages().getCount());
        logOutAndIn("bob@test.org");
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        tapRow("ann_a");
        // Bob's chat first loads the newest 20 of the 25 messages.
        assertEquals(20, chatMessages().getCount());
        findList(view(R.id.active_chat_root)).setSelection(0);
        settle();
        // Scrolling to the top loads the older 5, giving 25.
        assertEquals(25, chatMessages().getCount());
        findList(view(R.id.active_chat_root)).setSelection(0);
        settle();
        // A second scroll to the top finds nothing older, so the count stays 25, with m1 first.
        assertEquals(25, chatMessages().getCount());
        assertEquals("m1", ((CommunicationsMessage) chatMessages().getItem(0)).getMessage().getBody());
    }

    @Test
    public void smsChatLeadsToPayment() throws Exception {
        annLogsIn();
        click(searchRow("bob_b").findViewById(R.id.user_action_chat));
        settle();
        click(R.id.action_show_sms_chat);
        View dialog = dialog("SmsChatDialog");
        ((TextView) dialog.findViewById(R.id.phone_number)).setText("12");
        click(dialog.findViewById(R.id.years_confirm));
        click(dialog.findViewById(R.id.dialog_button_save));
        // With the two-digit number, saving does not go on: the save button stays enabled for
        // another try.
        assertTrue(dialog.findViewById(R.id.dialog_button_save).isEnabled());
        ((TextView) dialog.findViewById(R.id.phone_number)).setText("+44 7700 900123");
        // With a full number and the age confirmed, saving opens the payment page.
        click(dialog.findViewById(R.id.dialog_button_save));
        settle();
        assertTrue(String.valueOf(content()), content() instanceof PaymentFragmentWeb);
        // The payment URL names the sms_chat zone, and the dialog is closed.
        assertEquals("https://m.example.com/pay/membership?zone=sms_chat", content().getArguments().getString("payment_url"));
        assertEquals(null, dialog("SmsChatDialog"));

        // From bob's profile (search → profile → bottom menu) the same offer leads there too.
        openMenu(LeftMenuItemType.SEARCH);
        ListView list = findList(content().getView());
        // Scrolling to the last row lays out bob's row, so withText can find it by his name and
        // age.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        click(withText("bob_b, 30"));
        settle();
        click(R.id.action_button_sms_chat);
        dialog = dialog("SmsChatDialog");
        assertEquals("Start an SMS chat with bob_b from London",
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ((TextView) dialog.findViewById(R.id.phone_number)).setText("+44 7700 900123");
        click(dialog.findViewById(R.id.years_confirm));
        click(dialog.findViewById(R.id.dialog_button_save));
        settle();
        assertTrue(String.valueOf(content()), content() instanceof PaymentFragmentWeb);
    }

    /** A male member without a phone is asked for one after login, until he gives one; a female member is not. */
    @Test
    public void addPhoneAfterLogin() throws Exception {
        annLogsIn();
        assertEquals(null, dialog("AddPhoneDialog"));
        logOutAndIn("bob@test.org");
        View dialog = dialog("AddPhoneDialog");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sms_chat_rate).getVisibility());
        ((TextView) dialog.findViewById(R.id.phone_number)).setText("+44 7700 900123");
        click(dialog.findViewById(R.id.dialog_button_save));
        // Saving without confirming the age is refused with a toast, and the dialog stays open.
        assertEquals("Please confirm that you are over 18.", ShadowToast.getTextOfLatestToast());
        click(dialog.findViewById(R.id.years_confirm));
        click(dialog.findViewById(R.id.dialog_button_save));
        // With the age confirmed, the same number is saved and the dialog closes.
        assertEquals(null, dialog("AddPhoneDialog"));
        // The server keeps the number: the next login asks for none.
        logOutAndIn("bob@test.org");
        assertEquals(null, dialog("AddPhoneDialog"));
    }

    /**
     * The one-click offer, as the like-or-not screen shows it (every 17th member): unpaid, the
     * server refuses and the dialog stays open with the reason, ready to try again.
     */
    @Test
    public void oneClickIsRefusedUnpaid() throws Exception {
        annLogsIn();
        // The dialog is shown directly through the dialog helper for ann's own id; its tag is
        // built from the placement name.
        app().getDialogHelper().showRemarketingDialog(RemarketingPlacement.VIEW_PROFILE,
                app().getUserManager().getCurrentUserId(), true);
        idle();
        View dialog = dialog("OneClickDialog_VIEW_PROFILE");
        ((TextView) dialog.findViewById(R.id.phone_number)).setText("+44 7700 900123");
        click(dialog.findViewById(R.id.dialog_button_save));
        settle();
        assertEquals("One-click payment is not available.", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog is still attached, save is enabled again and the price
        // still shows, so the member can retry.
        assertTrue(dialog("OneClickDialog_VIEW_PROFILE") != null);
        assertTrue(dialog.findViewById(R.id.dialog_button_save).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.price).getVisibility());
    }
}
