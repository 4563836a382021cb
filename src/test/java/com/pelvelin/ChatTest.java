package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.communications.ActivePrivateChatFragment;

import org.junit.Test;

/** Private chats, chat rooms and SMS chat, as two members use them. */
public class ChatTest extends AppTestCase {

    /** Registers bob and ann; ann logs in. */
    private void annLogsIn() throws Exception {
        newMember("bob_b", "bob@test.org", "male", "female", 30, "London");
        newMember("ann_a", "ann@test.org", "female", "male", 28, "London");
        logIn("ann@test.org");
    }

    /** The search result row of this member. */
    private View searchRow(String screenName) {
        ListView list = findList(content().getView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof User && screenName.equals(((User) item).getVCard().getScreenName())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("not found: " + screenName);
    }

    /** Taps the list row that shows this text. */
    private void tapRow(String text) {
        View row = withText(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private void send(String text) {
        type(R.id.sender_edit_text, text);
        click(R.id.sender_send_message_button);
        settle();
    }

    private void logOutAndIn(String email) {
        openMenu(LeftMenuItemType.SETTINGS);
        tapRow("Log out");
        logIn(email);
    }

    /** The unread counter on the left menu's chats item, or "" when none shows. */
    private String chatsCounter() {
        activity.openLeftMenu();
        settle();
        View row = withText("Chats");
        TextView counter = ((View) row.getParent()).findViewById(R.id.menu_item_counter);
        String shown = counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
        activity.closeLeftMenu();
        settle();
        return shown;
    }

    private ListAdapter chatMessages() {
        return ((ActivePrivateChatFragment) content().getChildFragmentManager()
                .findFragmentById(R.id.active_chat_root)).getListAdapter();
    }

    @Test
    public void privateChat() throws Exception {
        annLogsIn();
        click(searchRow("bob_b").findViewById(R.id.user_action_chat));
        settle();
        send("Hi Bob");
        assertEquals("", ((TextView) view(R.id.sender_edit_text)).getText().toString());
        withText("Hi Bob");

        logOutAndIn("bob@test.org");
        assertEquals("1", chatsCounter());
        openMenu(LeftMenuItemType.COMMUNICATIONS);
        tapRow("ann_a");
        withText("Hi Bob");
        assertEquals("bob_b", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        assertEquals("", chatsCounter());
    }
}
