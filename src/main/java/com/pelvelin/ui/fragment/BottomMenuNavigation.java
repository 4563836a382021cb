/*
 * Makes the bottom menu follow the wink manager as well, so its counters refresh on wink changes.
 * The observer is added in bindObservers and removed in unbindObservers, each time after the
 * parent's own work.
 */
package com.pelvelin.ui.fragment;

import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.List;

public class BottomMenuNavigation extends com.galbeto.sdk.ui.fragment.BottomMenuNavigation {

    @Override
    protected void bindObservers() {
        super.bindObservers();
        application.getWinkManager().addObserver(winkObserver);
    }

    @Override
    protected void unbindObservers() {
        super.unbindObservers();
        application.getWinkManager().deleteObserver(winkObserver);
    }

    private AdvancedObserver<List<Wink>> winkObserver = new AdvancedObserver<List<Wink>>() {
        @Override
        public void update(AdvancedObservable<List<Wink>> observable, List<Wink> allData, List<Wink> addedData, List<Wink> removedData) {
            // The added and removed lists are ignored, and any change refreshes all counters.
            updateCounters();
        }
    };
}
