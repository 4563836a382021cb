/*
 * Keeps an in-memory list of private mails for the signed-in member and mirrors them into the
 * messages table. Mails enter in two ways: a sent mail once its SendMailAction succeeds, and mails
 * in a successful MessagesAction that are not cached yet. Both paths go through addMails, which
 * stamps the current mail session id, writes each row and notifies observers. An unread mail
 * activity triggers a fetch of that conversation, and SetMessagesReadAction results clear unread
 * flags. Login and logout events advance the session and clear the cache.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.MessagesDAO;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.AdvancedObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.SendMailAction;
import tn.phoenix.api.actions.SetMessagesReadAction;
import tn.phoenix.api.data.ActivityData;
import tn.phoenix.api.data.MailData;

/**
 * Cache and sender of private mails. Mails arrive with MessagesAction results and are stored in
 * the messages database; observers get the newly arrived mails as the added data.
 */
public class MailManager extends AdvancedObservable<List<MailMessage>> {

    /**
     * One instance per process, made on the first getInstance call.
     */
    private static MailManager instance;

    protected DatingApplication application;

    /**
     * Cache in arrival order; getItems hands out this list itself, not a copy.
     */
    private final List<MailMessage> items = new ArrayList<MailMessage>();

    /** Mail activities already answered with a request for that conversation. */
    private final Set<String> handledMailActivities = new HashSet<String>();

