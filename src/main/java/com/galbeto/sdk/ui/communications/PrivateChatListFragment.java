/*
 * Keeps a list of private chats, one row per chat mate found in the mail manager's mails, and
 * rebuilds it whenever mailObserver reports a change. onActivityCreated creates the adapter,
 * builds the rows and registers the observer, and onDestroyView removes the observer again. The
 * `chats` list is shared by the adapter, the selection code and the click handler. Every change to
 * it is followed by notifyDataSetChanged and applySelection, so the checked row keeps matching
 * selectedChat. A chat is identified by the chat mate's user id, which is also its chat id.
 */
package com.galbeto.sdk.ui.communications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.CommunicationsFragment;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's private chats: one row per chat mate found in the mails (the newest conversation
 * first), plus a user the member asked to talk to. The selected chat stays highlighted.
 */
public class PrivateChatListFragment extends ListFragment {

    /**
     * Callbacks to the host: a row was tapped, the list has its first rows, or a mail from another
     * member arrived (passed with that sender's chat).
     */
    public interface CommunicationsChatClickListener {
        void onCommunicationsChatSelected(CommunicationsChat chat);

        void onChatListCreated();

        void onChatReceivedMessage(CommunicationsChat chat);
    }

    private DatingApplication application;
    private CommunicationsChatClickListener chatListener;
    /**
     * The adapter wraps this same list, so it is only changed in place and never replaced. Its
     * order is the order shown on screen.
     */
    private final List<ChatEntry> chats = new ArrayList<ChatEntry>();
    private ChatsAdapter chatsAdapter;
    /**
     * rebuildChats keeps this user's row at the top even when no mail with them exists. The
     * adapter also uses this user for the name when the user manager does not know the id.
     */
    private User additionalUser;
    /**
     * Rows are matched to this chat by chat id rather than by object. It therefore still finds its
     * row after a rebuild, which creates new CommunicationsChat objects.
     */
    private CommunicationsChat selectedChat;

    public static PrivateChatListFragment newInstance() {
        return new PrivateChatListFragment();
    }

    public void setChatListener(CommunicationsChatClickListener listener) {
        this.chatListener = listener;
    }

