/*
 * Supplies the common plumbing for the app's screens. On attach it caches the hosting
 * BaseActivity, the application, the activity's support action bar and the application's
 * FragmentMediator, so subclasses can use these fields from then on. Progress calls are passed to
 * the activity only while one is set. Child transitions come from this fragment's own child
 * fragment manager.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment implements BaseActivity.BackPressListener {

    protected ActionBar actionBar;
    protected BaseActivity activity;
    protected FragmentMediator fragmentMediator;

    private DatingApplication datingApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity, and the action bar lookup below relies
        // on this field, so this assignment must stay first.
        this.activity = (BaseActivity) activity;
        datingApplication = (DatingApplication) activity.getApplication();
        actionBar = this.activity.getSupportActionBar();
        fragmentMediator = datingApplication.getFragmentMediator();
    }

    public DatingApplication getApplication() {
        return datingApplication;
    }

    public DialogHelper getDialogHelper() {
        return datingApplication.getDialogHelper();
    }

    /**
     * A child transaction that fades from the shown fragment to the next one; the first screen
     * (no fragment shown yet) appears without a transition.
     */
    protected FragmentTransaction getAnimatedTransaction(Fragment from, Fragment to) {
        // The transaction is begun on the child manager, so it changes only fragments nested
        // inside this one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (from != null && to != null) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return transaction;
    }

    public void showActionBarProgress(boolean setActivityEnabled) {
        if (activity != null) {
            activity.showActionBarProgress(setActivityEnabled);
        }
    }

    public void hideActionBarProgress() {
        if (activity != null) {
            activity.hideActionBarProgress();
        }
    }

    @Override
    public boolean onBackPressed() {
        // By default the press is left to the activity; a subclass returns true when it consumes
        // the press.
        return false;
    }

    public String getTagForFragment() {
        // The tag is the simple class name, so two instances of the same class share one tag.
        return getClass().getSimpleName();
    }

    protected void initRightMenu() {
    }
}