    private MailManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        // Results of these four action types come back to the onServerAction overloads below.
        application.getNetworkManager().registerServerAction(this, MessagesAction.class, SendMailAction.class,
                ActivitiesAction.class, SetMessagesReadAction.class);
        // Delivered to the two onEvent methods.
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
    }

    public static synchronized MailManager getInstance(Context context) {
        if (instance == null) {
            // The context's application object must be a DatingApplication, or the constructor's
            // cast throws.
            instance = new MailManager(context);
        }
        return instance;
    }

    /**
     * Each sign-in starts a new mail session.
     */
    public void onEvent(BusEventLogin event) {
        // addMails stamps mails with the session id that is current when they arrive, and
        // clearOldSessionMessages later compares those ids.
        application.getPreferenceManager().incMailSessionId();
    }

    public void onEvent(BusEventLogout event) {
        // Only memory is cleared; stored rows stay. Clearing the handled ids lets the next
        // member's unread mail activities trigger requests again.
        items.clear();
        handledMailActivities.clear();
    }

    public List<MailMessage> getItems() {
        // Callers get the live cache, so any change they make alters it directly.
        return items;
    }

    /**
     * null when no mail with this id is cached.
     */
    public MailMessage getItemById(String id) {
        for (MailMessage mail : items) {
            // Linear scan; cached mails without an id never match, and a null id finds nothing.
            if (mail.getId() != null && mail.getId().equals(id)) {
                return mail;
            }
        }
        return null;
    }

    /**
     * Sends the mail; it is cached, stored and announced once the server has accepted it.
     */
    public void composeMail(MailMessage mail) {
        // The mail's recipient must be set. The mail travels as the action tag so the result
        // handler can fill it in.
        SendMailAction action = new SendMailAction(mail.getRecipient().getId(), mail.getSubject(), mail.getBody());
        action.setTag(mail);
        application.getNetworkManager().executePhoenixAction(action);
    }

    public void onServerAction(SendMailAction action) {
        // Results carrying another tag, such as a SendMailAction started elsewhere, are left
        // alone.
        if (!(action.getTag() instanceof MailMessage)) {
            return;
        }
        if (!action.isSuccess()) {
            // On failure the mail is neither cached nor stored.
            application.getEventBus().post(new BusEventSomethingWentWrong());
            return;
        }
        MailMessage mail = (MailMessage) action.getTag();
        MailData data = action.getResponse().getData();
        // The server's id and time replace whatever the local mail held.
        mail.setId(data.getId());
        mail.setTime(data.getTime());
        List<MailMessage> added = new ArrayList<MailMessage>();
        added.add(mail);
        addMails(added);
    }

    public void onServerAction(MessagesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        String currentUserId = application.getUserManager().getCurrentUserId();
        List<MailMessage> added = new ArrayList<MailMessage>();
        for (MailData data : action.getResponse().getData()) {
            // Mails already cached by id are skipped, so fetching a page again adds nothing.
            if (getItemById(data.getId()) != null) {
                continue;
            }
            // A mail whose sender is the current user goes to SENT; every other mail goes to
            // INBOX, including when no current user id is known.
            boolean sent = data.getSenderId().equals(currentUserId);
            MailMessage mail = new MailMessage(sent ? MailMessage.MailFolder.SENT : MailMessage.MailFolder.INBOX);
            mail.setId(data.getId());
            // Unknown members become a fresh User built from the id alone.
            mail.setSender(getUser(data.getSenderId()));
            mail.setRecipient(getUser(data.getRecipientId()));
            mail.setSubject(data.getSubject());
            mail.setBody(data.getBody());
            mail.setTime(data.getTime());
            // Sent mails are never unread; inbox mails follow the server's read flag.
            mail.setUnread(!sent && !data.isRead());
            added.add(mail);
        }
        // Observers are told only when at least one new mail arrived.
        if (!added.isEmpty()) {
            addMails(added);
        }
    }

    /**
     * Mails read on the server are read here too, and the own profile brings the new unread count.
     */
    public void onServerAction(SetMessagesReadAction action) {
        // A zero result means the server changed nothing, so the cache is left as it is.
        if (!action.isSuccess() || action.getResponse().getData() == 0) {
            return;
        }
        for (MailMessage mail : items) {
            // Matches unread mails whose sender is the action's user and writes each change to the
            // database.
            if (mail.isUnread() && mail.getSender() != null && action.getUserId().equals(mail.getSender().getId())) {
                mail.setUnread(false);
                application.getDatabaseManager().getMessagesDAO().updateItem(mail);
            }
        }
        application.getNetworkManager().requestCurrentUserInfo(false);
    }

    /**
     * A new mail from a member brings that conversation's first page.
     */
    public void onServerAction(ActivitiesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        for (ActivityData activity : action.getResponse().getData()) {
            if (activity.getType() == ActivityData.Type.MAIL && !activity.isRead()
                    && handledMailActivities.add(activity.getId())) {
                application.getNetworkManager().requestMailMessagesWithPhoenix(activity.getUserId(), 0);
            }
        }
    }

    /**
     * Keeps only the newest session of the conversation with this user, in the cache and in the
     * database.
     */
    public void clearOldSessionMessages(String userId) {
        MessagesDAO dao = application.getDatabaseManager().getMessagesDAO();
        // Example: if the database's highest session for this user is 3, cached mails with this
        // user from sessions 1 and 2 are dropped and those from session 3 stay.
        int maxSessionId = dao.getMaxMailSessionByUser(userId);
        Iterator<MailMessage> iterator = items.iterator();
        while (iterator.hasNext()) {
            MailMessage mail = iterator.next();
            if (isWith(mail, userId) && mail.getSessionId() < maxSessionId) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
            }
        }
        // The database rows are pruned after the cache; observers are not notified of this
        // removal.
        dao.removeOldSessionMails(userId);
    }

    private boolean isWith(MailMessage mail, String userId) {
        // True when the user is either sender or recipient; a missing side never matches.
        return (mail.getSender() != null && userId.equals(mail.getSender().getId()))
                || (mail.getRecipient() != null && userId.equals(mail.getRecipient().getId()));
    }

    private User getUser(String userId) {
        User user = application.getUserManager().findUserById(userId);
        return user != null ? user : new User(userId);
    }

    /**
     * Stores the mails in the current mail session, caches them and tells the observers.
     */
    private void addMails(List<MailMessage> added) {
        MessagesDAO dao = application.getDatabaseManager().getMessagesDAO();
        // Read once, so every mail in the batch gets the same session id.
        int sessionId = application.getPreferenceManager().getMailSessionId();
        for (MailMessage mail : added) {
            mail.setSessionId(sessionId);
            // Each mail is written through the messages DAO before it is cached.
            dao.updateItem(mail);
            items.add(mail);
        }
        // Observers get the whole live cache, the batch just added, and a removed list that is
        // always empty.
        notifyObservers(items, added, new ArrayList<MailMessage>());
    }
}
