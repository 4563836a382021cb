/*
 * Loads the matches from the matches manager into a MatchesListAdapter when the activity is
 * created. It reloads them on every BusEventMatchesRefreshed while the fragment is started.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventMatchesRefreshed;
import com.galbeto.sdk.ui.adapter.MatchesListAdapter;

/**
 * The member's matches; a tap opens the matched member's profile.
 */
public class MatchesListFragment extends ListFragment {

    private DatingApplication application;
    private MatchesListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // application and adapter are set here, so onStart, onEvent and item clicks rely on
        // onActivityCreated having run first.
        application = (DatingApplication) getActivity().getApplication();
        adapter = new MatchesListAdapter(getActivity());
        adapter.setData(application.getMatchesManager().getMatches());
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventMatchesRefreshed.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
    }

    public void onEvent(BusEventMatchesRefreshed event) {
        adapter.setData(application.getMatchesManager().getMatches());
        // notifyDataSetChanged makes the list redraw with the data just set.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position maps straight to the adapter's item, since no header views are added to
        // this list.
        application.getFragmentMediator().showUserProfile(adapter.getItem(position).getUser());
    }
}
