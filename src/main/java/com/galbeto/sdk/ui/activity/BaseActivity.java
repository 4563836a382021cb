/*
 * Base for the SDK's activities: onCreate takes the application and the support action bar and
 * sets the bar up for a custom view, and a subclass may then put a hidden small progress into that
 * custom view. Progress-visibility events from the application's event bus are received only while
 * the activity is resumed, because registration happens in onResume and is undone in onPause. Each
 * event shows or hides the progress and sets isActivityEnabled. Showing may disable the activity,
 * and hiding always re-enables it.
 */
package com.galbeto.sdk.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.ui.DialogHelper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Asked before the content fragment when back is pressed; true means the press was consumed.
     */
    public interface BackPressListener {
        boolean onBackPressed();
    }

    protected DatingApplication application;
    protected ActionBar actionBar;
    protected boolean isActivityEnabled = true;
    protected BackPressListener backPressListener;

    private boolean isActivityResumed;
    private ProgressBar progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be set before initActionBar, whose overrides read it.
        application = (DatingApplication) getApplication();
        actionBar = getSupportActionBar();
        initActionBar();
    }

    protected abstract int getLayoutId();

    /**
     * Runs inside onCreate, so overrides run before the subclass's own onCreate body continues.
     * Hiding the title and home leaves only the custom view on the bar.
     */
    protected void initActionBar() {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Puts a small indeterminate progress at the end of the action bar's custom view, hidden.
     */
    protected void initProgressView() {
        // Call this only after a custom view has been set on the bar. Otherwise the progress is
        // created but never attached, and show or hide only toggle a detached view.
        progressView = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.GONE);
        View customView = actionBar.getCustomView();
        if (customView instanceof ViewGroup) {
            ((ViewGroup) customView).addView(progressView);
        }
    }

    public void showActionBarProgress(boolean setActivityEnabled) {
        // progressView stays null until initProgressView runs, so activities without a progress
        // still get their enabled flag updated.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        setActivityEnabled(setActivityEnabled);
    }

    public void hideActionBarProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        setActivityEnabled(true);
    }

    /**
     * Both showActionBarProgress and hideActionBarProgress go through this method, so an override
     * sees every change of the flag.
     */
    protected synchronized void setActivityEnabled(boolean isEnabled) {
        isActivityEnabled = isEnabled;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public DialogHelper getDialogHelper() {
        return application.getDialogHelper();
    }

    public boolean isActivityResumed() {
        return isActivityResumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set after super.onResume and cleared before super.onPause, so it reads true
        // only between those two calls.
        isActivityResumed = true;
        registerEventBusOnResume();
    }

    @Override
    protected void onPause() {
        isActivityResumed = false;
        unregisterEventBusOnPause();
        super.onPause();
    }

    /**
     * Overrides that listen for more event types should keep this registration, and the matching
     * unregister in unregisterEventBusOnPause.
     */
    protected void registerEventBusOnResume() {
        application.getEventBus().register(this, BusEventChangeProgressVisibility.class);
    }

    protected void unregisterEventBusOnPause() {
        application.getEventBus().unregister(this, BusEventChangeProgressVisibility.class);
    }

    /**
     * isUIEnabled becomes the enabled flag. For example, a show event with the UI disabled leaves
     * isActivityEnabled false until a hide event arrives.
     */
    public void onEventMainThread(BusEventChangeProgressVisibility event) {
        if (event.isShowProgress()) {
            showActionBarProgress(event.isUIEnabled());
        } else {
            hideActionBarProgress();
        }
    }
}
