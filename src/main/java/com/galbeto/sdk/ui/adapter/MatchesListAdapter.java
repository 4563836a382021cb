/*
 * Shows matched users in a list, each row filled with the name, location and photo from the user's
 * vCard. The list given to setData is copied into the adapter's own list. When a row's user lacks
 * a vCard, the adapter looks for a fuller copy in the user manager and stores it back into that
 * row. Failing that, it shows the photo section as loading and asks the network manager for the
 * user's info.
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
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import java.util.ArrayList;
import java.util.List;

public class MatchesListAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected DatingApplication application;
	private List<MatchesUser> matchesList = new ArrayList<MatchesUser>();

	public MatchesListAdapter(Context context) {
		application = (DatingApplication) context.getApplicationContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return matchesList.size();
	}

	@Override
	public MatchesUser getItem(int position) {
		return matchesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only for new rows, and their child views are cached in the tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_matches, parent,
					false);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchesUser user = getItem(position);
		if (user != null) {

			if (user.getUser().getVCard() != null) {
				fillUserData(holder, user.getUser());
			} else {
				User realUser = application.getUserManager().findUserById(
						user.getUser().getId());
				if (realUser != null && realUser.getVCard() != null) {
					fillUserData(holder, realUser);
					// Writing the found user back means the next draw of this row takes the vCard
					// branch directly and skips the lookup.
					matchesList.get(position).setUser(realUser);
				} else {
					if (holder.userPhotoSection != null) {
						holder.userPhotoSection.setCurrentStateLoading();
					}
					// The request is sent each time such a row is drawn, for as long as no vCard
					// is found in either place.
					application.getNetworkManager().requestUserInfo(
							user.getUser());
				}
			}
		}
		return convertView;
	}

	private void fillUserData(ViewHolder holder, User user) {
		bindScreenName(holder, user);
		holder.userPhotoSection.bindData(user);

		holder.location.setText(user.getVCard().getLocationString());
	}

	protected void bindScreenName(ViewHolder holder, User sender) {
		holder.name.setText(sender.getVCard().getScreenName());
	}

	/**
	 * Copying means later changes to the caller's list don't reach the adapter, and neither does
	 * this change until notifyDataSetChanged is called.
	 */
	public void setData(List<MatchesUser> matchesList) {
		this.matchesList.clear();
		this.matchesList.addAll(matchesList);
	}

	public class ViewHolder {
		public UserPhotoSection userPhotoSection;
		TextView location;
		/**
		 * Looked up by getViewHolder but never filled in this class.
		 */
		public TextView time;
		public TextView name;
	}

	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.userPhotoSection = (UserPhotoSection) convertView
				.findViewById(R.id.user_photo_section);

		holder.location = (TextView) convertView
				.findViewById(R.id.matches_location);
		holder.time = (TextView) convertView.findViewById(R.id.matches_time);
		holder.name = (TextView) convertView
				.findViewById(R.id.matches_screenname);

		return holder;
	}
}
