/*
 * Wraps chat-room requests to the application's network manager and receives their results. Each
 * public request logs under one tag and forwards the call. The constructor registers five RPC
 * action classes so that responses reach the private onRPCAction overloads. Only a successful
 * rooms list is stored, replacing roomsList, and a send that returns an error opens the payment
 * page. Vcard requests for more than 20 users are spread over time through a Handler.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.os.Handler;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

public class ChatManager
{
    /**
     * Shared instance, built on the first getInstance call from that call's context.
     */
    private static ChatManager instance;

    /**
     * Milliseconds between vcard batches.
     */
    private final int USER_INFO_LOAD_PERIOD = 1000;
    private final String TAG = "chatrooms_tag";

    private DatingApplication application;
    /**
     * Created with the field, so it is bound to the Looper of the thread that constructs the
     * manager. That thread needs a Looper, and batched requests run on it.
     */
    private Handler handler = new Handler();

    private List<RoomInfo> roomsList = new ArrayList<RoomInfo>();

    public static ChatManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    /**
     * Public, so instances other than the shared one can be created, and each registers the same
     * RPC actions.
     */
    public ChatManager(Context context)
    {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerRPCAction(this,
                                                          RoomsListAction.class,
                                                          JoinRoomAction.class,
                                                          RoomHistoryAction.class,
                                                          RoomVCardRequestAction.class,
                                                          SendMessageAction.class);
    }

    public void joinRoom(String roomId)
    {
        Debug.logD(TAG, "requestJoinRoom " + roomId);
        application.getNetworkManager().requestJoinChatRoom(roomId);
    }

    public void leaveRoom(String roomId)
    {
        Debug.logD(TAG, "requestLeaveRoom " + roomId);
        application.getNetworkManager().requestLeaveChatRoom(roomId);
    }

    public void quitFromChatRooms()
    {
        Debug.logD(TAG, "quitFromChatRooms");
        application.getNetworkManager().requestQuitChatRooms();
    }

    public void requestChatRoomHistory(String roomId)
    {
        Debug.logD(TAG, "requestChatRoomHistory " + roomId);
        application.getNetworkManager().requestChatRoomHistory(roomId);
    }

    public void requestChatVCards(List<String> userIds)
    {
        Debug.logD(TAG, "requestChatVCards size=" + userIds.size());
        application.getNetworkManager().requestChatVCards(userIds);
    }

    public void requestRoomsList()
    {
        application.getNetworkManager().requestChatRoomsList();
    }

    /**
     * Up to 20 ids go out at once. More are split, e.g. 45 ids give [0,20), [20,40) and [40,45),
     * sent at 0, 1000 and 2000 ms. Each batch is a subList view of userIds, so userIds must not be
     * structurally changed until the last batch has run.
     */
    public void requestChatVCardsByBatches(List<String> userIds)
    {
        // Twenty or fewer ids go out at once, with no delay.
        if (userIds.size() <= 20) {
            requestChatVCards(userIds);
        }
        else {
            Debug.logD(TAG, "requestChatVCardsByBatches size=" + userIds.size());
            int numberOfRequests = 0;
            int requestSize = 20;
            // batches of 20 ids, each sent one load period after the previous one
            for (int endIndex = 0; endIndex < userIds.size(); ) {
                numberOfRequests++;
                // The start index comes from the batch count, so batch 3 starts at 40. Math.min
                // trims the last batch to the end of the list, which also ends the loop.
                int fromIndex = (numberOfRequests - 1) * requestSize;
                endIndex = Math.min(fromIndex + requestSize, userIds.size());
                final List<String> listToLoad = userIds.subList(fromIndex, endIndex);
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        Debug.logD(TAG, "requestChatVCardsByBatches request vcards batch size=" + listToLoad.size());
                        application.getNetworkManager().requestChatVCards(listToLoad);
                    }
                }, (numberOfRequests - 1) * USER_INFO_LOAD_PERIOD);
            }

        }
    }

    public void sendChatMessage(String roomId, String text)
    {
        Debug.logD(TAG, "sendChatMessage rid=" + roomId + " body=" + text);
        application.getNetworkManager().requestSendChatMessage(roomId, text);
    }

    /**
     * Replaces the stored list only on success; a failed response keeps the previous rooms.
     */
    private void onRPCAction(RoomsListAction action)
    {
        Debug.logD(TAG, "incoming RoomsListAction isSuccess=" + action.isSuccess());
        if (action.isSuccess()) {
            roomsList.clear();
            roomsList.addAll(action.getResponse().getResult().getData());
        }
    }

    private void onRPCAction(JoinRoomAction action)
    {
        Debug.logD(TAG, "incoming JoinRoomAction isSuccess=" + action.isSuccess());
    }

    private void onRPCAction(RoomVCardRequestAction action)
    {
        Debug.logD(TAG, "incoming RoomVCardRequestAction isSuccess=" + action.isSuccess());
    }

    private void onRPCAction(RoomHistoryAction action)
    {
        Debug.logD(TAG, "incoming RoomHistoryAction isSuccess=" + action.isSuccess());
    }

    private void onRPCAction(SendMessageAction action)
    {
        Debug.logD(TAG, "incoming RoomHistoryAction isSuccess=" + action.isSuccess());

        // A null response is skipped. On an ERROR status the result body is taken as the return
        // action passed to the payment page.
        if (action.getResponse() != null && action.getResponse().getResult().getStatus() == RPCResult.Status.ERROR) {
            SendRoomMessageResult result = action.getResponse().getResult().getData();
            String returnAction = result.getBody();
            application.getPaymentManager().showPaymentPage(returnAction);
        }
    }

    /**
     * Returns the stored list itself, so callers see later replacements, and any change they make
     * alters the manager's copy.
     */
    public List<RoomInfo> getRoomsList()
    {
        return roomsList;
    }
}
