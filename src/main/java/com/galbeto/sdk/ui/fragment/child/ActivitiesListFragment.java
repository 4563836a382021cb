package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventActionSectionChanged;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.ActivitiesListAdapter;
import com.galbeto.sdk.ui.fragment.NotificationListFragment;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.BannerListData;

public class ActivitiesListFragment extends NotificationListFragment implements IRemarketingBannerContainer {

    private final int REFRESH_DELAY = 1000;

    protected EventBus eventBus;

    protected NotificationManager notificationManager;

    protected List<NotificationData> activities = new ArrayList<NotificationData>();

    protected AdvancedObserver<List<NotificationData>> notificationObserver = new AdvancedObserver<List<NotificationData>>() {

        @Override
        public void update(AdvancedObservable<List<NotificationData>> observable, List<NotificationData> allData,
                           List<NotificationData> addedData, List<NotificationData> removedData) {
            refreshData();
            refresh();
        }
    };

    private AdvancedObserver<List<Visitor>> visitorsObserver = new AdvancedObserver<List<Visitor>>() {

        @Override
        public void update(AdvancedObservable<List<Visitor>> observable, List<Visitor> allData,
                           List<Visitor> addedData, List<Visitor> removedData) {
            refreshData();
            refresh();
            application.getVisitorsManager().deleteObserver(visitorsObserver);
        }
    };

    private AdvancedObserver<List<Wink>> winksObserver = new AdvancedObserver<List<Wink>>() {

        @Override
        public void update(AdvancedObservable<List<Wink>> observable, List<Wink> allData, List<Wink> addedData,
                           List<Wink> removedData) {
            refreshData();
            refresh();
        }
    };

