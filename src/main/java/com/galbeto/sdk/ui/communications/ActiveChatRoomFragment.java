/*
 * The chat-room form of the active chat. The room id comes from the fragment arguments and becomes
 * chatId, and the room is joined once the activity exists. While started, the fragment listens for
 * room-history and send-message results, asks for the history and accepts results only for its own
 * room. History replaces the message list and scrolls to the bottom; a sent message is appended
 * and goes through refresh. The adapter is a ChatRoomAdapter whose timer is cancelled on destroy.
 */
package com.galbeto.sdk.ui.communications;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.ChatMessage;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.ChatRoomAdapter;
import com.galbeto.sdk.ui.widget.SenderSection;

import java.util.List;

import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

/**
 * An open chat room: joins the room, shows its history and says the member's messages in it.
 */
public class ActiveChatRoomFragment extends BaseActiveChatFragment {

    private static final String EXTRAS_ROOM_ID_KEY = "extras_key_room_id";

    private String roomId;

    public static ActiveChatRoomFragment newInstance(String roomId) {
        ActiveChatRoomFragment fragment = new ActiveChatRoomFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_ROOM_ID_KEY, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void processExtras(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments roomId stays null and so does chatId, and both RPC handlers then
            // ignore every result.
            roomId = getArguments().getString(EXTRAS_ROOM_ID_KEY);
        }
    }

    @Override
    protected void initChatData() {
        // A room's chat id is its room id.
        chatId = roomId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, because initChatData sets chatId inside super.onActivityCreated.
        application.getChatManager().joinRoom(chatId);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Built only once; later calls return the same adapter.
        if (adapter == null) {
            adapter = new ChatRoomAdapter(getActivity());
            adapter.setOnMessageClickListener(messageClickListener);
            // The adapter gets the fragment's own messages list, so the handlers below change what
            // it shows.
            adapter.setData(messages);
        }
        return adapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the request below so its reply reaches this fragment, and unregistered
        // again in onStop.
        application.getNetworkManager().registerRPCAction(this, RoomHistoryAction.class, SendMessageAction.class);
        // The history is asked for again on every start.
        application.getChatManager().requestChatRoomHistory(chatId);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterRPCActions(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            ((ChatRoomAdapter) adapter).cancelTimer();
        }
    }

    @Override
    protected void sendChatMessage(String message) {
        application.getChatManager().sendChatMessage(chatId, message);
    }

    @Override
    protected SenderSection.SenderClickListener getSendButtonClickListener() {
        return senderClickListener;
    }

    public void onRPCAction(RoomHistoryAction action) {
        // Failed calls and results for other rooms are ignored.
        if (action.isSuccess() && chatId != null && chatId.equals(action.getRoomId())) {
            List<SendRoomMessageResult> history = action.getResponse().getResult().getData();
            // History replaces the list instead of merging with it; a null history leaves the room
            // empty.
            messages.clear();
            if (history != null) {
                for (SendRoomMessageResult item : history) {
                    messages.add(toMessage(item));
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        }
    }

    public void onRPCAction(SendMessageAction action) {
        if (action.isSuccess() && chatId != null && chatId.equals(action.getRoomId())) {
            // The sent message is appended locally from the result the server returns.
            SendRoomMessageResult result = action.getResponse().getResult().getData();
            if (result != null) {
                messages.add(toMessage(result));
                // refresh scrolls down only if the last row was visible; otherwise it updates the
                // unread counter.
                refresh();
            }
        }
    }

    private CommunicationsMessage toMessage(SendRoomMessageResult item) {
        // A sender the manager does not know is built from the id alone.
        User sender = userManager.findUserById(item.getSenderId());
        if (sender == null) {
            sender = new User(item.getSenderId());
        }
        ChatMessage message = new ChatMessage(item.getId(), sender, item.getBody(), item.getTime());
        // Room messages are always wrapped as CHAT.
        return new CommunicationsMessage(message, CommunicationsMessage.MessageType.CHAT);
    }

    private SenderSection.SenderClickListener senderClickListener = new SenderSection.SenderClickListener() {
        @Override
        public void onSendClick(String subject, String message) {
            // Blank or whitespace-only text is not tracked, sent or cleared.
            if (message != null && message.trim().length() > 0) {
                trackClickEvent(TrackingGTMManager.Label.CHAT_ROOM);
                sendChatMessage(message);
                editTextSender.clear();
            }
        }

        @Override
        public String getIdentifier() {
            // The sender section is identified by this chat's id.
            return chatId;
        }
    };
}
