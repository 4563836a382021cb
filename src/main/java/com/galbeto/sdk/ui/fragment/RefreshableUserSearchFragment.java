package com.galbeto.sdk.ui.fragment;

import com.galbeto.sdk.model.User;

import java.util.List;

/**
 * Implemented by user search screens that accept data, refresh, scroll to top and show loading.
 */
public interface RefreshableUserSearchFragment {


    /**
     * Sets data to view. Data will be updated after calling of given method.
     * @param data list of related users.
     */
    void setData(List<User> data);
    void refresh();
    void smoothScrollToTop();
    void fastScrollToTop();
    void setLoadingState(boolean isLoading);
}
