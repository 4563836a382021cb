/*
 * Stays square by measuring its height with the width's constraints.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A user photo section that is always as high as it is wide.
 */
public class SquareUserPhotoSection extends UserPhotoSection {

    public SquareUserPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, so the height follows whatever width the parent
        // allows.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
