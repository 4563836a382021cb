/*
 * Pager adapter base that holds the photo list and context for subclasses and counts a null list
 * as empty. The page view returned by instantiateItem is the page's key, and that same view is
 * removed from the container when the page is destroyed.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * Pager adapter over a list of photos. Subclasses build the page views in instantiateItem; each
 * page view is its own key.
 */
public class ZoomGalleryAdapter extends PagerAdapter {

    protected Context application;
    protected List<Photo> items;

    public ZoomGalleryAdapter(Context context, List<Photo> items) {
        this.application = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check, which works only because the key object is the page view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
