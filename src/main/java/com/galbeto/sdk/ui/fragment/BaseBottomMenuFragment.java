/*
 * onAttach caches the application, the analytics manager and the event bus. onActivityCreated then
 * calls initUI and posts BusEventBottomMenuCreated. getMenuViews gives the menu's views to whoever
 * needs them.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventBottomMenuCreated;
import com.galbeto.sdk.manager.TrackingGTMManager;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A menu shown in the activity's bottom container. The base calls initUI() once the view exists
 * and then tells the bus that the menu is there.
 */
public abstract class BaseBottomMenuFragment extends Fragment {

    protected DatingApplication application;
    protected TrackingGTMManager analyticsManager;
    protected EventBus eventBus;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) activity.getApplication();
        analyticsManager = application.getGoogleAnalyticsManager();
        eventBus = application.getEventBus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        // Posted after initUI, so a receiver finds the menu views already set up.
        eventBus.post(new BusEventBottomMenuCreated());
    }

    protected abstract void initUI();

    protected abstract List<View> getMenuViews();
}
