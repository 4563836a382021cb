/*
 * Moves a separate view vertically in step with the grid's scrolling: it is hidden as the content
 * moves up and revealed as it comes back. At construction the grid installs its own scroll
 * listener and forwards every callback to the listener a caller sets, so setOnScrollListener only
 * changes the forwarding target. Each onScroll compares the first child's row and top with the
 * values saved by the previous call. The pixel difference is added to an offset clamped between
 * minus the view's height and zero. Setting the view or refreshing the data restarts tracking and
 * shows the view fully.
 */
package com.galbeto.sdk.ui.widget.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a quick-return view: the view slides up out of sight while the grid scrolls
 * down and slides back as soon as the grid scrolls up. The grid's own scroll listener still gets
 * every callback.
 */
public class QuickReturnGridView extends GridView {

    private View quickReturnView;
    private OnScrollListener externalScrollListener;

    /**
     * -1 means no earlier position is known, so the next onScroll only records a baseline and does
     * not move the view.
     */
    private int lastFirstVisible = -1;
    private int lastFirstTop;
    private float quickReturnOffset;

    public QuickReturnGridView(Context context) {
        super(context);
        init();
    }

    public QuickReturnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickReturnGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is called because the overridden setter below only stores the caller's listener,
        // while this internal listener must stay installed.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateQuickReturn(firstVisibleItem);
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored, not installed: callbacks reach it only through the internal listener.
        externalScrollListener = listener;
    }

    public void setQuickReturnView(View view) {
        quickReturnView = view;
        resetQuickReturn();
    }

    /**
     * Tells the adapter its data changed and brings the quick-return view back.
     */
    public void notifyDataSetChanged() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        resetQuickReturn();
    }

    private void resetQuickReturn() {
        lastFirstVisible = -1;
        quickReturnOffset = 0;
        if (quickReturnView != null) {
            quickReturnView.setTranslationY(0);
        }
    }

    private void updateQuickReturn(int firstVisibleItem) {
        if (quickReturnView == null || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int top = first.getTop();
        // Rows are compared, not item positions. With 3 columns, items 0 to 2 share row 0, so
        // scrolling within a row changes only the top. A column count below 1 is treated as 1.
        int firstRow = firstVisibleItem / Math.max(getNumColumns(), 1);
        if (lastFirstVisible >= 0) {
            int delta;
            int lastRow = lastFirstVisible / Math.max(getNumColumns(), 1);
            if (firstRow == lastRow) {
                delta = top - lastFirstTop;
            } else if (firstRow > lastRow) {
                // Each row crossed counts as one child height. Example: height 100, previous top
                // -80, one row further with new top -20: delta = -20 + 80 - 100 = -40, so the
                // content moved up 40 pixels.
                delta = top - lastFirstTop - first.getHeight() * (firstRow - lastRow);
            } else {
                delta = top - lastFirstTop + first.getHeight() * (lastRow - firstRow);
            }
            int height = quickReturnView.getHeight();
            // A negative delta (content moving up) pushes the view up. The clamp keeps it between
            // fully hidden (-height) and fully shown (0).
            quickReturnOffset = Math.max(-height, Math.min(0, quickReturnOffset + delta));
            // At the start of the list the view may not stay hidden further than the first item's
            // distance from the padding. When top equals the top padding the offset becomes 0, so
            // the view is fully shown again.
            if (firstVisibleItem == 0 && top >= getPaddingTop() - height) {
                quickReturnOffset = Math.max(quickReturnOffset, Math.min(0, top - getPaddingTop()));
            }
            quickReturnView.setTranslationY(quickReturnOffset);
        }
        // Saved even on the first call, so the next call has a baseline.
        lastFirstVisible = firstVisibleItem;
        lastFirstTop = top;
    }
}
