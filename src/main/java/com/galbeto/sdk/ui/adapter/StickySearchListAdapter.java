/*
 * Search list with sticky headers. Rows come from the superclass, with status, basics and city
 * hidden. getHeaderView builds those fields into a separate header built in code, which is
 * recycled through its tag. getHeaderId returns the position, so every user has a header of their
 * own. Both animation hooks return false here. Subclasses can override them and compare positions
 * with the last-animated fields to animate only rows not animated before.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The search list with sticky headers: every user has a header (online status, "screen name,
 * age", city) that stays at the top while the user's photo row scrolls under it. Rows and headers
 * may slide in the first time they are shown (needToAnimateItem / needToAnimateHeaderItem; off by
 * default).
 */
public class StickySearchListAdapter extends HeadersSearchListAdapter implements StickyListHeadersAdapter {

    /**
     * Milliseconds, used for both the fade and the slide.
     */
    private static final long ANIMATION_DURATION = 400;

    /**
     * -1 means nothing has been animated yet. Each is set to the position last animated, for the
     * hooks to compare with.
     */
    protected int lastAnimatedItemPosition = -1;
    protected int lastHeaderAnimatedItemPosition = -1;

    private final Context context;

    public StickySearchListAdapter(Context context, List<User> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The status, basics and city live in the sticky header.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.status.setVisibility(View.GONE);
        holder.basics.setVisibility(View.GONE);
        holder.location.setVisibility(View.GONE);
        // Runs after binding, so the view slides in already filled.
        if (needToAnimateItem(position)) {
            lastAnimatedItemPosition = position;
            animateIn(view);
        }
        return view;
    }

    protected boolean needToAnimateItem(int currentItemPosition) {
        return false;
    }

    protected boolean needToAnimateHeaderItem(int currentItemPosition) {
        return false;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Views without a HeaderHolder tag are not reused; a new header is built instead.
        if (convertView == null || !(convertView.getTag() instanceof HeaderHolder)) {
            holder = new HeaderHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        User user = getItem(position);
        if (user.getVCard() != null) {
            if (user.getVCard().isOnline()) {
                holder.status.setImageResource(R.drawable.ic_status_online);
            } else if (user.getVCard().isRecentlyOnline()) {
                holder.status.setImageResource(R.drawable.ic_status_recently_online);
            } else {
                holder.status.setImageResource(R.drawable.ic_status_offline);
            }
            // Example: a screen name followed by ", 27". The age is always shown, even when it is
            // 0.
            holder.basics.setText(user.getVCard().getScreenName() + ", " + user.getVCard().getAge());
            holder.location.setText(user.getVCard().getCity());
        } else {
            holder.basics.setText(null);
            holder.location.setText(null);
        }
        // Both clickable texts carry the user, so a click handler can read the user from the
        // clicked view.
        holder.basics.setTag(user);
        holder.location.setTag(user);
        if (needToAnimateHeaderItem(position)) {
            lastHeaderAnimatedItemPosition = position;
            animateIn(convertView);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // One header per position. Ids follow positions, so they move when the list changes.
        return position;
    }

    private void animateIn(View view) {
        AnimatorSet set = new AnimatorSet();
        // Fades from 0 to 1 and slides up from 48dp below. For example, at density 2 it starts
        // 96px lower.
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", view.getResources().getDisplayMetrics().density * 48, 0));
        set.setDuration(ANIMATION_DURATION);
        set.start();
    }

    private class HeaderHolder {
        final LinearLayout root;
        final ImageView status;
        final TextView basics;
        final TextView location;

        HeaderHolder(Context context) {
            // 8dp. For example, density 1.5 gives 12px of side padding and 6px top and bottom.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding / 2, padding, padding / 2);
            // Alpha 0xF0 of 0xFF, so the rows scrolling under the header show through faintly.
            root.setBackgroundColor(Color.argb(0xF0, 0xFF, 0xFF, 0xFF));
            status = new ImageView(context);
            root.addView(status, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            basics = new TextView(context);
            basics.setPadding(padding, 0, padding, 0);
            basics.setSingleLine(true);
            basics.setOnClickListener(headerClickListener);
            // Width 0 with weight 1 gives the name all the width left over, which keeps the city
            // at the right edge.
            root.addView(basics, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            location = new TextView(context);
            location.setSingleLine(true);
            location.setOnClickListener(headerClickListener);
            root.addView(location, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
