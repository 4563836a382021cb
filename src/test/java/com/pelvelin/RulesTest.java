package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbeto.sdk.database.MessagesDAO;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;
import com.galbeto.sdk.util.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;

/** The rules that logging in, searching, mails and registration rest on. */
public class RulesTest extends AppTestCase {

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
        manager.registerServerAction(first, LoginAction.class, LogoutAction.class);
        manager.registerServerAction(second, LogoutAction.class);
        manager.requestLogin(new LoginData("anna@example.com", "anna@example.com", "wrong99"));
        manager.requestLogout();
        manager.requestLogout();
        idle();
        assertEquals("[login, logout]", first.calls.toString());
        assertEquals("[logout]", second.calls.toString());
    }

    @Test
    public void searchFiltersByGenderAndAge() throws Exception {
        NetworkManager manager = application().getNetworkManager();
        manager.requestLogin(new LoginData("anna@example.com", "anna@example.com", PASSWORD));
        idle();
        SearchData data = new SearchData();
        data.setGender(Gender.MALE);
        data.setStartAge(25);
        data.setEndAge(35);
        final List<String> names = new ArrayList<String>();
        manager.requestUserSearch(data, new OperationCallback<List<User>>() {
            @Override
            public void callback(ResultEntry<List<User>> result) {
                for (User user : result.item) {
                    names.add(user.getVCard().getScreenName());
                }
            }
        });
        idle();
        assertEquals("[james_t, tom_w, max_h]", names.toString());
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
        dao.updateItem(mail);
        mail.setUnread(false);
        dao.updateItem(mail);
        List<MailMessage> read = dao.readItems();
        assertEquals(1, read.size());
        MailMessage back = read.get(0);
        assertEquals("u1 " + me + " INBOX Hello there 1234 false false", back.getSender().getId() + " "
                + back.getRecipient().getId() + " " + back.getFolder() + " " + back.getBody() + " " + back.getTime()
                + " " + back.isUnread() + " " + back.isCanBeRead());
        assertEquals(1, dao.getLastSessionMails("u1").size());
        dao.deleteItem(back);
        assertTrue(dao.readItems().isEmpty());
    }

    @Test
    public void observersHearAddedAndRemovedUsers() throws Exception {
        UserManager users = application().getUserManager();
        final List<String> heard = new ArrayList<String>();
        users.addBlockedUsersObserver(new AdvancedObserver<List<User>>() {
            @Override
            public void update(AdvancedObservable<List<User>> observable, List<User> all, List<User> added,
                    List<User> removed) {
                heard.add(all.size() + " +" + ids(added) + " -" + ids(removed));
                observable.deleteObserver(this);
                observable.addObserver(this);
            }
        });
        User spammer = new User("u7");
        users.addBlockedUser(spammer);
        users.addBlockedUser(spammer);
        users.removeBlockedUser(spammer);
        users.removeBlockedUser(spammer);
        assertEquals("[1 +[u7] -[], 0 +[] -[u7]]", heard.toString());
    }

    private static List<String> ids(List<User> users) {
        List<String> ids = new ArrayList<String>();
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    @Test
    public void membersMustBeEighteen() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -CommonUtils.MIN_AGE);
        assertTrue(CommonUtils.isBirthdayAllowed(birthday.getTimeInMillis()));
        birthday.add(Calendar.DAY_OF_YEAR, 1);
        assertFalse(CommonUtils.isBirthdayAllowed(birthday.getTimeInMillis()));
    }
}
