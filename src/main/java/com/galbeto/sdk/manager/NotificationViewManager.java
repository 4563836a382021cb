/*
 * Overlays a single in-app notification row at the top of the visible activity's content view.
 * setCurrentActivity records which activity to draw into, held weakly so a closed activity is not
 * kept alive. processNewNotification builds the row through NotificationAdapter, attaches it and
 * schedules its removal after SHOW_TIME. onApplicationHide is the only removal path, used by the
 * timer, by a tap and by outside callers. At most one row exists at a time, tracked in
 * shownNotification, and since these methods touch views they belong on the main thread.
 */
package com.galbeto.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventOpenNotification;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.ui.adapter.NotificationAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows incoming in-app notifications over the current activity while the application is on
 * screen: a row of the notification list at the top, which opens the notification's target when
 * tapped and goes away by itself after a while.
 */
public class NotificationViewManager {

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls build only
     * one instance.
     */
    private static NotificationViewManager instance;

    protected DatingApplication application;

    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Milliseconds the row stays up, used as the postDelayed delay: 5000 means five seconds.
     */
    private static final long SHOW_TIME = 5000;

    /**
     * The row currently attached, or null; the delayed removal compares against it by identity.
     */
    private View shownNotification;

    private NotificationViewManager(Context context) {
        // The application context is cast, so construction throws ClassCastException if the
        // application is not a DatingApplication.
        application = (DatingApplication) context.getApplicationContext();
    }

    public static synchronized NotificationViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationViewManager(context);
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * A notification still on screen is taken away when the application is hidden.
     */
    public void onApplicationHide() {
        if (shownNotification != null) {
            // The parent is null when the view was already detached, so the removal is skipped in
            // that case.
            ViewGroup parent = (ViewGroup) shownNotification.getParent();
            if (parent != null) {
                parent.removeView(shownNotification);
            }
            shownNotification = null;
        }
    }

    /**
     * Shows the notification as a row of the notification list. Nothing is shown without a visible
     * activity or for a kind the member is not told of.
     */
    public void processNewNotification(final NotificationData notification) {
        Activity activity = currentActivity.get();
        if (activity == null || activity.isFinishing() || !application.isHaveUI()
                || notification.getType().getResource() == 0) {
            return;
        }
        // Any earlier row is removed first so two rows never stack.
        onApplicationHide();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        NotificationAdapter adapter = new NotificationAdapter(activity, Collections.singletonList(notification),
                new ArrayList<NotificationData>());
        // The adapter holds a one-item list, so position 0 is this notification; no recycled view
        // is passed in.
        final View view = adapter.getView(0, null, content);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed before the open event is posted, so it does not linger.
                onApplicationHide();
                application.getEventBus().post(new BusEventOpenNotification(notification));
            }
        });
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        shownNotification = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Identity check: if a newer notification replaced this one, the older timer
                // leaves the newer row alone. For example, A is shown at 0 s and B at 3 s; A's
                // timer fires at 5 s, sees B and does nothing, and B is removed at 8 s.
                if (shownNotification == view) {
                    onApplicationHide();
                }
            }
        }, SHOW_TIME);
    }
}
