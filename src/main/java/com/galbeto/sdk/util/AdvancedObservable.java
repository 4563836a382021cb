/*
 * Keeps a locked list of observers without nulls or duplicates and calls each observer's update
 * with itself and the three values given to notifyObservers.
 */
package com.galbeto.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds observers of data T and tells each of them the whole data together with what was added
 * and what was removed.
 */
public class AdvancedObservable<T> {

    private final List<AdvancedObserver<T>> observers = new ArrayList<AdvancedObserver<T>>();

    public void addObserver(AdvancedObserver<T> observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void deleteObserver(AdvancedObserver<T> observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Observers may delete themselves while being notified: a copy of the list is walked.
     */
    public void notifyObservers(T allData, T addedData, T removedData) {
        List<AdvancedObserver<T>> copy;
        synchronized (observers) {
            // Only the copy is taken under the lock, and updates run outside it. An observer may
            // therefore add or delete observers during a notification, and those changes apply
            // from the next notification.
            copy = new ArrayList<AdvancedObserver<T>>(observers);
        }
        for (AdvancedObserver<T> observer : copy) {
            observer.update(this, allData, addedData, removedData);
        }
    }
}
