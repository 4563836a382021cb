/*
 * Shows a tab strip for a ViewPager and adds a per-tab counter to each title. Counters are kept by
 * tab position and applied after every event that can rebuild or retitle the tabs: attaching a
 * pager, a data change, or a new counter. A counter set before a pager is attached is stored and
 * shown once the tabs exist.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab indicator whose tabs can show a counter after the page title, e.g. "MATCHED (3)". A zero
 * counter shows the plain title.
 */
public class CounterPageIndicator extends TabPageIndicator {

    /**
     * Kept here because applyCounters needs the pager's adapter for titles and page count.
     */
    private ViewPager viewPager;
    /**
     * Position to counter; a position with no entry reads as 0, which shows the plain title.
     */
    private final SparseIntArray counters = new SparseIntArray();

    public CounterPageIndicator(Context context) {
        super(context);
    }

    public CounterPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Set before the super call so the refresh below finds the pager.
        viewPager = view;
        super.setViewPager(view);
        // Applied after the base class has built the tabs, so the counters are not lost when the
        // titles are filled in.
        applyCounters();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The base rebuild writes plain titles again, so the stored counters are put back on top.
        applyCounters();
    }

    public void setCounter(int tabPosition, int count) {
        counters.put(tabPosition, count);
        applyCounters();
    }

    private void applyCounters() {
        // Returns early until a pager with an adapter is attached and the tab layout exists; the
        // stored counters stay for the next call.
        if (viewPager == null || viewPager.getAdapter() == null || getChildCount() == 0) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // The first child is taken as the row of tabs.
        ViewGroup tabLayout = (ViewGroup) getChildAt(0);
        // Stops at the shorter of tab count and page count, so a stale tab list never asks the
        // adapter for a missing page.
        for (int i = 0; i < tabLayout.getChildCount() && i < adapter.getCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            if (tab instanceof TextView) {
                CharSequence title = adapter.getPageTitle(i);
                if (title == null) {
                    title = "";
                }
                // A count of zero or less shows the plain title; a null title shows an empty
                // string or just the counter.
                int count = counters.get(i, 0);
                ((TextView) tab).setText(count > 0 ? title + " (" + count + ")" : title);
            }
        }
    }
}
