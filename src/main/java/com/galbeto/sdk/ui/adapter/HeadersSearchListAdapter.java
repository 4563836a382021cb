/*
 * Lists search results, where each row shows a photo section, an actions section, an online status
 * icon, a "name, age" header and the user's city. Tapping the header texts or the photo forwards
 * the row's user to the UserClickListener. The header texts find their user through a view tag
 * that is set on every bind, and the photo gets it from the photo section's getUser. Clicks do
 * nothing until setUserClickListener gives a listener.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SearchListPhotoSection;
import com.galbeto.sdk.ui.widget.SearchListUserActionsSection;

import java.util.List;

public class HeadersSearchListAdapter extends BaseAdapter {

	/**
	 * Protected so subclasses can extend the holder through createViewHolder and initViewHolder.
	 */
	protected class ViewHolder {

		public SearchListUserActionsSection userActions;
		SearchListPhotoSection randomPhotoSection;
		ImageView status;

		TextView basics;
		TextView location;
	}

    protected LayoutInflater inflater;
	protected List<User> users;
	
	protected UserClickListener userClickListener;
	
	public HeadersSearchListAdapter(Context context, List<User> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_search_api8, parent, false);
			// createViewHolder and initViewHolder are the hooks a subclass overrides to add views
			// to new rows.
			holder = createViewHolder();
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = users.get(position);
		
		holder.randomPhotoSection.bindData(user);
		holder.userActions.bindData(user);

		// Assumes every user here has a vCard; the online state wins over recently online, and any
		// other state shows the offline icon.
		if(user.getVCard().isOnline()) {
            holder.status.setImageResource(R.drawable.ic_status_online);
        } else if (user.getVCard().isRecentlyOnline()) {
            holder.status.setImageResource(R.drawable.ic_status_recently_online);
        } else {
            holder.status.setImageResource(R.drawable.ic_status_offline);
        }

        holder.location.setText(user.getVCard().getCity());
        // The tag carries the user to headerClickListener, and rebinding replaces it on recycled
        // rows.
        holder.location.setTag(user);

        // For screen name "Anna" and age 28 this gives "Anna, 28".
        String basicsString = new StringBuilder(user.getVCard().getScreenName())
				.append(", ").append(user.getVCard().getAge()).toString();
        holder.basics.setText(basicsString);
        holder.basics.setTag(user);

		convertView.setTag(holder);

		return convertView;
	}
	
	protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.randomPhotoSection = (SearchListPhotoSection) convertView.findViewById(R.id.user_photo_random);
		holder.userActions = (SearchListUserActionsSection) convertView.findViewById(R.id.user_actions);
		// Tags the actions section with the SEARCH tracking category.
		holder.userActions.setCategory(TrackingGTMManager.Category.SEARCH);

		// One listener instance serves every row; the user is resolved when the click happens, not
		// when the row is bound.
		holder.randomPhotoSection.setOnClickListener(userPhotoClickListener);
		holder.randomPhotoSection.setClickable(true);
		holder.randomPhotoSection.setProgressImage(R.drawable.search_dummy_large);
		holder.randomPhotoSection.setProgressText(R.string.loading);

		holder.status = (ImageView) convertView.findViewById(R.id.status_online);
		holder.basics = (TextView) convertView.findViewById(R.id.user_basics);
		holder.basics.setOnClickListener(headerClickListener);
		holder.location = (TextView) convertView.findViewById(R.id.user_location);
		holder.location.setOnClickListener(headerClickListener);
	}

    protected View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			if (user != null && userClickListener != null) {
				userClickListener.onUserClick(user);
            }
		}
	};
	
	protected View.OnClickListener userPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast holds because this listener is registered only on photo sections.
			SearchListPhotoSection photoSection = (SearchListPhotoSection) v;
			User user = photoSection.getUser();
			if (user != null && userClickListener != null) {
				userClickListener.onUserClick(user);
			}
		}
	};

	public void setUserClickListener(UserClickListener userClickListener) {
		this.userClickListener = userClickListener;
	}
}
