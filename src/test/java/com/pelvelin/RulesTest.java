/*
 * Tests two rules away from the UI: how NetworkManager delivers server action results to
 * registered handler objects, and how MessagesDAO stores, updates, reads and deletes a mail. Base
 * and Child record each delivery in a list, so the count and order of calls can be compared as
 * strings.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbeto.sdk.database.MessagesDAO;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;

/** The rules that delivering server results and keeping mails rest on. */
public class RulesTest extends AppTestCase {

    /**
     * Has a private handler for LoginAction and a public one for LogoutAction; the test shows that
     * the private one is still reached through a Child instance.
     */
    static class Base {
        final List<String> calls = new ArrayList<String>();

        private void onServerAction(LoginAction action) {
            calls.add("login");
        }

        public void onServerAction(LogoutAction action) {
            calls.add("base logout");
        }
    }

    static class Child extends Base {
        NetworkManager manager;

        @Override
        public void onServerAction(LogoutAction action) {
            calls.add("logout");
            // Each Child unregisters itself on its first logout, so the second requestLogout
            // reaches neither object, giving one "logout" entry each.
            manager.unregisterServerActions(this);
        }
    }

    private PelvelinApplication application() {
        return (PelvelinApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void deliveryReachesPrivateInheritedAndOverridingHandlers() throws Exception {
        NetworkManager manager = application().getNetworkManager();
        Child first = new Child();
        Child second = new Child();
        first.manager = manager;
        second.manager = manager;
        // first is registered for both actions and second only for logout, so only first can
        // record "login".
        manager.registerServerAction(first, LoginAction.class, LogoutAction.class);
        manager.registerServerAction(second, LogoutAction.class);
        // The wrong password still produces a LoginAction delivery, which is recorded as "login".
        manager.requestLogin(new LoginData("anna@example.com", "anna@example.com", "wrong99"));
        manager.requestLogout();
        manager.requestLogout();
        idle();
        // "base logout" never appears because the override replaces it, and the private login
        // handler is reached on the subclass object.
        assertEquals("[login, logout]", first.calls.toString());
        assertEquals("[logout]", second.calls.toString());
    }

    @Test
    public void messagesRoundTripThroughTheDatabase() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        NetworkManager manager = application().getNetworkManager();
        manager.requestLogin(new LoginData("kevin@test.org", "kevin@test.org", PASSWORD));
        idle();
        String me = application().getUserManager().getCurrentUserId();
        MailMessage mail = new MailMessage();
        mail.setId("m1");
        mail.setSender(new User("u1"));
        mail.setRecipient(new User(me));
        mail.setFolder(MailMessage.MailFolder.INBOX);
        mail.setType(MailMessage.MailType.REGULAR);
        mail.setBody("Hello there");
        mail.setTime(1234L);
        mail.setUnread(true);
        mail.setCanBeRead(false);
        MessagesDAO dao = application().getDatabaseManager().getMessagesDAO();
        // Writing the same id twice updates the stored row in place, leaving one mail that is now
        // read.
        dao.updateItem(mail);
        mail.setUnread(false);
        dao.updateItem(mail);
        List<MailMessage> read = dao.readItems();
        assertEquals(1, read.size());
        MailMessage back = read.get(0);
        // All fields are joined into one string so a single assertion shows every value that came
        // back, including both flags as false.
        assertEquals("u1 " + me + " INBOX Hello there 1234 false false", back.getSender().getId() + " "
                + back.getRecipient().getId() + " " + back.getFolder() + " " + back.getBody() + " " + back.getTime()
                + " " + back.isUnread() + " " + back.isCanBeRead());
        // Looking up by the sender id "u1" returns the one stored mail.
        assertEquals(1, dao.getLastSessionMails("u1").size());
        dao.deleteItem(back);
        assertTrue(dao.readItems().isEmpty());
    }
}
