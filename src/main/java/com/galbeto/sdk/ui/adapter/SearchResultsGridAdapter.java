/*
 * Grid of search results that can end in a payment banner. When the banner is available, the count
 * is users + fillers + 1: positions below users.size are users, the last position is the banner,
 * and the ones between are empty filler cells. Only user cells are enabled, and getItem returns
 * null past the users.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.banner.SearchPaymentBanner;

import java.util.ArrayList;

/**
 * The search results grid. When the search manager holds a payment action (the free results are
 * used up), the grid ends with the search payment banner, on a row of its own.
 */
public class SearchResultsGridAdapter extends UsersGridAdapter {

    private static final int TYPE_USER = 0;
    private static final int TYPE_FILLER = 1;
    private static final int TYPE_BANNER = 2;

    private final DatingApplication application;
    private SearchPaymentBanner paymentBanner;

    public SearchResultsGridAdapter(Context context, ArrayList<User> items, int columnCount) {
        super(context, items, columnCount);
        application = (DatingApplication) context.getApplicationContext();
    }

    /**
     * The banner shows only if there is at least one user and the search manager holds a non-empty
     * payment action.
     */
    public boolean isFooterBannerAvailable() {
        return !users.isEmpty() && !TextUtils.isEmpty(application.getSearchManager().getSearchPaymentAction());
    }

    /**
     * Empty cells that finish the last row of users, so the banner starts a new row.
     */
    private int getFillerCount() {
        // Example: 7 users in 3 columns leave 1, so 2 fillers. The count is 10 and the banner is
        // at 9, the first cell of a new row. With 6 users there are no fillers and the banner is
        // at 6.
        int rest = users.size() % columnsCount;
        return rest == 0 ? 0 : columnsCount - rest;
    }

    @Override
    public int getCount() {
        if (isFooterBannerAvailable()) {
            return users.size() + getFillerCount() + 1;
        }
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return position < users.size() ? users.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < users.size()) {
            return TYPE_USER;
        }
        // Without the banner the count equals users.size, so no position past the users is asked
        // for.
        return position == getCount() - 1 && isFooterBannerAvailable() ? TYPE_BANNER : TYPE_FILLER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_USER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                // Built once, with the application context, and reused. refresh runs on every bind
                // so it shows the current state.
                if (paymentBanner == null) {
                    paymentBanner = new SearchPaymentBanner(application, application.getString(R.string.search_payment_banner_text));
                    paymentBanner.setFooterViewEnabled(true);
                }
                paymentBanner.refresh();
                return paymentBanner;
            case TYPE_FILLER:
                // The view type guarantees that any convertView here is already a blank filler.
                return convertView != null ? convertView : new View(context);
            default:
                return super.getView(position, convertView, parent);
        }
    }
}
