/*
 * Callback for AdvancedObservable, called once per notifyObservers with the full data and both
 * change sets.
 */
package com.galbeto.sdk.util;

public interface AdvancedObserver<T> {

    /**
     * @param observable  the observable that changed
     * @param allData     all data it holds now
     * @param addedData   data added by this change
     * @param removedData data removed by this change
     */
    void update(AdvancedObservable<T> observable, T allData, T addedData, T removedData);
}
