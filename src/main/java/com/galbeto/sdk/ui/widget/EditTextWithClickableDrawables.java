/*
 * Lets the left, top, right and bottom compound drawables of a text field act as buttons. On a
 * finger lift, the touch point is matched against each drawable's edge band. A hit goes to the
 * listener, and the event is turned into a cancel so the text field does not react to the tap.
 * With no listener set, touches behave as in a plain EditText.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose compound drawables (left, top, right, bottom) can be tapped; a tap on one
 * goes to the DrawableClickListener instead of moving the cursor.
 */
public class EditTextWithClickableDrawables extends EditText {

    public interface DrawableClickListener {

        enum DrawablePosition {
            LEFT, TOP, RIGHT, BOTTOM
        }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener drawableClickListener;

    public EditTextWithClickableDrawables(Context context) {
        super(context);
    }

    public EditTextWithClickableDrawables(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithClickableDrawables(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is tested, so one tap gives one callback; down and move events pass
        // through unchanged.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = findTouchedDrawable(event.getX(), event.getY());
            if (target != null) {
                drawableClickListener.onClick(target);
                // Turning the lift into a cancel before the base handling runs keeps the tap from
                // moving the cursor or opening the keyboard.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tests the bands in the order left, right, top, bottom, so a corner touch goes to the left or
     * right drawable first. Each band is the padding plus the drawable's bounds plus the drawable
     * padding. For example, left padding 10, a 24-wide icon and padding 8 give a hit for x up to
     * 42. It returns null when no drawable is set or no band is hit.
     */
    private DrawableClickListener.DrawablePosition findTouchedDrawable(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        int slop = getCompoundDrawablePadding();
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width() + slop) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width() - slop) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height() + slop) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height() - slop) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