    private BannerImageView remarketingBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activities_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();
    }

    @Override
    protected void initListView() {
        super.initListView();
        RemarketingManager remarketingManager = application.getRemarketingManager();
        if (!items.isEmpty() && remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
            remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
        }
    }

    @Override
    public void bindBannerData(BannerListData bannerData) {
        remarketingBanner.bindBannerData(bannerData);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected List<NotificationData> createItems() {
        refreshData();
        return activities;
    }

    @Override
    public NotificationData getNotificationByPosition(int itemIndex) {
        return ((ActivitiesListAdapter) getAdapter()).getItems().get(itemIndex);
    }

    /**
     * Change list state - normal or selection state
     *
     * @param state
     */
    @Override
    public void changeState(State state) {
        // check if fragment is alive
        if (getView() != null) {
            // set state to adapter
            ((ActivitiesListAdapter) getAdapter()).setState(state);
            // if state is normal
            if (state == State.NORMAL) {
                // clear checked items
                getListView().clearChoices();
                // postpone setting list's choice mode to ListView.CHOICE_MODE_NONE
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                getListView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }
                }, 100);

            }

            // if state is MARK
            if (state == State.MARK) {
                // set choice mode to multiple, to allow selection
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            refresh();
        }

    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ActivitiesListAdapter(activity, activities, checkeds);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        application.getWinkManager().addObserver(winksObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.getWinkManager().deleteObserver(winksObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this, BusEventActionSectionChanged.class, BusEventCurrentUserInfoReceived.class);
        notificationManager.addObserver(notificationObserver);
        showBottomMenuNavigation();
        application.getNetworkManager().registerServerAction(this, ProfileAction.class);

        // Track Page view
        application.getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.ACTIVITIES_ALL);
    }

    protected void showBottomMenuNavigation() {
        application.getFragmentMediator().showBottomMenuNavigation();
    }

    @Override
    public void onStop() {
        super.onStop();
        notificationManager.deleteObserver(notificationObserver);
        application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        eventBus.unregister(this);
    }

    protected void refreshData() {
        activities.clear();
        activities.addAll(notificationManager.getActivities());
    }

    /**
     * on Event - {@link BusEventActionSectionChanged}
     *
     * @param event
     */
    public void onEventMainThread(BusEventActionSectionChanged event) {
        refresh();
    }

    /**
     * on Server action - {@link ProfileAction}
     *
     * @param action
     */
    public void onServerAction(ProfileAction action) {
        application.getNetworkManager().unregisterServerAction(this, ProfileAction.class);
        if (action.isSuccess()) {
            getView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refresh();
                }
            }, REFRESH_DELAY);
        }
    }

    @Override
    public void refresh() {
        if (getView() != null) adapter.notifyDataSetChanged();
    }

    protected int getBottomMenuHeight() {
        return application.getFragmentMediator().getBottomMenuHeight();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // set list listener
        setOnItemLongClickListener(longClickListener);
        notificationManager = application.getNotificationManager();
        eventBus = application.getEventBus();
        super.onActivityCreated(savedInstanceState);
        refresh();

        if (activities.size() == 0) {
            application.getVisitorsManager().addObserver(visitorsObserver);
        }

        setFooterDummyHeight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        application.getVisitorsManager().deleteObserver(visitorsObserver);
    }

    public void setFooterDummyHeight() {
        View footerDummy = getView().findViewById(R.id.footer_dummy);
        if (footerDummy != null) {
            footerDummy.getLayoutParams().height = application.getFragmentMediator().getBottomMenuHeight();
            footerDummy.requestLayout();
        }
    }

    /**
     * DatingApplication event - BusEventCurrentUserInfoReceived
     *
     * @param action
     */
    public void onEvent(BusEventCurrentUserInfoReceived action) {
        activities.clear();
        activities.addAll(notificationManager.getActivities());
        refresh();
    }

    @Override
    public State getState() {
        return ((ActivitiesListAdapter) getAdapter()).getState();
    }

    /**
     * List item click listener
     */
    @Override
    protected AdapterView.OnItemClickListener createOnListItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemIndex = getListItemIndex(position);

                if (getState() == State.MARK) {
                    selectNotification(position);
                } else {
                    NotificationData notification = (NotificationData) getAdapter().getItem(itemIndex);
                    application.getFragmentMediator().showNotification(notification, false);
                    setActivityAsRead(notification);
                }
            }
        };
    }

    protected int getListItemIndex(int position){
        return position;
    }

    /**
     * marks the item behind the notification as read and clears
     * the notification's unread flag
     *
     * @param notification notification
     */
    protected void setActivityAsRead(NotificationData notification) {
        switch (notification.getType()) {
            case VISITOR:
                application.getVisitorsManager().setItemRead(notification);
                break;
            case WINK:
                Wink wink = (Wink) notification.getData();
                application.getWinkManager().setItemRead(wink);
                break;
            case ASK_FOR_PHOTO:
            case ASK_FOR_PHOTO_UPLOADED:
                AskForActivity askFor = (AskForActivity) notification.getData();
                application.getAskForManager().setItemRead(askFor);
                break;
        }
        notification.setIsUnread(false);
    }

    /**
     * Interface callback - on list long item click listener
     */
    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
            if (getState() == State.NORMAL) {
                changeState(State.MARK);
                deselectAll();
                refresh();
                selectNotification(pos);
                activity.startSupportActionMode(new ActionMode.Callback() {

                    @Override
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        actionMode.getMenuInflater().inflate(R.menu.menu_favorites_action, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.action_remove) {
                            activities.removeAll(getCheckedNotifications());
                            notificationManager.deleteNotifications(getCheckedNotifications());
                        }
                        actionMode.finish();
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {
                        changeState(State.NORMAL);
                        deselectAll();
                        if (getView() != null) {
                            adapter.notifyDataSetChanged();
                            getListView().invalidate();
                        }
                    }
                });
            }

            return true;
        }
    };

    /**
     * Switch item selection
     *
     * @param position item position in the list - <b>NOT IN THE ADAPTER</b>
     */
    public void selectNotification(int position) {
        NotificationData notification = getNotificationByPosition(position);
        if (getView() != null && getAdapter() != null && getState() == State.MARK) {
            if (checkeds.contains(notification)) {
                checkeds.remove(notification);
            } else {
                checkeds.add(notification);
            }

            // get item position from adapter
            int index = ((ActivitiesListAdapter) getAdapter()).getItems().indexOf(notification);
            getListView().setItemChecked(index, checkeds.contains(notification));
        }
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }
}