    /**
     * Before onActivityCreated, `application` is null, so the user is only stored and rebuildChats
     * adds the row later. After that, communicateWithUser adds the row at once.
     */
    public void setAdditionalUser(User user) {
        this.additionalUser = user;
        if (application != null) {
            communicateWithUser(user);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplicationContext();
        chatsAdapter = new ChatsAdapter(getActivity(), chats);
        // Single choice mode lets applySelection check exactly one row; the activated row layout
        // set in ChatsAdapter draws that state.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListAdapter(chatsAdapter);
        // Fills the rows from the mails present now; the observer registered next only reacts to
        // later changes.
        rebuildChats();
        application.getMailManager().addObserver(mailObserver);
        if (chatListener != null) {
            // Called after the first build, so getChatsCount and getChatByPosition already return
            // the mail chats.
            chatListener.onChatListCreated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (application != null) {
            // `application` is set only in onActivityCreated; without it the observer was never
            // added.
            application.getMailManager().deleteObserver(mailObserver);
        }
    }

    /**
     * Returns the other party of a mail: the sender when the sender is not the current user,
     * otherwise the recipient. A mail from "7" to current user "3" gives "7", and a mail from "3"
     * to "7" also gives "7". It returns null only when the recipient or its id is null in the
     * fallback case.
     */
    private String getChatMateId(MailMessage mail) {
        String currentUserId = application.getUserManager().getCurrentUserId();
        User sender = mail.getSender();
        User recipient = mail.getRecipient();
        if (sender != null && sender.getId() != null && !sender.getId().equals(currentUserId)) {
            return sender.getId();
        }
        return recipient != null ? recipient.getId() : null;
    }

    /**
     * One entry per chat mate, newest mail first; the additional user is kept even without mails.
     */
    private void rebuildChats() {
        Map<String, ChatEntry> byUser = new LinkedHashMap<String, ChatEntry>();
        // Sorting works on this copy, so the mail manager's own list keeps its order.
        List<MailMessage> mails = new ArrayList<MailMessage>(application.getMailManager().getItems());
        java.util.Collections.sort(mails, new java.util.Comparator<MailMessage>() {
            @Override
            public int compare(MailMessage a, MailMessage b) {
                // Sorts newest first: times 300 and 100 compare as -1, so 300 comes first.
                // Comparing the values instead of subtracting them avoids narrowing the long
                // difference to an int.
                return a.getTime() == b.getTime() ? 0 : (a.getTime() > b.getTime() ? -1 : 1);
            }
        });
        for (MailMessage mail : mails) {
            String userId = getChatMateId(mail);
            // Mails are newest first, so the first mail seen for a chat mate is the newest one and
            // later mails are skipped. The LinkedHashMap keeps the first-seen order. For example,
            // mails from 7 at 300, from 9 at 200 and from 7 at 100 give rows 7 (with its 300 mail)
            // and then 9.
            if (userId != null && !byUser.containsKey(userId)) {
                byUser.put(userId, new ChatEntry(userId, mail));
            }
        }
        // The additional user is put first only when no mail with them exists. If they have mails,
        // their row stays in its time position.
        if (additionalUser != null && additionalUser.getId() != null && !byUser.containsKey(additionalUser.getId())) {
            // A LinkedHashMap cannot insert at the front, so a new map is built with this user
            // first and the mail rows appended after.
            Map<String, ChatEntry> withAdditional = new LinkedHashMap<String, ChatEntry>();
            withAdditional.put(additionalUser.getId(), new ChatEntry(additionalUser.getId(), null));
            withAdditional.putAll(byUser);
            byUser = withAdditional;
        }
        chats.clear();
        chats.addAll(byUser.values());
        if (chatsAdapter != null) {
            chatsAdapter.notifyDataSetChanged();
            applySelection();
        }
    }

    /**
     * Returns the existing chat whose id equals the user's id; otherwise it inserts a mail-less
     * row at the top and returns that. The inserted row lasts only until the next rebuildChats,
     * which lists only mail partners and additionalUser.
     */
    public CommunicationsChat communicateWithUser(User user) {
        for (ChatEntry entry : chats) {
            if (entry.chat.getChatId().equals(user.getId())) {
                return entry.chat;
            }
        }
        ChatEntry entry = new ChatEntry(user.getId(), null);
        chats.add(0, entry);
        if (chatsAdapter != null) {
            chatsAdapter.notifyDataSetChanged();
            applySelection();
        }
        return entry.chat;
    }

    public int getChatsCount() {
        return chats.size();
    }

    public CommunicationsChat getChatByPosition(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getChatsCount() - 1.
        return chats.get(position).chat;
    }

    public void clearSelection() {
        selectedChat = null;
        applySelection();
    }

    public void setChatSelected(CommunicationsChat chat) {
        selectedChat = chat;
        applySelection();
    }

    private void applySelection() {
        // Before the view and adapter exist, the choice stays in selectedChat; rebuildChats
        // applies it once the adapter is there.
        if (getView() == null || chatsAdapter == null) {
            return;
        }
        ListView listView = getListView();
        // Clears the old check first, so a null selection, or a chat no longer in the list, leaves
        // no row checked.
        listView.clearChoices();
        if (selectedChat != null) {
            for (int i = 0; i < chats.size(); i++) {
                if (chats.get(i).chat.getChatId().equals(selectedChat.getChatId())) {
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
        // Redraws the rows so the activated state shows.
        chatsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (chatListener != null) {
            // Only reports the chat; selectedChat is changed only through setChatSelected or
            // clearSelection.
            chatListener.onCommunicationsChatSelected(chats.get(position).chat);
        }
    }

    /**
     * After the fragment is detached, getActivity() is null and the update is dropped.
     */
    private AdvancedObserver<List<MailMessage>> mailObserver = new AdvancedObserver<List<MailMessage>>() {
        @Override
        public void update(AdvancedObservable<List<MailMessage>> observable, List<MailMessage> allData, List<MailMessage> addedData, List<MailMessage> removedData) {
            if (getActivity() == null) {
                return;
            }
            // Rebuilds first, so communicateWithUser below finds the sender's row from the new
            // mails instead of inserting a second one.
            rebuildChats();
            if (addedData != null && chatListener != null) {
                String currentUserId = application.getUserManager().getCurrentUserId();
                for (MailMessage mail : addedData) {
                    // Only mails from other members count as received. Each such mail gives one
                    // callback, so two new mails from the same sender report the same chat twice.
                    if (mail.getSender() != null && !mail.getSender().getId().equals(currentUserId)) {
                        chatListener.onChatReceivedMessage(communicateWithUser(mail.getSender()));
                    }
                }
            }
        }
    };

    /**
     * One row: a private chat whose id is the chat mate's id, plus the newest mail with them,
     * which is null for a chat without mails.
     */
    private static class ChatEntry {
        final CommunicationsChat chat = new CommunicationsChat();
        final MailMessage lastMail;

        ChatEntry(String userId, MailMessage lastMail) {
            chat.setChatId(userId);
            chat.setType(CommunicationsFragment.ChatType.PRIVATE);
            this.lastMail = lastMail;
        }
    }

    private class ChatsAdapter extends ArrayAdapter<ChatEntry> {

        ChatsAdapter(Context context, List<ChatEntry> chats) {
            // text1 shows the chat mate's name and text2 the newest mail's body.
            super(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1, chats);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ChatEntry entry = getItem(position);
            User user = application.getUserManager().findUserById(entry.chat.getChatId());
            if (user == null && additionalUser != null && entry.chat.getChatId().equals(additionalUser.getId())) {
                user = additionalUser;
            }
            // Falls back to the raw id when no user or no vCard is found.
            String name = user != null && user.getVCard() != null ? user.getVCard().getScreenName() : entry.chat.getChatId();
            ((TextView) view.findViewById(android.R.id.text1)).setText(name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(entry.lastMail != null ? entry.lastMail.getBody() : null);
            return view;
        }
    }
}
