/*
 * Builds two single-line, end-ellipsized rows showing a user's screen name in bold and a details
 * line. The details join the age and location.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;

/**
 * The basics of a user: the screen name on the first line, age and location on the second.
 */
public class UserBasicsSection extends LinearLayout {

    private TextView nameView;
    private TextView detailsView;

    public UserBasicsSection(Context context) {
        super(context);
        init();
    }

    public UserBasicsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The views are built in code, so the layout needs no extra resource.
     */
    private void init() {
        setOrientation(VERTICAL);
        nameView = new TextView(getContext());
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTypeface(nameView.getTypeface(), android.graphics.Typeface.BOLD);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailsView = new TextView(getContext());
        detailsView.setSingleLine(true);
        detailsView.setEllipsize(TextUtils.TruncateAt.END);
        addView(detailsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindData(User user) {
        // A missing user or vCard blanks both rows, so a reused view never shows the last user.
        if (user == null || user.getVCard() == null) {
            clearData();
            return;
        }
        VCard vCard = user.getVCard();
        nameView.setText(vCard.getScreenName());
        detailsView.setText(getDetails(vCard));
    }

    /**
     * @return the age, when known, and the location, when known, joined by a comma
     */
    public static StringBuilder getDetails(VCard vCard) {
        StringBuilder details = new StringBuilder();
        // Ages of zero or less count as unknown and are left out.
        if (vCard.getAge() > 0) {
            details.append(vCard.getAge());
        }
        String place = vCard.getLocationString();
        if (!TextUtils.isEmpty(place)) {
            // The comma goes in only when an age came before, so a lone place has no leading
            // separator.
            if (details.length() > 0) {
                details.append(", ");
            }
            details.append(place);
        }
        return details;
    }

    public void clearData() {
        nameView.setText(null);
        detailsView.setText(null);
    }
}
