/*
 * Keeps the selection as two fractions, normalizedMin and normalizedMax, in 0..1 with min never
 * above max. absMin and absMax map these fractions to values and back. init must be called first:
 * until then only the grey track is drawn and touches are refused. A touch picks the nearer thumb,
 * and each move updates it and notifies the listener. Fractions become screen x across the width
 * inside the padding and the thumb radius.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A seek bar with two thumbs that select a range between absMin and absMax, with optional scale
 * numbers drawn under the line. Values are whole numbers of T.
 */
public class AgeRangeSeekBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(AgeRangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept for its runtime type, which toValue uses to return results boxed as the same Number
     * class.
     */
    private T absoluteMin;
    private double absMin;
    private double absMax;
    /**
     * A fraction of the span, where 0 is absMin and 1 is absMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private T[] scaleNumbers;

    private OnRangeSeekBarChangeListener<T> listener;
    private boolean draggingMin;
    private boolean draggingMax;

    private final float density;
    private final float thumbRadius;
    private final float lineHeight;

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Sizes are in dp, scaled by density, so on a density 2 screen the thumb radius is 24 px.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        linePaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.GRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
    }

    public void init(T absMin, T absMax) {
        this.absoluteMin = absMin;
        this.absMin = absMin.doubleValue();
        this.absMax = absMax.doubleValue();
        // init resets the selection to the full span, so call the setSelected methods after it.
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setScaleNumbersToShow(T[] numbers) {
        this.scaleNumbers = numbers;
        requestLayout();
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max, so order matters when moving both ends. With 20–30 selected,
        // setting min 40 and then max 50 gives 30–50. Setting max first gives 40–50.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Math.round snaps the result to a whole number. With 18..80, a fraction of 0.25 gives 18
        // + 15.5 = 33.5, which rounds to 34.
        double value = Math.round(absMin + normalized * (absMax - absMin));
        Number result;
        if (absoluteMin instanceof Integer) {
            result = (int) value;
        } else if (absoluteMin instanceof Long) {
            result = (long) value;
        } else if (absoluteMin instanceof Short) {
            result = (short) value;
        } else if (absoluteMin instanceof Byte) {
            result = (byte) value;
        } else if (absoluteMin instanceof Float) {
            result = (float) value;
        } else {
            // Any other Number type, such as Double, gets the rounded double.
            result = value;
        }
        return (T) result;
    }

    private double toNormalized(T value) {
        // A zero span would divide by zero, so every value then maps to the left end.
        if (absMax == absMin) {
            return 0d;
        }
        // Values outside the span are clamped. With 18..80, a value of 100 gives 82/62, which is
        // kept at 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - absMin) / (absMax - absMin)));
    }

    private float lineLeft() {
        // The track is inset by the thumb radius at both ends, so a thumb at 0 or 1 is drawn in
        // full.
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - lineLeft();
    }

    private float toScreen(double normalized) {
        return (float) (lineLeft() + normalized * lineWidth());
    }

    private double toNormalized(float x) {
        float width = lineWidth();
        // Before layout the width can be zero or negative, and any touch then maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - lineLeft()) / width));
    }

    private float lineY() {
        // The extra density unit leaves room for the thumb shadow, which is offset one density
        // unit down.
        return getPaddingTop() + thumbRadius + density;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the parent sets no width limit, 200 dp is used.
            width = (int) (200 * density);
        }
        // Adds the thumb diameter, 2 dp for the shadow, and the padding. Scale numbers add one
        // text line plus 4 dp.
        int height = (int) (2 * thumbRadius + 2 * density) + getPaddingTop() + getPaddingBottom();
        if (scaleNumbers != null && scaleNumbers.length > 0) {
            height += (int) (textPaint.getTextSize() + 4 * density);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact height from the parent overrides the computed one.
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float y = lineY();
        canvas.drawRect(lineLeft(), y - lineHeight / 2, lineLeft() + lineWidth(), y + lineHeight / 2, linePaint);
        // Before init there is no range to draw, so only the grey track shows.
        if (absoluteMin == null) {
            return;
        }
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);
        canvas.drawRect(minX, y - lineHeight / 2, maxX, y + lineHeight / 2, rangePaint);
        if (scaleNumbers != null) {
            // The text baseline sits one text size below the thumb's bottom plus 2 dp.
            float textY = y + thumbRadius + 2 * density + textPaint.getTextSize();
            for (T number : scaleNumbers) {
                // Each number is placed at its own fraction, so numbers outside the span are drawn
                // on top of each other at an end.
                canvas.drawText(String.valueOf(number), toScreen(toNormalized(number)), textY, textPaint);
            }
        }
        // Thumbs are drawn last so they cover the ends of the range bar.
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(minX, y, thumbRadius / 3, rangePaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius / 3, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or uninitialised bar takes no touches, so they pass on to the parent.
        if (!isEnabled() || absoluteMin == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toScreen(normalizedMin));
                float toMax = Math.abs(x - toScreen(normalizedMax));
                // With both thumbs at one spot, the one that can still move towards the touch is taken.
                if (toMin == toMax) {
                    // This branch is also taken when the touch lies exactly midway between two
                    // separate thumbs. x is then above minX, so the max thumb moves.
                    draggingMin = x < toScreen(normalizedMin);
                    draggingMax = !draggingMin;
                } else {
                    draggingMin = toMin < toMax;
                    draggingMax = !draggingMin;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied too, so the last move counts and the listener
                // hears the final values.
                trackTouch(x);
                draggingMin = false;
                draggingMax = false;
                setPressed(false);
                return true;
        }
        // Any other action, such as a second pointer, goes to ImageView's own handling.
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        double value = toNormalized(x);
        if (draggingMin) {
            // Each thumb is clamped against the other, so they can meet but never cross.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (draggingMax) {
            normalizedMax = Math.max(value, normalizedMin);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            // The listener fires on the down and on every move, not only on release, and always
            // receives rounded values.
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
