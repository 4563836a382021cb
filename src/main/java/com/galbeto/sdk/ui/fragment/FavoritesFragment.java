/*
 * Shows the current member's friends from the user manager in a three-column grid built in code.
 * The adapter is created over items once the activity exists. Every onResume refills items in
 * place and notifies the adapter, so the grid reflects changes made on other screens.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.FavoritesGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites screen (left menu FAVORITES): a grid of the members the current member marked as
 * favourites. A tap opens that member's profile.
 */
public class FavoritesFragment extends BaseContentFragment {

    private static final int COLUMN_COUNT = 3;

    private GridView gridView;
    private final List<User> items = new ArrayList<User>();
    private FavoritesGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(COLUMN_COUNT);
        // Columns stretch so that the three share the full width evenly.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        return gridView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given the items list itself, which refresh() clears and refills rather
        // than replaces.
        adapter = new FavoritesGridAdapter(getActivity(), items, COLUMN_COUNT);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getFragmentMediator().showUserProfile(items.get(position));
            }
        });
        // Opening this screen also puts the navigation menu at the bottom.
        getFragmentMediator().showBottomMenuNavigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Because the list is cleared first, a friend removed elsewhere disappears from the grid
        // on return.
        items.clear();
        items.addAll(getApplication().getUserManager().getFriends());
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.navigation_favorites);
    }
}
