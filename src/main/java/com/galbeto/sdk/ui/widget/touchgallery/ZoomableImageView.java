/*
 * Zooms by switching to the MATRIX scale type. At the first zoom step the current scale type and
 * the matrix it produced are saved as a base. Later pinch, double-tap and drag changes build up in
 * a separate zoom matrix. Each change multiplies the base by the zoom matrix and corrects the
 * translation so the picture is centred or flush with the edges. The scale field alone decides
 * whether the view counts as zoomed. Every return to 1 goes through resetZoom, which restores the
 * saved scale type.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (and with a double tap, unless disabled) and pans
 * while zoomed. A single tap still performs the click. Back at scale 1 the view returns to the
 * scale type and matrix it had before zooming.
 */
public class ZoomableImageView extends ImageView {

    /**
     * Upper bound on the total scale; zoomBy clamps it to the range 1 to 3.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean doubleClickEnabled = true;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleType savedScaleType;
    /**
     * Total zoom relative to the base matrix; exactly 1 means not zoomed.
     */
    private float scale = 1f;

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleClickEnabled) {
                    return false;
                }
                // A toggle: a zoomed view resets, and an unzoomed one doubles around the tapped
                // point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to make the picture follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                    return true;
                }
                return false;
            }
        });
    }

    public void disableDoubleClick() {
        doubleClickEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A parent such as the pager may take the gesture only while the view is unzoomed and
            // one finger is down, which lets panning win over page swipes.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Always true, so the view keeps receiving the rest of each gesture even when nothing
        // zooms.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (zoomMatrix != null) {
            // A new picture always starts unzoomed, with the original scale type.
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // First zoom step: the scale type and the matrix it produced become the base before
        // switching to MATRIX, so the zoom can be undone later.
        if (scale == 1f) {
            savedScaleType = getScaleType();
            baseMatrix.set(getImageMatrix());
            zoomMatrix.reset();
            super.setScaleType(ScaleType.MATRIX);
        }
        // The clamp is applied to the total scale, and the factor is then recomputed from the old
        // scale. Example: at 2.5 a factor of 2 asks for 5, newScale becomes 3, and the applied
        // factor is 1.2.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        // Shrinking to 1 ends the zoom entirely instead of applying a factor.
        if (scale == 1f) {
            resetZoom();
            return;
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyZoom();
    }

    /**
     * Keeps the zoomed picture covering the view: no empty band appears at an edge while panning.
     */
    private void applyZoom() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Finds where the picture's intrinsic bounds land on screen under the combined matrix.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int width = getWidth(), height = getHeight();
            // For each axis, a picture no larger than the view is centred, and a larger one is
            // shifted so no gap shows at either edge. Example: in a view 1000 wide, a picture
            // spanning 100 to 1600 gets dx = -100 and then spans 0 to 1500.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private void resetZoom() {
        // Does nothing when the view is unzoomed and nothing is saved, as on most setImageDrawable
        // calls.
        if (scale != 1f || savedScaleType != null) {
            scale = 1f;
            zoomMatrix.reset();
            if (savedScaleType != null) {
                ScaleType type = savedScaleType;
                savedScaleType = null;
                // MATRIX has no automatic layout, so the saved base matrix is set back directly;
                // other scale types let ImageView recompute the matrix.
                if (type == ScaleType.MATRIX) {
                    setImageMatrix(baseMatrix);
                } else {
                    super.setScaleType(type);
                }
            }
        }
    }
}
