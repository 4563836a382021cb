/*
 * Checks one of the group's choice buttons by position. Only children that are compound buttons
 * are counted, so the level maps to the n-th button and not to the n-th child.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Shows the member's safe-mode level: the layout's choice buttons stand for the levels in order,
 * and the one at the level's index is checked.
 */
public class SafeModeLayout extends RadioGroup {

    public SafeModeLayout(Context context) {
        super(context);
    }

    public SafeModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSafeMode(int mode) {
        // Counts buttons only. With children [label, button, button] and mode 1, the second button
        // is checked.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setChecked(index == mode);
                index++;
            }
        }
    }
}
