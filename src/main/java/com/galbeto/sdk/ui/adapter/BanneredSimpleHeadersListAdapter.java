/*
 * Wraps another adapter and adds one banner row. Every position is checked against
 * getBannerPosition, which is -1 until bound banner data holds at least one banner and the user
 * list is non-empty. After that, the banner sits at min(3, wrapped count), and each later position
 * is moved back by one before it reaches the wrapped adapter. Changes in the wrapped adapter are
 * forwarded through an observer, and bindBannerData from the remarketing manager refreshes the
 * list.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;

import java.util.List;

import tn.phoenix.api.data.BannerListData;

/**
 * Wraps the plain search list (HeadersSearchListAdapter over the same users) and puts a
 * remarketing banner row after the first BANNER_AFTER users, once the banner of the placement has
 * arrived.
 */
public class BanneredSimpleHeadersListAdapter extends BaseAdapter implements IRemarketingBannerContainer {

    private static final int BANNER_AFTER = 3;

    protected final List<User> users;
    protected final HeadersSearchListAdapter wrappedAdapter;
    private final Context context;
    private BannerListData bannerData;
    private BannerImageView bannerView;

    public BanneredSimpleHeadersListAdapter(Context context, List<User> users, HeadersSearchListAdapter wrappedAdapter, RemarketingManager.RemarketingPlacement placement) {
        this.context = context;
        this.users = users;
        this.wrappedAdapter = wrappedAdapter;
        // The list observes only this adapter, so the wrapped adapter's notifications are passed
        // on. Without this, changes to the users would not redraw.
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
        RemarketingManager remarketingManager = ((DatingApplication) context.getApplicationContext()).getRemarketingManager();
        // When no banner is available for the placement, bannerData stays null and the adapter
        // passes every call straight through.
        if (remarketingManager.isBannersAvailable(placement)) {
            remarketingManager.requestBanner(this, placement);
        }
    }

    @Override
    public void bindBannerData(BannerListData bannerData) {
        this.bannerData = bannerData;
        notifyDataSetChanged();
    }

    /**
     * Example: with 10 users the banner is at 3, rows 0 to 2 are users, and rows 4 to 10 map to
     * users 3 to 9. With 2 users the banner is at 2, after the last user.
     */
    int getBannerPosition() {
        if (bannerData == null || bannerData.getBanners() == null || bannerData.getBanners().isEmpty()
                || users.isEmpty()) {
            return -1;
        }
        return Math.min(BANNER_AFTER, wrappedAdapter.getCount());
    }

    int toWrappedPosition(int position) {
        int bannerPosition = getBannerPosition();
        // The banner position itself maps unchanged, so callers test for the banner first.
        return bannerPosition >= 0 && position > bannerPosition ? position - 1 : position;
    }

    @Override
    public int getCount() {
        // Example: 10 users plus the banner give 11 rows.
        return wrappedAdapter.getCount() + (getBannerPosition() >= 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The banner row returns the BannerListData rather than a User, so callers of getItem must
        // check the type.
        return position == getBannerPosition() ? bannerData : wrappedAdapter.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every row after the banner shifts its id once the banner appears.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The banner type is the number right after the wrapped types. It is counted even while
        // there is no banner, because the view type count must not change.
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getBannerPosition()) {
            return wrappedAdapter.getViewTypeCount();
        }
        return wrappedAdapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != getBannerPosition() && wrappedAdapter.isEnabled(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == getBannerPosition()) {
            // Built on first display and returned for every later banner row; convertView is
            // ignored for this row.
            if (bannerView == null) {
                bannerView = new BannerImageView(context);
                bannerView.setAdjustViewBounds(true);
                bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                bannerView.bindBannerData(bannerData);
            }
            return bannerView;
        }
        return wrappedAdapter.getView(toWrappedPosition(position), convertView, parent);
    }
}
