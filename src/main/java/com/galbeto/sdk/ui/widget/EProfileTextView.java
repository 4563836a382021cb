/*
 * Shows a user's text with an entertainment-profile label drawn as the left compound drawable.
 * bindUser decides whether a label applies. It then fetches the label from the resource manager
 * for the current Placement and sizes it as a square of the text size times a placement-specific
 * scale factor. The label is kept in eLabel, and the drawable-setter overrides put it back on the
 * left whenever other code replaces the compound drawables. setPlacement must be called before
 * bindUser for the placement to affect the label.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

public class EProfileTextView extends TextView {

    private DatingApplication application;

    private Placement placement;
    private Drawable eLabel;

    /**
     * Where the view is shown; it is passed to the resource manager along with the user, and it
     * picks the scale factor.
     */
    public enum Placement {
        CHAT(R.color.EProfile_Chat), ACTIVITY(R.color.EProfile_Activity), FAVORITES(R.color.EProfile_Favorites), PROFILE(R.color.EProfile_Profile);

        public int colorRes;

        Placement(int colorRes) {
            this.colorRes = colorRes;
        }
    }


    public EProfileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CHAT is the placement used until setPlacement changes it.
        placement = Placement.CHAT;
        application = (DatingApplication)context.getApplicationContext();
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.EProfile_DrawablePadding));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void bindUser(User user) {
        // A hidden view keeps its drawables and eLabel unchanged, so bindUser has to be called
        // again once it becomes visible.
        if(getVisibility() == VISIBLE) {
            if(user != null && user.getVCard() != null && user.getVCard().isEntertainmentProfile()) {
                eLabel = getLabelDrawable(user, placement);
            } else {
                eLabel = null;
            }
            // Keeps the top, right and bottom drawables and replaces only the left one; a null
            // label clears the left slot.
            Drawable[] currentDrawables = getCompoundDrawables();
            setCompoundDrawables(eLabel, currentDrawables[1], currentDrawables[2], currentDrawables[3]);
        }
    }

    private Drawable getLabelDrawable(User user, Placement placement) {
        eLabel = application.getResourceManager().getEntertainmentProfileLabel(user, placement);
        if(eLabel != null) {
            eLabel.clearColorFilter();
            // Size in pixels: with 30 px text and a scale factor of 0.8, the bounds are 24 by 24.
            int size = (int)(getTextSize() * getScaleFactor());
            eLabel.setBounds(0, 0, size, size);
        }
        return eLabel;
    }

    private float getScaleFactor() {
        int scaleFactorRes;
        // Only FAVORITES and CHAT have their own factors; ACTIVITY and PROFILE share the default.
        switch (placement) {
            case FAVORITES:
                scaleFactorRes = R.dimen.EProfile_ScaleFactor_Favorites;
                break;
            case CHAT:
                scaleFactorRes = R.dimen.EProfile_ScaleFactor_Chat;
                break;
            default:
                scaleFactorRes = R.dimen.EProfile_ScaleFactor;
        }
        TypedValue value = new TypedValue();
        // Reads a float stored as a dimension resource; resolveRefs true follows references to
        // reach the value.
        getResources().getValue(scaleFactorRes, value, true);
        return value.getFloat();
    }

    /**
     * Take care of any other drawables set in view. Specially if
     * {@link TextView#setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)}
     * or
     * {@link TextView#setCompoundDrawablesWithIntrinsicBounds(Drawable, Drawable, Drawable, Drawable)}
     * is called
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // While a label is set, the caller's left drawable is ignored. The label keeps the bounds
        // computed in getLabelDrawable; the other drawables get their intrinsic bounds.
        if(eLabel != null) {
            super.setCompoundDrawablesWithIntrinsicBounds(null, top, right, bottom);
            super.setCompoundDrawables(eLabel, top, right, bottom);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // With a label set, resource ids become drawables and go to the Drawable overload, which
        // drops left and keeps the label; an id of 0 means no drawable.
        if(eLabel != null) {
            Drawable topDrawable = top != 0 ? getResources().getDrawable(top) : null;
            Drawable rightDrawable = right != 0 ? getResources().getDrawable(right) : null;
            Drawable bottomDrawable = bottom != 0 ? getResources().getDrawable(bottom) : null;
            setCompoundDrawablesWithIntrinsicBounds(eLabel, topDrawable, rightDrawable, bottomDrawable);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }
}
