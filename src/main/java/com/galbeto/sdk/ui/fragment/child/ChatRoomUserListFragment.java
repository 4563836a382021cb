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

/**
 * The right-drawer list of the members in the open chat room; a tap opens the member's profile.
 */
public class ChatRoomUserListFragment extends ListFragment {

    private final List<User> users = new ArrayList<User>();
    private ArrayAdapter<User> adapter;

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
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((DatingApplication) getActivity().getApplication()).getFragmentMediator().showUserProfile(users.get(position));
    }
}
