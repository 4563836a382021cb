/*
 * One-shot service: if a member is logged in, it sends an ActivitiesAction and then stops itself.
 * Results are handled elsewhere, and START_NOT_STICKY keeps the system from restarting the service
 * after it is killed.
 */
package com.galbeto.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.NetworkManager;

import tn.phoenix.api.actions.ActivitiesAction;

/**
 * Started by the application's alarm: asks the server for new activities of the signed-in member
 * (winks, visits, mails). The managers registered for ActivitiesAction take the result.
 */
public class ActivityService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkManager networkManager = ((DatingApplication) getApplication()).getNetworkManager();
        if (networkManager.isLoggedIn()) {
            networkManager.executePhoenixAction(new ActivitiesAction(false));
        }
        // stopSelf(startId) stops the service only if this is the latest start, so overlapping
        // starts don't cut each other short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
