/*
 * Chooses the search screen's child fragments: the results list depends on the device's platform
 * version, and the parameters come from this package's fragment.
 */
package com.pelvelin.ui.fragment;

import android.os.Build;

import com.pelvelin.ui.fragment.child.SearchParamsFragment;
import com.pelvelin.ui.fragment.child.SearchResultListFragment;
import com.pelvelin.ui.fragment.child.SearchResultListFragmentAPI8;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;

public class SearchFragmentMain extends com.galbeto.sdk.ui.fragment.SearchFragmentMain {

    @Override
    protected RefreshableUserSearchFragment createListFragment() {
        // HONEYCOMB_MR1 is API 12. Devices at or above it get the sticky-header list, and older
        // ones get the API 8 headers list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return new SearchResultListFragment();
        } else {
            return new SearchResultListFragmentAPI8();
        }
    }

    @Override
    protected SearchParamsFragment createSearchParamsFragment() {
        return new SearchParamsFragment();
    }
}
