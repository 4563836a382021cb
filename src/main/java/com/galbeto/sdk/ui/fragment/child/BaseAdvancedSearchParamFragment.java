/*
 * Holds the shared SearchData and a finish listener, both set by the host; onEditFinish first lets
 * the subclass save its fields, then notifies the listener.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.model.SearchData;

/**
 * A pane that edits part of the search criteria in place. When the edit is finished the pane
 * writes its values into the search data and tells the listener.
 */
public abstract class BaseAdvancedSearchParamFragment extends Fragment {

    public interface OnSearchCriteriaEditFinish {
        void onEditFinish();
    }

    protected SearchData searchData;
    private OnSearchCriteriaEditFinish onEditFinish;

    public void setSearchData(SearchData searchData) {
        this.searchData = searchData;
    }

    public void setOnEditFinish(OnSearchCriteriaEditFinish onEditFinish) {
        this.onEditFinish = onEditFinish;
    }

    public void onEditFinish() {
        // Saving needs both the data and a live view to read from; without either the listener is
        // still told the edit ended.
        if (searchData != null && getView() != null) {
            saveSearchData();
        }
        if (onEditFinish != null) {
            onEditFinish.onEditFinish();
        }
    }

    /**
     * Writes the pane's values into searchData.
     */
    protected abstract void saveSearchData();
}
