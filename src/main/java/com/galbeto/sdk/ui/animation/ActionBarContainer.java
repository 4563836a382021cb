/*
 * Holds a layout resource, a title and optional left and right drawables, and builds a view from
 * them when asked. createView inflates the layout without attaching it and fills the first
 * TextView found by a depth-first walk. The drawables can be set after construction and apply to
 * views created afterwards.
 */
package com.galbeto.sdk.ui.animation;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What the action bar shows for a screen: a title layout, the title and optional drawables at
 * either side of it.
 */
public class ActionBarContainer {

    private final int titleLayoutResId;
    private final String title;
    private Drawable drawableLeft;
    private Drawable drawableRight;

    public ActionBarContainer(int titleLayoutResId, String title) {
        this.titleLayoutResId = titleLayoutResId;
        this.title = title;
    }

    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
    }

    /**
     * Inflates the title layout and puts the title and drawables on its first TextView.
     */
    View createView(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching to the caller; the parent only supplies
        // layout params.
        View view = inflater.inflate(titleLayoutResId, parent, false);
        TextView titleView = findTextView(view);
        if (titleView != null) {
            titleView.setText(title);
            // Top and bottom are always empty, and a null left or right drawable leaves that side
            // empty too.
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
        }
        return view;
    }

    /**
     * The root wins if it is itself a TextView; otherwise children are searched depth-first in
     * index order. Returns null when the tree has no TextView, and createView then returns the
     * view unfilled.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
