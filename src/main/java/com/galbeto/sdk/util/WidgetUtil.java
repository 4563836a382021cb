/*
 * Stateless static helpers for views and dialogs: reading flag attributes, restyling and enabling
 * view trees, and drawing rounded bitmaps. No state is kept between calls, so each helper stands
 * alone and can be called in any order. The private constructor keeps the class from being
 * instantiated.
 */
package com.galbeto.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public final class WidgetUtil {

    /**
     * A value that a flags attribute can select: its bits in the attribute.
     */
    public interface AttrValue {
        int getAttrIndex();
    }

    private WidgetUtil() {
    }

    /**
     * @return the values whose bits are all set in the flags attribute, in the order of values; null
     * when the attribute is absent
     */
    public static <T extends AttrValue> List<T> readAttrValues(TypedArray array, int attrIndex, T[] values) {
        // An absent attribute gives null rather than an empty list, so callers can tell an unset
        // attribute from a value of 0.
        if (!array.hasValue(attrIndex)) {
            return null;
        }
        int flags = array.getInt(attrIndex, 0);
        List<T> result = new ArrayList<T>();
        for (T value : values) {
            // getAttrIndex is used as a bit mask: a value is kept only when all of its bits are in
            // flags. Example: flags 0b101 keeps masks 0b001 and 0b100 but not 0b110, and a mask of
            // 0 always matches.
            if ((flags & value.getAttrIndex()) == value.getAttrIndex()) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * @return s without leading and trailing whitespace, null for null
     */
    public static String trimString(String s) {
        return s != null ? s.trim() : null;
    }

    /**
     * Sets the background resource and keeps the padding the view had, which a nine-patch
     * background would otherwise replace.
     */
    public static void setBackgroundSavePadding(View view, int backgroundResId) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(backgroundResId);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void setViewGroupEnabled(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Nested groups recurse, so every descendant at any depth gets the same state, not
            // only the direct children.
            if (child instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * @param radius corner radius in dp; 0 gives a circle/oval fitting the bitmap
     * @return a new bitmap with the corners cut round
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Context context, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float cornerRadius;
        if (radius > 0) {
            // A positive radius is in dp and is scaled to pixels, e.g. 8 dp at density 2.0 gives
            // 16 px.
            cornerRadius = radius * context.getResources().getDisplayMetrics().density;
        } else {
            // A zero or negative radius uses half the shorter side: a 100x60 bitmap gets 30 px, so
            // its short ends become full half-circles.
            cornerRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        }
        // The new bitmap starts fully transparent, so everything outside the rounded rectangle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // SRC_IN is set only after the mask is drawn, so the source bitmap then shows only where
        // the rounded rectangle left opaque pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Centers the dialog's window on the screen.
     */
    public static void centerDialogContent(Dialog dialog) {
        Window window = dialog.getWindow();
        // getWindow can return null, and then the call does nothing.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }
}
