/*
 * Shows a user's photos in a three-column GridView of square, centre-cropped tiles and opens a
 * photo pager on tap. bindUser or setData copy the photo list into photos, and the adapter reads
 * it through getShownPhotos, so a subclass can reorder what is shown while taps still map to the
 * right photo. The grid and adapter exist only after onCreateView; data set before then is shown
 * when the adapter is first built.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * Grid of a member's photos as square tiles. A tap opens the photo pager at that photo: the own
 * pager for the current member, the plain pager for anyone else.
 */
public class SquareUserPhotoGridFragment extends Fragment {

    protected static final int COLUMN_COUNT = 3;

    protected DatingApplication application;
    protected User user;
    /**
     * Replaced rather than changed in place by setData; starts empty so the adapter can count
     * before any user is bound.
     */
    protected List<Photo> photos = new ArrayList<Photo>();
    protected GridView gridView;
    protected PhotosAdapter adapter;

    public void bindUser(User user) {
        this.user = user;
        // A null user or a null photo list leaves the previous photos in place, though user itself
        // is still replaced.
        if (user != null && user.getPhotoEntries() != null) {
            setData(user.getPhotoEntries());
        }
    }

    public void setData(List<Photo> data) {
        // Copied, so later changes to the caller's list reach the grid only through another
        // setData call.
        photos = new ArrayList<Photo>(data);
        // Null before onCreateView; the adapter built there reads photos directly, so the data is
        // not lost.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public GridView getGridView() {
        return gridView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (DatingApplication) getActivity().getApplication();
        gridView = new GridView(getActivity());
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new PhotosAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem goes through getShownPhotos, so the position maps to the same order the
                // tiles were drawn in.
                onPhotoClick(adapter.getItem(position));
            }
        });
        return gridView;
    }

    protected void onPhotoClick(Photo photo) {
        // With no bound user there is nothing to hand the pager.
        if (user == null) {
            return;
        }
        // The pager gets the whole user as a parcelable under the User class name, and the tapped
        // photo by its id.
        UserPhotoPagerFragment pager = application.getUserManager().isCurrentUser(user)
                ? new OwnPhotosPagerFragment() : new UserPhotoPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        args.putString(UserPhotoPagerFragment.EXTRA_SELECTED_PHOTO_ID, photo.getPhotoId());
        pager.setArguments(args);
        // Replaces the main content container and goes on the back stack, so Back returns to the
        // grid; the activity must be a MainActivity, since it is cast to record the new content
        // fragment.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, pager, pager.getTagForFragment())
                .addToBackStack(pager.getTagForFragment())
                .commitAllowingStateLoss();
        ((com.galbeto.sdk.ui.activity.MainActivity) getActivity()).setCurrentContentFragment(pager);
    }

    protected List<Photo> getShownPhotos() {
        return photos;
    }

    protected class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getShownPhotos().size();
        }

        @Override
        public Photo getItem(int position) {
            return getShownPhotos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views come from this adapter and are always ImageViews, so only new tiles
            // need the scale type set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Square tiles: as high as a column is wide.
            int size = parent.getWidth() / COLUMN_COUNT;
            // Before the grid is laid out its width is 0, giving size 0, so the tile falls back to
            // WRAP_CONTENT; a 1080 px wide grid gives 360 px high tiles.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    size > 0 ? size : AbsListView.LayoutParams.WRAP_CONTENT));
            // Requested on every bind, including recycled tiles, so a reused view gets the current
            // position's preview.
            application.getResourceManager().requestImage(imageView, getItem(position).getPreviewUrl(), null);
            return imageView;
        }
    }
}
