/*
 * Adds an optional icon to an editable profile row and hides it when no icon is given.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.galbeto.sdk.R;

/**
 * An EditableProfileItem with an icon before its title (R.id.editable_item_icon in
 * editable_profile_item). A null icon hides it.
 */
public class EditableProfileItemWithIcon extends EditableProfileItem {

    private ImageView iconView;

    public EditableProfileItemWithIcon(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Found after super.init(), once the base layout holding the icon has been built.
        iconView = (ImageView) findViewById(R.id.editable_item_icon);
    }

    /**
     * Takes a resource id; null hides the icon and frees its space, and any id shows it.
     */
    public void setIcon(Integer resId) {
        if (resId == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(resId);
            iconView.setVisibility(VISIBLE);
        }
    }
}
