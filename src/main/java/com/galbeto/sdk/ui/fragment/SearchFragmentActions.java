/*
 * Callback a search criteria form uses to start a search with the data the member entered.
 */
package com.galbeto.sdk.ui.fragment;

import com.galbeto.sdk.model.SearchData;

public interface SearchFragmentActions {

    void onSearchClick(SearchData searchData);
}
