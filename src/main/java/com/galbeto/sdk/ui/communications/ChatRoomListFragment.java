/*
 * Shows the chat rooms in a single-choice list. It starts from the chat manager's current rooms,
 * asks the server again on every start and replaces the list when the request succeeds. The
 * fragment and its adapter share one rooms list, so refreshing means refilling that list and
 * notifying the adapter. The selected room is kept by id, not position, and applied again after
 * each refresh and when the view is created, so it stays on the right room when the list is
 * replaced. A click only tells the listener, which chooses the selection through setChatSelected
 * or clearSelection.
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

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;

/**
 * The list of chat rooms (title and number of members), asked from the server each time the list
 * is shown. The selected room stays highlighted.
 */
public class ChatRoomListFragment extends ListFragment {

    public interface ChatRoomListFragmentListener {
        void onChatRoomSelected(RoomInfo info);

        void onChatRoomsListReceived();
    }

    private DatingApplication application;
    private ChatRoomListFragmentListener chatRoomListener;
    private final List<RoomInfo> rooms = new ArrayList<RoomInfo>();
    private RoomsAdapter roomsAdapter;
    /**
     * The id of the room to highlight; null means none.
     */
    private String selectedRoomId;

    public static ChatRoomListFragment newInstance() {
        return new ChatRoomListFragment();
    }

    public void setChatRoomListener(ChatRoomListFragmentListener listener) {
        this.chatRoomListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplicationContext();
        rooms.clear();
        // Filled from the chat manager's list so rows show while the request is pending.
        rooms.addAll(application.getChatManager().getRoomsList());
        roomsAdapter = new RoomsAdapter(getActivity(), rooms);
        // Single-choice mode lets setItemChecked mark one row as activated in the activated
        // layout.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListAdapter(roomsAdapter);
        // Applies a selection that was set before the view existed.
        applySelection();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerRPCAction(this, RoomsListAction.class);
        application.getChatManager().requestRoomsList();
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterRPCActions(this);
    }

    public void onRPCAction(RoomsListAction action) {
        // A failed call or null data keeps the current list.
        if (action.isSuccess() && action.getResponse().getResult().getData() != null) {
            rooms.clear();
            rooms.addAll(action.getResponse().getResult().getData());
            if (roomsAdapter != null) {
                roomsAdapter.notifyDataSetChanged();
                applySelection();
            }
            // The listener hears of every successful list, even if the adapter does not exist yet.
            if (chatRoomListener != null) {
                chatRoomListener.onChatRoomsListReceived();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The click only notifies the listener; the highlight changes when setChatSelected is
        // called.
        RoomInfo room = rooms.get(position);
        if (chatRoomListener != null) {
            chatRoomListener.onChatRoomSelected(room);
        }
    }

    public void clearSelection() {
        selectedRoomId = null;
        applySelection();
    }

    public void setChatSelected(String roomId) {
        selectedRoomId = roomId;
        applySelection();
    }

    private void applySelection() {
        // Before the view exists only selectedRoomId is stored, and onActivityCreated applies it
        // later.
        if (getView() == null || roomsAdapter == null) {
            return;
        }
        ListView listView = getListView();
        // Cleared first, so when the selected room is missing from the list nothing stays checked.
        listView.clearChoices();
        for (int i = 0; i < rooms.size(); i++) {
            // Rooms with a null rid never match, and a null selectedRoomId matches nothing.
            if (rooms.get(i).getRid() != null && rooms.get(i).getRid().equals(selectedRoomId)) {
                listView.setItemChecked(i, true);
                break;
            }
        }
        roomsAdapter.notifyDataSetChanged();
    }

    private static class RoomsAdapter extends ArrayAdapter<RoomInfo> {

        RoomsAdapter(Context context, List<RoomInfo> rooms) {
            // ArrayAdapter fills text1 from each room's toString, and getView then overwrites it
            // with the title and puts the member count in text2.
            super(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1, rooms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            RoomInfo room = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(room.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(room.getUsersCount()));
            return view;
        }
    }
}
