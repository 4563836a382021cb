/*
 * Shows a row of two badges, online status and the entertainment-profile label. Both start hidden.
 * Binding a user with a vCard always shows the status badge in one of three states, and shows the
 * label only for an entertainment profile whose label can be loaded.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;

/**
 * The badges over a profile photo: the online status, and the entertainment-profile label for
 * such profiles. Nothing shows for a user without a vCard.
 */
public class UserProfileBadges extends LinearLayout {

    private ImageView onlineBadge;
    private ImageView entertainmentBadge;

    public UserProfileBadges(Context context) {
        super(context);
        init();
    }

    public UserProfileBadges(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 4 dp turned into pixels; 4 px at density 1 and 8 px at density 2.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        onlineBadge = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        addView(onlineBadge, params);
        entertainmentBadge = new ImageView(getContext());
        // A copy of the first badge's params, so both badges get the same margins.
        addView(entertainmentBadge, new LayoutParams(params));
        onlineBadge.setVisibility(GONE);
        entertainmentBadge.setVisibility(GONE);
    }

    public void bindData(User user) {
        VCard vCard = user == null ? null : user.getVCard();
        // A missing user or vCard hides both badges.
        if (vCard == null) {
            onlineBadge.setVisibility(GONE);
            entertainmentBadge.setVisibility(GONE);
            return;
        }
        onlineBadge.setVisibility(VISIBLE);
        // Online wins over recently online, and anything else shows the offline image.
        if (vCard.isOnline()) {
            onlineBadge.setImageResource(R.drawable.ic_status_online);
        } else if (vCard.isRecentlyOnline()) {
            onlineBadge.setImageResource(R.drawable.ic_status_recently_online);
        } else {
            onlineBadge.setImageResource(R.drawable.ic_status_offline);
        }
        if (vCard.isEntertainmentProfile()) {
            DatingApplication application = (DatingApplication) getContext().getApplicationContext();
            // The user is non-null here because its vCard was found above.
            Drawable label = application.getResourceManager().getEntertainmentProfileLabel(user, EProfileTextView.Placement.PROFILE);
            entertainmentBadge.setImageDrawable(label);
            // The badge stays hidden when no label drawable is returned.
            entertainmentBadge.setVisibility(label != null ? VISIBLE : GONE);
        } else {
            entertainmentBadge.setVisibility(View.GONE);
        }
    }
}
