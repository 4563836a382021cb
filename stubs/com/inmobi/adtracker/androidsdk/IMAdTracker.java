// Stand-in for the InMobi ad tracker (not served): counts the download goals it is told of.
package com.inmobi.adtracker.androidsdk;

public class IMAdTracker {

    private static final IMAdTracker instance = new IMAdTracker();
    private int downloadGoals;

    public static IMAdTracker getInstance() {
        return instance;
    }

    public void reportAppDownloadGoal() {
        downloadGoals++;
    }
}
