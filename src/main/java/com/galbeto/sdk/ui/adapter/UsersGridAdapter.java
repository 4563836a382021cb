/*
 * Base grid of users. getView recycles only views tagged with a ViewHolder, and getLayoutId,
 * initViewHolder and fillUserItem are hooks that subclasses can override. Position i is
 * users.get(i). Holder fields may be null when a layout lacks that view, so every write checks for
 * null first.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import java.util.List;

/**
 * Grid of users: each cell shows the photo, "screen name, age" and the city. The photo is
 * requested at the cell size, the screen width divided by the column count.
 */
public class UsersGridAdapter extends BaseAdapter {

    protected static class ViewHolder {
        public UserPhotoSection photo;
        public TextView userName;
        public TextView location;
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected List<User> users;
    protected int columnsCount;

    public UsersGridAdapter(Context context, List<User> users, int columnsCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        // Clamped to at least 1, because the photo size divides by it and SearchResultsGridAdapter
        // takes a remainder by it. For example, 0 becomes 1.
        this.columnsCount = Math.max(columnsCount, 1);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected int getLayoutId() {
        return R.layout.grid_item_user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Subclasses may return filler or banner views without a ViewHolder tag, and those are not
        // reused for users.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            // An overriding layout must keep the ids that initViewHolder looks up, or the matching
            // fields stay null.
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = new ViewHolder();
            initViewHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillUserItem(holder, getItem(position));
        return convertView;
    }

    protected void initViewHolder(ViewHolder holder, View convertView) {
        holder.photo = (UserPhotoSection) convertView.findViewById(R.id.grid_item_user_photo);
        holder.userName = (TextView) convertView.findViewById(R.id.grid_item_user_name);
        holder.location = (TextView) convertView.findViewById(R.id.grid_item_user_location);
    }

    protected void fillUserItem(ViewHolder holder, User user) {
        // Integer division. For example, a 1080px-wide screen with 3 columns requests 360 by 360
        // photos.
        int photoSize = context.getResources().getDisplayMetrics().widthPixels / columnsCount;
        if (holder.photo != null) {
            holder.photo.bindData(user, photoSize, photoSize);
        }
        // The photo has already been bound, so a user without a vCard still shows a photo, with
        // both texts cleared.
        if (user.getVCard() == null) {
            setText(holder.userName, null);
            setText(holder.location, null);
            return;
        }
        String name = user.getVCard().getScreenName();
        // An age of 0 or less is left out, so only the screen name shows.
        if (user.getVCard().getAge() > 0) {
            name = name + ", " + user.getVCard().getAge();
        }
        setText(holder.userName, name);
        setText(holder.location, user.getVCard().getCity());
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
