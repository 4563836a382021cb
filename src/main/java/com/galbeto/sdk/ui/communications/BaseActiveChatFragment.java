/*
 * A ListFragment base for a conversation screen. Before the subclass hooks run it fetches the
 * application and user manager. Each hook may rely on the ones before it: chatId set by
 * initChatData is there when initUI and createAdapter run. createAdapter must also set the adapter
 * field, which the scrolling and counter code reads. refresh redraws the list, then either scrolls
 * down or updates the unread counter. The counter shows the size of unreadMessages and is cleared
 * whenever the list reaches its last row.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SenderSection;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An open conversation: the message list, a sender section and a counter of messages that came
 * while the list was scrolled up. onActivityCreated runs processExtras, initChatData, initUI and
 * createAdapter, in that order.
 */
public abstract class BaseActiveChatFragment extends ListFragment {

    protected DatingApplication application;
    protected UserManager userManager;
    protected List<CommunicationsMessage> messages = new ArrayList<CommunicationsMessage>();
    protected List<CommunicationsMessage> unreadMessages = new ArrayList<CommunicationsMessage>();
    /**
     * Set by createAdapter in subclasses; while it is null, refresh does nothing and the list
     * counts as scrolled to its end.
     */
    protected ActiveChatAdapter adapter;
    protected SenderSection editTextSender;
    protected boolean scrollLock;
    protected String chatId;
    private TextView unreadMessagesView;

    /**
     * A tap on an incoming message's photo opens the sender's profile.
     */
    protected ActiveChatAdapter.OnMessageClickListener messageClickListener = new ActiveChatAdapter.OnMessageClickListener() {
        @Override
        public void onMessageClick(CommunicationsMessage message) {
            User sender = message.getMessage().getSender();
            // Taps on the current user's own messages open nothing; the manager's copy of the
            // sender is preferred when it has one.
            if (sender != null && !sender.getId().equals(userManager.getCurrentUserId())) {
                User known = userManager.findUserById(sender.getId());
                application.getFragmentMediator().showUserProfile(known != null ? known : sender);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the hooks below, which use application and userManager.
        application = (DatingApplication) getActivity().getApplicationContext();
        userManager = application.getUserManager();
        processExtras(savedInstanceState);
        initChatData();
        initUI();
        BaseAdapter listAdapter = createAdapter();
        // A wrapper must be given the ListView before it becomes the list adapter.
        AnimationAdapter animationAdapter = getAnimatedAdapter(listAdapter);
        if (animationAdapter != null) {
            animationAdapter.setAbsListView(getListView());
            setListAdapter(animationAdapter);
        } else {
            setListAdapter(listAdapter);
        }
    }

    protected void initUI() {
        editTextSender = (SenderSection) getView().findViewById(R.id.chat_sender);
        // getSendButtonClickListener must return its listener here, during onActivityCreated.
        editTextSender.setSenderClickListener(getSendButtonClickListener());
        // The counter view is optional in the layout, so every use checks for null.
        unreadMessagesView = (TextView) getView().findViewById(R.id.chat_unread_messages);
        if (unreadMessagesView != null) {
            unreadMessagesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToBottom();
                }
            });
        }
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll that reaches the last row counts as reading the new messages.
                if (!unreadMessages.isEmpty() && isLastItemVisible()) {
                    unreadMessages.clear();
                    updateUnreadMessagesLayout();
                }
            }
        });
        // The counter starts hidden unless unreadMessages already holds items.
        updateUnreadMessagesLayout();
    }

    protected abstract void processExtras(Bundle savedInstanceState);

    protected abstract BaseAdapter createAdapter();

    /**
     * The adapter that animates new rows, or null for none.
     */
    protected AnimationAdapter getAnimatedAdapter(BaseAdapter adapter) {
        // The default of null keeps the plain adapter.
        return null;
    }

    protected abstract void initChatData();

    protected abstract void sendChatMessage(String message);

    protected abstract SenderSection.SenderClickListener getSendButtonClickListener();

    protected void scrollToBottom() {
        // Scrolls to the last index, for example position 9 for 10 messages; with no messages it
        // only clears the counter.
        if (adapter != null && adapter.getCount() > 0) {
            getListView().smoothScrollToPosition(adapter.getCount() - 1);
        }
        unreadMessages.clear();
        updateUnreadMessagesLayout();
    }

    public void refresh() {
        // Does nothing before createAdapter has run or once the view is gone.
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (isLastItemVisible()) {
            scrollToBottom();
        } else {
            updateUnreadMessagesLayout();
        }
    }

    boolean isLastItemVisible() {
        if (getView() == null || adapter == null || adapter.getCount() == 0) {
            // With no view, adapter or rows, the list counts as being at its end, so callers
            // scroll down and clear the counter.
            return true;
        }
        ListView listView = getListView();
        // No child rows means nothing has been laid out yet, which also counts as being at the
        // end.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1 || listView.getChildCount() == 0;
    }

    void updateUnreadMessagesLayout() {
        if (unreadMessagesView == null) {
            return;
        }
        if (unreadMessages.isEmpty()) {
            unreadMessagesView.setVisibility(View.GONE);
        } else {
            // The counter shows how many items unreadMessages holds, for example "3".
            unreadMessagesView.setText(String.valueOf(unreadMessages.size()));
            unreadMessagesView.setVisibility(View.VISIBLE);
        }
    }

    void trackClickEvent(TrackingGTMManager.Label label) {
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.CHAT, TrackingGTMManager.Action.CLICK, label);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editTextSender != null) {
            // Passes the pause on to the sender section.
            editTextSender.onPause();
        }
    }
}
