/*
 * Gives content screens an empty root that injectViewById fills with a layout. onActivityCreated
 * takes the child fragment manager and the drawer, restores saved state, then locks or unlocks the
 * right drawer. onStart registers on the event bus for errors, and also for the login while not
 * logged in; onStop removes both. Only fragments without a parent fragment set the drawer lock or
 * make themselves MainActivity's current content in onResume.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.animation.ActionBarContainer;

/**
 * A screen shown in the activity's content container. It does not call initUI(): subclasses set
 * up their views themselves once their data is there.
 */
public abstract class BaseContentFragment extends BaseFragment {

    protected DrawerLayout drawerLayout;
    protected FragmentManager fragmentManager;
    protected PreferenceManager preferenceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferenceManager = getApplication().getPreferenceManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty root that injectViewById fills with the subclass's layout.
        return new FrameLayout(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        // May be null; the drawer lock setup below is then skipped.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.activity_main_root);
        if (savedInstanceState != null) {
            // Runs only when the fragment is recreated; the hook does nothing by default.
            restoreState(savedInstanceState);
        }
        if (needSetFragmentAsCurrentContent() && drawerLayout != null) {
            // Screens with a right menu unlock the drawer and build the menu; all others lock it
            // closed, so a swipe cannot open it.
            if (hasRightDrawerMenu()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                initRightMenu();
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        }
    }

    protected void injectViewById(int layoutId) {
        // Needs the FrameLayout from onCreateView, so call it only once the view exists. Removing
        // the old children lets a later call swap layouts.
        ViewGroup root = (ViewGroup) getView();
        root.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, root, true);
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclasses that wait for the login get onEvent(BusEventLogin) once it happens.
        if (getApplication().getNetworkManager().isLoggedIn()) {
            getApplication().getEventBus().register(this, BusEventSomethingWentWrong.class);
        } else {
            getApplication().getEventBus().register(this, BusEventLogin.class, BusEventSomethingWentWrong.class);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Names both event types, so whichever registration onStart made is undone.
        getApplication().getEventBus().unregister(this, BusEventLogin.class, BusEventSomethingWentWrong.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Child content fragments do not claim to be the activity's current content.
        if (needSetFragmentAsCurrentContent() && activity instanceof MainActivity) {
            ((MainActivity) activity).setCurrentContentFragment(this);
            getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
        }
    }

    public void onEvent(BusEventLogin event) {
        // The login is handled once; error events stay registered until onStop.
        getApplication().getEventBus().unregister(this, BusEventLogin.class);
    }

    public void onEvent(BusEventSomethingWentWrong event) {
        // An error ends any action bar progress this screen started.
        hideActionBarProgress();
    }

    /**
     * A content fragment nested in another one (a child) is not the activity's current content.
     */
    public boolean needSetFragmentAsCurrentContent() {
        return getParentFragment() == null;
    }

    public FragmentMediator getFragmentMediator() {
        return getApplication().getFragmentMediator();
    }

    public String getTitle() {
        return getApplication().getString(R.string.app_name);
    }

    public int getActionBarTitleView() {
        return R.layout.action_bar_title;
    }

    public ActionBarContainer getActionBarContainer() {
        // Builds a new container on every call, from the title layout and getTitle().
        return new ActionBarContainer(getActionBarTitleView(), getTitle());
    }

    public boolean isOwnActionBarTitle() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        createOptionsMenu(menu, inflater);
    }

    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean hasRightDrawerMenu() {
        return false;
    }

    public void openRightMenu() {
        // This and the other drawer methods use the drawer found in onActivityCreated.
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void closeRightMenu() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public boolean isRightMenuOpened() {
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void openLeftMenu() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }
}
