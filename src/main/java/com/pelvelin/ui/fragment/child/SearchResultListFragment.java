/*
 * Search results list for newer platform versions. It builds a sticky-header adapter of users and
 * wraps it in a bannered adapter for the search placement. When the current user has no photos, it
 * also adds a header banner that offers a photo upload. createBanneredAdapter reads the inherited
 * adapter field that createAdapter fills.
 */
package com.pelvelin.ui.fragment.child;

import android.view.LayoutInflater;
import android.view.View;

import com.pelvelin.R;
import com.pelvelin.ui.adapter.BanneredStickyUserListAdapter;
import com.pelvelin.ui.adapter.StickySearchListAdapter;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.util.Debug;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import tn.phoenix.api.data.Photo;

public class SearchResultListFragment extends com.galbeto.sdk.ui.fragment.child.SearchResultListFragment {

    @Override
    protected BanneredStickyUserListAdapter createBanneredAdapter() {
        // The cast holds when adapter was last set by createAdapter, which always stores a
        // StickySearchListAdapter.
        return new BanneredStickyUserListAdapter(getActivity(), (StickySearchListAdapter) adapter,
                RemarketingManager.RemarketingPlacement.SEARCH);
    }

    @Override
    protected StickyListHeadersAdapter createAdapter() {
        Debug.logD("SearchResultListFragment", "Items=" + items);
        adapter = new StickySearchListAdapter(getActivity(), items);
        adapter.setUserClickListener(userClickListener);
        return adapter;
    }

    @Override
    protected void initListView() {
        super.initListView();

        // No banner is added when there is no current user. A null photo list and an empty one
        // both count as having no photos.
        if (application.getUserManager().getCurrentUser() != null) {
            List<Photo> photoEntries = application.getUserManager().getCurrentUser().getPhotoEntries();
            if (photoEntries == null || photoEntries.size() == 0) {
                // Passing false for isSelectable keeps the banner row from acting as a selectable
                // list item; only its upload button responds.
                listView.addHeaderView(getHeaderBannerView(), null, false);
            }
        }
    }

    private View getHeaderBannerView() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.search_result_list_header_banner, null);

        View uploadPhotoButton = view.findViewById(R.id.upload_photo_button);
        uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getFragmentMediator().showOwnPhotos();
            }
        });

        return view;
    }
}
