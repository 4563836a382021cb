/*
 * Shows feed activities as list rows. For each row, the user manager is searched by the activity's
 * user id, so the name and photo come from the manager's user, while the message and the relative
 * time come from the activity itself. There is one row layout, so any convertView is reused as it
 * is.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import java.util.List;

/**
 * Rows of the news feed: the member's name and photo, what he did and when.
 */
public class FeedListAdapter extends BaseAdapter {

    private final DatingApplication application;
    private final LayoutInflater inflater;
    private final List<SDKFeedActivity> items;

    public FeedListAdapter(Context context, List<SDKFeedActivity> items) {
        this.application = (DatingApplication) context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SDKFeedActivity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activities, parent, false);
        }
        SDKFeedActivity item = getItem(position);
        // The manager may not know the user; this returns null then.
        User user = application.getUserManager().findUserById(item.getUser().getId());
        TextView name = (TextView) convertView.findViewById(R.id.activity_screenname);
        UserPhotoSection photo = (UserPhotoSection) convertView.findViewById(R.id.user_photo_section);
        if (user != null && user.getVCard() != null) {
            name.setText(user.getVCard().getScreenName());
            photo.bindData(user);
        } else {
            // Clearing the name stops a recycled row from showing the previous row's name.
            name.setText(null);
        }
        ((TextView) convertView.findViewById(R.id.activity_message)).setText(item.getText());
        ((TextView) convertView.findViewById(R.id.activity_time)).setText(
                application.getDateTimeUtils().getTimeDiffString(item.getTime()));
        return convertView;
    }
}
