/*
 * Lists notifications, with an optional filter by notification type and two modes: NORMAL (single
 * choice) and MARK (multiple choice). In MARK mode, checked notifications are collected in a list
 * that the adapter receives by reference, so selecting, clearing and reading all go through the
 * same list. The filter type is saved as its ordinal and applied again in initUI after recreation.
 * When the fragment is destroyed, its items are grouped by type and marked read through the wink,
 * visitor and ask-for managers. A long-click listener must be given through the setter before
 * onActivityCreated, because it is applied to the list only there.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.ui.adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends
		AbstractListFragment<NotificationData> {
	
	/**
	 * Null means no filter is active; otherwise it is reapplied on recreation.
	 */
	private NotificationData.NotificationType currentFilterType;

	private AdapterView.OnItemLongClickListener onItemLongClickListener;

	private NotificationManager notificationManager;

	/**
	 * The same instance is handed to NotificationAdapter, so changes here show in the adapter
	 * after refresh.
	 */
	protected final List<NotificationData> checkeds = new ArrayList<NotificationData>();

	/**
	 * Kept from onCreateView so that initUI, called later from onActivityCreated, can read the
	 * saved filter.
	 */
	private Bundle savedInstanceState;

	public enum State {
		NORMAL, MARK;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_notification_list, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		notificationManager = application.getNotificationManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemLongClickListener(onItemLongClickListener);
		initUI();
	}

	protected void initUI() {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(NotificationData.NotificationType.class.getName())) {
			// The type is restored by ordinal, so the enum's constant order must be the same when
			// saving and when restoring.
			currentFilterType = NotificationData.NotificationType.values()[savedInstanceState
					.getInt(NotificationData.NotificationType.class.getName())];
		}

		if(currentFilterType != null){
			filterItems(currentFilterType);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (currentFilterType != null) {
			outState.putInt(NotificationData.NotificationType.class.getName(),
					currentFilterType.ordinal());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected List<NotificationData> createItems() {
		return notificationManager.getItems();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new NotificationAdapter(
				activity, items, checkeds);
	}

	@Override
	protected AdapterView.OnItemClickListener createOnListItemClickListener() {
		return null;
	}

	public void filterItems(NotificationData.NotificationType notificationType) {
		currentFilterType = notificationType;
		// The type is remembered even when the list has no adapter yet; a null type sends a null
		// filter string.
		Filterable adapter = (Filterable) getListView().getAdapter();
		if (adapter != null) {
			String filterString = null;
			if (notificationType != null) {
				filterString = notificationType.toString();
			}
			adapter.getFilter().filter(filterString);
		}
	}

	@Override
	public void onDestroy() {
		setNotificationsAsRead();
		super.onDestroy();
	}

	private void setNotificationsAsRead() {
		// Only wink, visitor and the two ask-for-photo types are collected; any other type is
		// skipped. All three managers are called even when their list is empty.
		if (items != null) {
			List<Wink> winksList = new ArrayList<Wink>();
			List<Visitor> visitorsList = new ArrayList<Visitor>();
			List<AskForActivity> askForPhotoList = new ArrayList<AskForActivity>();
			for (NotificationData notification : items) {
				switch (notification.getType()) {
				case WINK:
					winksList.add((Wink) notification.getData());
					break;
				case ASK_FOR_PHOTO:
				case ASK_FOR_PHOTO_UPLOADED:
					askForPhotoList.add((AskForActivity) notification.getData());
					break;
				case VISITOR:
					visitorsList.add((Visitor) notification.getData());
					break;
				}
			}
			application.getWinkManager().setItemsRead(winksList);
			application.getVisitorsManager().setItemsRead(visitorsList);
			application.getAskForManager().setItemsRead(askForPhotoList);
		}
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public State getState() {
		// The adapter is cast to NotificationAdapter, which createAdapter always returns.
		return ((NotificationAdapter) adapter).getState();
	}

	public void changeState(State state) {
		((NotificationAdapter) adapter).setState(state);
		// NORMAL gives single choice and MARK gives multiple choice; refresh then redraws the rows
		// for the new state.
		if (state == State.NORMAL) {
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
		if (state == State.MARK) {
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		}
		refresh();
	}

	public void deselectAll() {
		// Checked items are cleared even when the view is gone; the list's choices are cleared and
		// refreshed only while the view exists.
		checkeds.clear();
		if (getView() != null) {
			if (getListView() != null) {
				getListView().clearChoices();
				refresh();
			}
		}
	}

	public NotificationData getNotificationByPosition(int itemIndex) {
		return ((NotificationAdapter) adapter).getItems().get(itemIndex);
	}

	public void selectNotification(NotificationData notification) {
		if (getView() != null && adapter != null) {
			// Selection toggles only in MARK state: a checked notification is unchecked and vice
			// versa, and the list row at the adapter's index for it is updated to match.
			if (getState() == State.MARK) {
				if (checkeds.contains(notification)) {
					checkeds.remove(notification);
				} else {
					checkeds.add(notification);
				}
				int index = ((NotificationAdapter) adapter).getItems().indexOf(
						notification);
				getListView().setItemChecked(index,
						checkeds.contains(notification));
			}
		}
	}

	public List<NotificationData> getCheckedNotifications() {
		// Returns the live list shared with the adapter, not a copy.
		return checkeds;
	}

}
