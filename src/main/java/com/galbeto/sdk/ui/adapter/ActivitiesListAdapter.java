/*
 * Renders notification rows for winks, photo requests, uploaded requested photos and visitors from
 * a list of NotificationData, marking rows found in a second list of checked items. For each row,
 * getView first resolves the sender's profile. It uses the sender's own vCard, then a copy found
 * by the user manager, and failing both it clears the name and asks the network manager for the
 * user's info. It then fills the icon, body text and relative time, and picks the background from
 * the checked, unread or read state. Both lists are held by reference, so callers that change them
 * must call notifyDataSetChanged.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.ui.fragment.NotificationListFragment;
import com.galbeto.sdk.ui.widget.EProfileTextView;
import com.galbeto.sdk.ui.widget.UserPhotoSection;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

public class ActivitiesListAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views; getViewHolder builds it once per inflated row and it is kept
	 * as the row's tag.
	 */
	public class ViewHolder {

		public EProfileTextView name;
		public UserPhotoSection userPhotoSection;
		public ImageView icon;
		public TextView time;
		TextView body;
	}

    protected final LayoutInflater inflater;
    protected final Context context;

    protected DatingApplication application;

    /**
     * Held by reference and returned as is by getItems, so changes made through either path show
     * on the next redraw.
     */
    private final List<NotificationData> activities;
    /**
     * Rows are matched against this list with contains, so a row counts as checked when an equal
     * NotificationData is in it.
     */
    protected List<NotificationData> checkeds;
    private NotificationListFragment.State state = NotificationListFragment.State.NORMAL;

    public ActivitiesListAdapter(Context context, List<NotificationData> activitiesList, List<NotificationData> checkeds) {
        this.context = context;
        this.application = (DatingApplication) context.getApplicationContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activities = activitiesList;
        this.checkeds = checkeds;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public NotificationData getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView == null) {
    		// Passing the parent with attachToRoot false lets the row take layout params from the
    		// list without being added to it; the list adds the row itself.
    		convertView = inflater.inflate(R.layout.list_item_activities, parent, false);
    		
    		holder = getViewHolder(convertView);
            convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
        NotificationData notificationData = getItem(position);
        User user = notificationData.getSender();

        // With a null sender the recycled row's views and background are left as they were.
        if (user != null) {
            if (user.getVCard() != null) {
                fillUserData(holder, user);
            } else {
                // Fallback to the user manager's copy of the user when the notification's sender
                // has no vCard.
                User userFromDb = application.getUserManager().findUserById(user.getId());
                if (userFromDb != null && userFromDb.getVCard() != null) {
                    fillUserData(holder, userFromDb);
                    // Storing the found user as the sender means the next bind of this row takes
                    // the first branch and skips the lookup.
                    notificationData.setSender(userFromDb);
                } else {
                	// Neither source has a vCard, so the name is cleared and the photo section is
                	// set to state 2 while user info is requested from the network.
                	holder.name.setText(null);
                	holder.name.bindUser(user);
                	if(holder.userPhotoSection != null) {
                		holder.userPhotoSection.setCurrentState(2);
                	}
                    // request photos, user if needed
                    application.getNetworkManager().requestUserInfo(user);
                }
            }

            fillNotificationData(holder, notificationData);

            // Checked rows keep the activated background and a selected name; unchecked rows get
            // the unread or read background and lose selection, so recycled rows never carry a
            // stale state.
            int resId = R.drawable.bg_list_item_activated;
            if (!checkeds.contains(notificationData)) {
            	holder.name.setSelected(false);
            	if(notificationData.isUnread()) {
    	        	resId = R.drawable.bg_list_item_unread;
            	} else {
            		resId = R.drawable.bg_list_item_read;
            	}
            } else {
            	holder.name.setSelected(true);
            }
            WidgetUtil.setBackgroundSavePadding(convertView, resId);
        }
        
        return convertView;
    }
    
    private ViewHolder getViewHolder(View convertView) {
    	ViewHolder holder = new ViewHolder();
    	holder.userPhotoSection = (UserPhotoSection) convertView.findViewById(R.id.user_photo_section);
        holder.icon = (ImageView) convertView.findViewById(R.id.activity_icon);
        holder.body = (TextView) convertView.findViewById(R.id.activity_message);
        holder.time = (TextView) convertView.findViewById(R.id.activity_time);
        holder.name = (EProfileTextView) convertView.findViewById(R.id.activity_screenname); 
        // Placement is set once here because the holder lives as long as the inflated row.
        holder.name.setPlacement(EProfileTextView.Placement.ACTIVITY);

        return holder;
    }

    /**
     * Only four notification types are handled; any other type reaches default and throws
     * IllegalArgumentException, so the list must hold only these four.
     */
    @SuppressWarnings("incomplete-switch")
	protected void fillNotificationData(ViewHolder holder, NotificationData notificationData) {
    	int id;
		switch (notificationData.getType()) {
        case WINK:
        	id = R.string.notification_list_body_wink;
            holder.icon.setImageResource(R.drawable.ic_notification_list_wink);
            break;
        case ASK_FOR_PHOTO:
        	id = R.string.notification_list_body_ask_for_a_photo;
            holder.icon.setImageResource(R.drawable.ic_notification_list_request_photo);
            break;
        case ASK_FOR_PHOTO_UPLOADED:
        	id = R.string.notification_list_body_ask_for_photo_uploaded;
            holder.icon.setImageResource(R.drawable.ic_notification_list_request_photo);
            break;
        case VISITOR:
        	id = R.string.notification_list_body_visitor;
            holder.icon.setImageResource(R.drawable.ic_notification_list_visitors);
            break;
			default:
				throw new IllegalArgumentException("Wrong notification type in list");
		}
		holder.body.setText(id);
		// The relative time text comes from getTimeDiffString applied to the notification's time.
		holder.time.setText(application.getDateTimeUtils().getTimeDiffString(notificationData.getTime()));
    }

    /**
     * Callers pass only users whose vCard is non-null, because bindScreenName reads the screen
     * name from it.
     */
    private void fillUserData(ViewHolder holder, User user) {
        bindScreenName(holder, user);
        holder.userPhotoSection.bindData(user);
    }

    protected void bindScreenName(ViewHolder holder, User user) {
    	holder.name.setText(user.getVCard().getScreenName());
    	holder.name.bindUser(user);
    }

    /**
     * Redraws the list only when the operation succeeded and returned a user, so rows can rebind
     * with the new data.
     */
    protected OperationCallback<User> userCallback = new OperationCallback<User>() {
        @Override
        public void callback(OperationCallback.ResultEntry<User> resultEntry) {
            User user = resultEntry.item;
            if (resultEntry.exception == null) {
                if (user != null) {
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The state is only stored and returned here; getView does not read it.
     */
    public NotificationListFragment.State getState() {
		return state;
	}

	public void setState(NotificationListFragment.State state) {
		this.state = state;
	}

	public List<NotificationData> getItems() {
		return activities;
	}
}
