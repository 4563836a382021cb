/*
 * Lists room members by following a chain of RPC replies: a successful join asks for the room's
 * member ids, a member reply stores the ids and asks for their vCards in batches, and each vCard
 * reply rebuilds the shown list from the user cache. The handlers only run between onStart and
 * onStop, while the actions are registered.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.RoomMembersAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;

/**
 * The right-drawer list of the members in the open chat room; a tap opens the member's profile.
 * Joining a room brings its member ids, then their vCards.
 */
public class ChatRoomUserListFragment extends ListFragment {

    /**
     * Given to the ArrayAdapter as its backing list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<User> users = new ArrayList<User>();
    private ArrayAdapter<User> adapter;
    /**
     * Member ids in the order the server returned them; the shown list keeps this order but leaves
     * out members whose vCard is not cached yet.
     */
    private final List<String> memberIds = new ArrayList<String>();

    public static ChatRoomUserListFragment newInstance() {
        return new ChatRoomUserListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<User>(getActivity(), android.R.layout.simple_list_item_1, users) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                User user = getItem(position);
                ((android.widget.TextView) view).setText(user.getVCard() != null ? user.getVCard().getScreenName() : user.getId());
                return view;
            }
        };
        setListAdapter(adapter);
        setEmptyText(getString(R.string.chat_room_no_users));
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getNetworkManager().registerRPCAction(this, JoinRoomAction.class, RoomMembersAction.class,
                RoomVCardRequestAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getNetworkManager().unregisterRPCActions(this);
    }

    private DatingApplication getApplication() {
        return (DatingApplication) getActivity().getApplication();
    }

    public void onRPCAction(JoinRoomAction action) {
        if (action.isSuccess()) {
            getApplication().getNetworkManager().requestChatRoomMembers(action.getRoomId());
        }
    }

    public void onRPCAction(RoomMembersAction action) {
        if (action.isSuccess()) {
            memberIds.clear();
            memberIds.addAll(action.getResponse().getResult().getData());
            // A copy is passed so the chat manager and this fragment never share one list.
            getApplication().getChatManager().requestChatVCardsByBatches(new ArrayList<String>(memberIds));
        }
    }

    /**
     * The vCards are in the user cache by now; the members known there are listed.
     */
    public void onRPCAction(RoomVCardRequestAction action) {
        // Rebuilt from all ids on each reply, so repeated replies never list a member twice.
        users.clear();
        for (String id : memberIds) {
            User user = getApplication().getUserManager().findUserById(id);
            if (user != null && user.getVCard() != null) {
                users.add(user);
            }
        }
        // adapter stays null until onActivityCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes users directly, since that is the adapter's own list.
        getApplication().getFragmentMediator().showUserProfile(users.get(position));
    }
}
