/*
 * Fills the grid from the who-liked-me manager when the activity is created, and again on each
 * BusEventWhoLikedMeRefreshed while started. The view is a bare GridView, which getGridView hands
 * back to BaseUserGridFragment. Items, column count and click handling live in that base class.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventWhoLikedMeRefreshed;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;
import com.galbeto.sdk.ui.fragment.BaseUserGridFragment;

/**
 * The members who liked the current member, as a grid of photos (a mosaic of each while the
 * feature is unpaid); a tap opens the profile.
 */
public class WhoLikedMeFragment extends BaseUserGridFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new GridView(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // application comes from BaseUserGridFragment and must be set by this point.
        setData(application.getWhoLikedMeManager().getWhoLikedMe());
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventWhoLikedMeRefreshed.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
    }

    /**
     * Only runs between onStart and onStop; after the unregister in onStop no updates arrive.
     */
    public void onEvent(BusEventWhoLikedMeRefreshed event) {
        setData(application.getWhoLikedMeManager().getWhoLikedMe());
    }

    @Override
    protected UsersGridAdapter getAdapter() {
        // The anonymous subclass changes only the item layout, to grid_item_who_liked_me.
        return new UsersGridAdapter(getActivity(), items, columnCount) {
            @Override
            protected int getLayoutId() {
                return R.layout.grid_item_who_liked_me;
            }
        };
    }

    @Override
    protected GridView getGridView() {
        // The cast relies on onCreateView returning the GridView itself. Wrapping the grid in
        // another layout would make this cast fail.
        return (GridView) getView();
    }
}
