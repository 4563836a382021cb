/*
 * Has only the XML-inflation constructor, so it must be created from a layout that gives it a
 * size.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo of a search-list row: a user photo section whose size the row layout sets.
 */
public class SearchListPhotoSection extends UserPhotoSection {

    public SearchListPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
