/*
 * Lists notifications; each row shows the sender's photo, basics and actions, plus an icon, text
 * and time for the notification. The list passed in is the full set. getFilter builds a copy, by
 * type name or all when the constraint is null, always drops mail, and swaps it in as
 * filteredItems before notifying. Until a filter runs, filteredItems is the caller's own list. The
 * caller's checkeds list and the state from setState decide each row's background and whether its
 * actions show.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.TrackingGTMManager.Category;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.NotificationData.NotificationType;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.NotificationListFragment.State;
import com.galbeto.sdk.ui.widget.UserActionsSection;
import com.galbeto.sdk.ui.widget.UserActionsSection.UserAction;
import com.galbeto.sdk.ui.widget.UserBasicsSection;
import com.galbeto.sdk.ui.widget.UserPhotoSection;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter implements Filterable {
	private final List<NotificationData> allItems;
	private List<NotificationData> filteredItems;
	private DatingApplication application;
	private NetworkManager networkManager;

	private final LayoutInflater inflater;

	private List<NotificationData> checkeds;

	private State state = State.NORMAL;
	private final Context context;

	public NotificationAdapter(Context context,
			List<NotificationData> notifications,
			List<NotificationData> checkeds) {
		this.context = context;
		application = (DatingApplication) context.getApplicationContext();
		networkManager = application.getNetworkManager();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allItems = notifications;
		this.filteredItems = notifications;
		this.checkeds = checkeds;
	}

	@Override
	public int getCount() {
		// filteredItems is null only if the constructor got null or a filter published null
		// values; the list then shows as empty.
		return filteredItems == null ? 0 : filteredItems.size();
	}

	@Override
	public NotificationData getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_notification,
					parent, false);
			holder = new ViewHolder();

			holder.userPhotoSection = (UserPhotoSection) convertView
					.findViewById(R.id.user_photo_section);

			holder.userBasicsSection = (UserBasicsSection) convertView
					.findViewById(R.id.user_basics_section);

			holder.userActionsSection = (UserActionsSection) convertView
					.findViewById(R.id.user_actions_section);
			// Each row offers only chat, mail and wink, and this is set once when the row view is
			// first created.
			holder.userActionsSection.setAvailableActions(
					UserAction.CHAT,
					UserAction.MAIL, UserAction.WINK);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.notification_icon);
			holder.body = (TextView) convertView
					.findViewById(R.id.notification_body);
			holder.time = (TextView) convertView
					.findViewById(R.id.notification_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationData item = getItem(position);
		User user = item.getSender();

		// A notification without a sender is returned without filling any of the row.
		if (user != null) {
			if (user.getVCard() != null) {
				fillUserData(holder, user);
			} else {
				User realUser = application.getUserManager().findUserById(
						user.getId());
				if (realUser != null && realUser.getVCard() != null) {
					fillUserData(holder, realUser);
					// Replacing the sender means the next draw of this notification finds the
					// vCard directly.
					item.setSender(realUser);
				} else {
					if (holder.userPhotoSection != null) {
						// loading state while the user info is requested
						holder.userPhotoSection.setCurrentState(2);
					}
					networkManager.requestUserInfo(user);
					// Hiding the actions and clearing the basics keeps a recycled row from showing
					// a previous sender while this sender's info is fetched.
					holder.userActionsSection.setVisibility(View.GONE);

					holder.userBasicsSection.clearData();
				}
			}

			fillNotificationData(holder, item);

			// This runs after the user data branch, so the state decides the final visibility of
			// the actions; a sender whose info is still missing keeps them hidden.
			if (state == State.MARK) {
				holder.userActionsSection.setVisibility(View.GONE);
			} else if (item.getSender().getVCard() != null) {
				holder.userActionsSection.setVisibility(View.VISIBLE);
			}

			// A checked item always gets the activated background whatever its read state;
			// otherwise unread or read decides. contains relies on NotificationData equality.
			int background = R.drawable.bg_list_item_activated;
			if (!checkeds.contains(item)) {
				if (item.isUnread()) {
					background = R.drawable.bg_list_item_unread;
				} else {
					background = R.drawable.bg_list_item_read;
				}
			}
			WidgetUtil.setBackgroundSavePadding(convertView, background);
		}

		return convertView;
	}

	private void fillNotificationData(ViewHolder holder,
			NotificationData notification) {
		int bodyId = 0;
		int iconId = 0;
		switch (notification.getType()) {
		case MAIL:
			bodyId = R.string.notification_list_body_mail;
			iconId = R.drawable.ic_notification_list_mail;
			break;
		case WINK:
			bodyId = R.string.notification_list_body_wink;
			iconId = R.drawable.ic_notification_list_wink;
			break;
		case ASK_FOR_PHOTO:
			bodyId = R.string.notification_list_body_ask_for_a_photo;
			iconId = R.drawable.ic_notification_list_request_photo;
			break;
		case ASK_FOR_PHOTO_UPLOADED:
			bodyId = R.string.notification_list_body_ask_for_photo_uploaded;
			iconId = R.drawable.ic_notification_list_request_photo;
			break;
		case VISITOR:
			bodyId = R.string.notification_list_body_visitor;
			iconId = R.drawable.ic_notification_list_visitors;
			break;
		default:
			break;
		}

		holder.body.setText(bodyId);
		holder.icon.setImageResource(iconId);
		holder.time.setText(application.getDateTimeUtils().getTimeDiffString(
				notification.getTime()));
	}

	private void fillUserData(ViewHolder holder, User realUser) {
		holder.userPhotoSection.bindData(realUser);
		holder.userActionsSection.bindData(Category.NOTIFICATION, realUser);
		// This shows the actions, but getView may hide them again afterwards when the state is
		// MARK.
		holder.userActionsSection.setVisibility(View.VISIBLE);

		holder.userBasicsSection.bindData(realUser);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// publishResults runs on the UI thread, so the list is swapped and the view
				// notified there together.
				filteredItems = (List<NotificationData>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				List<NotificationData> filteredItems = new ArrayList<NotificationData>();
				if (constraint == null) {
					filteredItems.addAll(NotificationAdapter.this.allItems);
				} else {
					// The constraint must be the exact name of a NotificationType constant,
					// because valueOf throws IllegalArgumentException for any other string; for
					// example, "WINK" keeps only winks.
					NotificationType filterType = NotificationType
							.valueOf(constraint.toString());
					for (NotificationData item : NotificationAdapter.this.allItems) {
						if (item.getType().equals(filterType)) {
							filteredItems.add(item);
						}
					}

				}

				// This runs on both branches, so even the unfiltered result leaves out mail, and a
				// "MAIL" constraint ends with an empty list.
				processAdditionalFiltering(filteredItems);
				FilterResults results = new FilterResults();
				results.values = filteredItems;
				results.count = filteredItems.size();
				return results;
			}

		};
	}

	protected void processAdditionalFiltering(
			List<NotificationData> filteredItems) {
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<NotificationData> itemsToRemove = new ArrayList<NotificationData>();
		for (NotificationData item : filteredItems) {
			if (item.getType().equals(NotificationType.MAIL)) {
				itemsToRemove.add(item);
			}
		}
		filteredItems.removeAll(itemsToRemove);
	}

	public State getState() {
		return state;
	}

	/**
	 * This does not notify the list, so the caller must refresh it for MARK to hide or show the
	 * actions.
	 */
	public void setState(State state) {
		this.state = state;
	}

	class ViewHolder {
		UserPhotoSection userPhotoSection;
		UserBasicsSection userBasicsSection;

		UserActionsSection userActionsSection;

		ImageView icon;

		TextView body;
		TextView time;
	}

	/**
	 * After a filter has run, this returns the filtered copy rather than the full list.
	 */
	public List<NotificationData> getItems() {
		return filteredItems;
	}
}
