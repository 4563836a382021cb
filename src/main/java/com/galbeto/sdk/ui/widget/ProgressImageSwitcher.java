/*
 * Shows a remote photo in an image view, with a progress bar and an optional progress image and
 * text while it loads. requestBitmap starts a load through ResourceManager, passing the shared
 * listener, and skips a URL that is already current. When the load starts the view switches to the
 * loading state, which hides and clears the image. On completion it returns to the normal state
 * and, if a photo is bound and the URL is still current, posts setBitmapToCenter. That method uses
 * the configured scale type when there are no face coordinates. Otherwise it builds a matrix that
 * keeps the face in frame, deferring to the next global layout if the image view has no width yet.
 * Child views and the resource manager are set up only outside edit mode, and most public methods
 * assume they exist.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tn.phoenix.api.data.Photo;

/**
 * Handles the displaying of switchable Uri image and progressbar
 *
 */
public class ProgressImageSwitcher extends RelativeLayout {
    private final String TAG = "ProgressImageSwitcher";

    // states
    private static final int STATE_NORMAL = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Starts in the loading state, so an unbound view counts as loading in updateBounds.
     */
    private int currentState = STATE_LOADING;

    private ImageView imageView;
    private View progressBar;
    private ImageView progressImage;
    private TextView progressText;
    private int progressBarWidth = 30;
    private int progressBarHeight = 30;
    private int loadingTextResId;
    private int loadingImageResId;
    private boolean imageIsNew = false;

    protected ResourceManager resourceManager;
    protected int imageBackgroundId;
    protected int imageScaleTypeId;
    private int layoutId;

    /**
     * Set by bindSmallPhoto(Photo), bindLargePhoto and requestPhoto; a completed load is centered
     * only when this is non-null.
     */
    protected Photo photo;

    /**
     * Last URL passed to requestBitmap; used to skip repeat requests and to ignore completions for
     * older URLs.
     */
    protected String loadUrl;

    /**
     * One listener instance is shared by every request; subclasses can swap it through
     * getImageLoaderListener.
     */
    protected ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            setCurrentStateLoading();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            onLoadingFailedProcess(imageUri, view, failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      final Bitmap loadedImage) {
            onLoadingCompleteProcess(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // nothing
        }
    };

    public ProgressImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttrs(attrs);
        // init needs the layout, background and scale type ids that readAttrs has just filled in.
        init();

        // ViewGroups skip their own drawing by default; this clears that flag.
        setWillNotDraw(false);
    }

    private void readAttrs(AttributeSet attrs) {
        if (!isInEditMode()) {
            parseAttrs(attrs);
        }
    }

    protected void parseAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.ProgressImageSwitcher);
        try {
            progressBarWidth = (int) ta.getDimension(R.styleable.ProgressImageSwitcher_progress_bar_width, progressBarWidth);
            progressBarHeight = (int) ta.getDimension(
                    R.styleable.ProgressImageSwitcher_progress_bar_height,
                    progressBarHeight);
            imageBackgroundId = ta
                    .getResourceId(
                            R.styleable.ProgressImageSwitcher_android_background,
                            getDefaultBackgroundId());
            // The scale type is kept as an integer index into sScaleTypeArray; the default,
            // CENTER_CROP's ordinal, picks the seventh entry, CENTER_CROP.
            imageScaleTypeId = ta.getInt(
                    R.styleable.ProgressImageSwitcher_android_scaleType,
                    ScaleType.CENTER_CROP.ordinal());
            layoutId = ta.getResourceId(R.styleable.ProgressImageSwitcher_layoutId, getDefaultLayoutId());
        } finally {
            ta.recycle();
        }
    }

    protected int getDefaultBackgroundId() {
        return android.R.color.transparent;
    }

    protected int getDefaultLayoutId() {
        return R.layout.progress_image_switcher;
    }

    protected void init() {
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View frame = inflater.inflate(layoutId, this, true);

            progressBar = frame.findViewById(R.id.progress_for_switch);
            progressBar.setClickable(false);

            imageView = (ImageView) findViewById(R.id.image_for_switch);
            // The override below puts the background on the image view, not on this layout, so it
            // must run after imageView is found.
            setBackgroundResource(imageBackgroundId);

            imageView.setScaleType(sScaleTypeArray[imageScaleTypeId]);

            progressImage = (ImageView) findViewById(R.id.progress_image);

            progressText = (TextView) findViewById(R.id.progress_text);

            DatingApplication application = (DatingApplication) getContext()
                    .getApplicationContext();
            resourceManager = application.getResourceManager();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
    }

    /**
     * Clearing the callback first stops the old drawable from invalidating this view after it is
     * removed.
     */
    public void recycle() {
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setCallback(null);
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * When set, the next onLayout calls updateBounds, which clears it again.
     */
    boolean shouldUpdateBounds;

    public void updateBounds() {
        shouldUpdateBounds = false;
        // With no image, or while loading, the view falls back to wrap_content on both axes.
        if (getImageView().getDrawable() == null
                || currentState == STATE_LOADING) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        } else {
            int bWidth = getImageView().getDrawable().getIntrinsicWidth();
            int bHeight = getImageView().getDrawable().getIntrinsicHeight();
            float bAspect = (float) bHeight / bWidth;

            ViewGroup.LayoutParams params = getLayoutParams();
            // Height follows the drawable's aspect at the current width: a 400x300 drawable in an
            // 800 px wide view gives 600 px.
            params.height = (int) (getWidth() * bAspect);
            setLayoutParams(params);

            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (shouldUpdateBounds) {
            updateBounds();
        }
        imageIsNew = false;
        super.onLayout(changed, l, t, r, b);
    }

    public void setCurrentStateLoading() {
        currentState = STATE_LOADING;
        progressBar.setVisibility(View.VISIBLE);
        // The progress image and text appear only after setProgressImage or setProgressText gave
        // them a resource.
        if (loadingImageResId != 0) {
            progressImage.setVisibility(View.VISIBLE);
        }
        if (loadingTextResId != 0) {
            progressText.setVisibility(View.VISIBLE);
        }
        imageView.setVisibility(View.INVISIBLE);
        // Clears the previous picture so it is not shown while the new one loads.
        recycle();
    }

    public void setCurrentStateNormal() {
        currentState = STATE_NORMAL;
        progressBar.setVisibility(View.INVISIBLE);
        // Null checks let layouts without these ids work in the normal state.
        if (progressImage != null) {
            progressImage.setVisibility(View.INVISIBLE);
        }
        if (progressText != null && loadingTextResId != 0) {
            progressText.setVisibility(View.INVISIBLE);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    public void setCurrentState(int state) {
        // Values other than the two state constants are ignored.
        switch (state) {
            case STATE_NORMAL:
                setCurrentStateNormal();
                break;
            case STATE_LOADING:
                setCurrentStateLoading();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Debug.logD(TAG, "onRestoreInstanceState: " + state);
        super.onRestoreInstanceState(state);
    }

    public int getCurrentState() {
        return currentState;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A RuntimeException while drawing the children switches to the loading state, which hides
        // and clears the image instead of propagating.
        try {
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            Debug.logD(TAG, "on exception");
            setCurrentState(STATE_LOADING);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The id is kept so the background stays known after the override sends it to the image
        // view.
        imageBackgroundId = resid;
        imageView.setBackgroundResource(resid);
    }

    public void setScaleType(ScaleType type) {
        // Stores the ordinal so the no-face branch of setBitmapToCenter later applies this type.
        this.imageScaleTypeId = type.ordinal();
        if (imageView != null) {
            imageView.setScaleType(type);
        }
    }

    protected void setPendingBorderUpdate(final Bitmap bitmap) {
        // One-shot listener: it removes itself on the first global layout and then retries
        // centering. If the width is still zero, the retry registers again.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageView.getViewTreeObserver().isAlive()) {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                setBitmapToCenter(bitmap);
            }
        });
    }

    /**
     * Entries follow ScaleType's declaration order, so an ordinal indexes the matching type.
     */
    private static final ScaleType[] sScaleTypeArray = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    public void setBitmapToCenter(final Bitmap bitmap) {
        // Without face data the bitmap is left as loaded and only the scale type is applied. The
        // fade-in runs only for URLs not yet recorded as loaded, which onLoadingCompleteProcess
        // does after this call.
        if(photo.getFaceCoordinates() == null || photo.getFaceCoordinates().isEmpty()) {
            getImageView().setScaleType(sScaleTypeArray[imageScaleTypeId]);
            if(!resourceManager.isImageWasLoaded(loadUrl)){
                FadeInBitmapDisplayer.animate(imageView, 300);
            }
            return ;
        }

        getImageView().setScaleType(ScaleType.MATRIX);

        // Zero width means the image view has not been laid out, so no scale can be computed yet.
        if (imageView.getWidth() == 0) {
            setPendingBorderUpdate(bitmap);
            return;
        }

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();

        float scale;
        float dx = 0, dy = 0;

        // Cross-multiplied aspect comparison: a relatively wider bitmap is scaled to the view
        // height and overflows sideways, giving negative dx. For example, a 200x100 bitmap in a
        // 100x100 view gives scale 1 and dx -50. Otherwise it is scaled to the width, and dy is
        // negative or zero.
        if(bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = viewHeight / bitmapHeight;
            dx = (viewWidth - bitmapWidth * scale) * 0.5f;
        } else {
            scale = viewWidth / bitmapWidth;
            dy = (viewHeight - bitmapHeight * scale) * 0.5f;
        }

        Photo.FaceCoordinates faceCoords = photo.getFaceCoordinates();
        // Face coordinates are in full-image pixels. For the preview they are scaled by preview
        // width / full width; the photo's own coordinates are left as they are.
        float previewFactor = 1;
        if(loadUrl.equals(photo.getPreviewUrl()) && photo.getImgSize().getWidth() != 0) {
            // Preview bitmaps are smaller than the full image, e.g. a 200 px preview of a 1000 px
            // photo gives a factor of 0.2.
            previewFactor = bitmapWidth / photo.getImgSize().getWidth();
        }
        // faceOffset + dx is the shift that would put the face centre at the view centre; the
        // result is clamped to [2*dx, 0] so no gap opens at an edge. With a 200 px bitmap, a 100
        // px view and dx -50: a face at 40 gives 0 (left edge), a face at 160 gives -100 (right
        // edge), and a face at 100 stays at -50.
        if (dx < 0) {
            float faceCenter = (faceCoords.x1 + faceCoords.x2) * previewFactor * scale / 2;
            float center = bitmapWidth * scale / 2;
            float faceOffset = center - faceCenter;
            faceOffset = Math.max(faceOffset, dx);
            faceOffset = Math.min(Math.abs(dx), faceOffset + dx);
            dx *= 2;
            dx = Math.max(dx, faceOffset);
            dx = Math.min(dx, 0f);
        }
        if (dy < 0) {
            float faceCenter = (faceCoords.y1 + faceCoords.y2) * previewFactor * scale / 2;
            float center = bitmapHeight * scale / 2;
            float faceOffset = center - faceCenter;
            faceOffset = Math.max(faceOffset, dy);
            faceOffset = Math.min(Math.abs(dy), faceOffset + dy);
            dy *= 2;
            dy = Math.max(dy, faceOffset);
            dy = Math.min(dy, 0f);
        }

        // setScale overwrites the copied values, so the final matrix is just this scale followed
        // by the translation in whole pixels.
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        imageView.getImageMatrix().reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate((int)dx, (int)dy);
        imageView.setImageMatrix(matrix);

        // The bitmap is set after the matrix so it is first drawn already positioned.
        imageView.setImageBitmap(bitmap);

        if(!resourceManager.isImageWasLoaded(loadUrl)){
            FadeInBitmapDisplayer.animate(imageView, 300);
        }
    }

    public void bindSmallPhoto(Photo photo) {
        if (photo != null) {
            this.photo = photo;
            // Uses the preview URL, so setBitmapToCenter scales the face coordinates by the
            // preview factor.
            requestBitmap(photo.getPreviewUrl());
        }
    }

    public void bindSmallPhoto(String photoUrl) {
        // Only the URL changes; any previously bound photo stays and is used for face centering.
        if (!TextUtils.isEmpty(photoUrl)) {
            requestBitmap(photoUrl);
        }
    }

    public void bindLargePhoto(Photo photo) {
        if (photo != null) {
            this.photo = photo;
            requestBitmap(photo.getFullSizeUrl());
        }
    }

    public void requestPhoto(Photo photo) {
        requestPhoto(photo, false);
    }

    public void requestPhoto(Photo photo, boolean isPreview) {
        String url;
        if (isPreview) {
            url = photo.getPreviewUrl();
        } else {
            url = photo.getFullSizeUrl();
        }


        this.photo = photo;
        requestBitmap(url);
    }

    protected void requestBitmap(String url) {
        // A request for the current URL does nothing, so rebinding the same photo keeps the
        // current image and state.
        if (!url.equals(loadUrl)) {
            loadUrl = url;
            setCurrentStateLoading();
            resourceManager.requestNotStretchedPhoto(imageView, url, getImageLoaderListener());
        }
    }

    protected ImageLoadingListener getImageLoaderListener() {
        return imageLoaderListener;
    }

    /**
     * Empty hook: after a failure the view stays in the loading state unless a subclass changes
     * it.
     */
    protected void onLoadingFailedProcess(String imageUri, View view, FailReason failReason) {
    }

    protected void onLoadingCompleteProcess(final String imageUri, final View view, final Bitmap loadedImage) {
        // Any completion, even for an older URL, switches to the normal state.
        setCurrentStateNormal();
        if (photo != null && imageUri != null && imageUri.equals(loadUrl)) {
            // Posting runs centering after this callback returns. The URL is marked as loaded only
            // afterwards, so this first display still fades in.
            view.post(new Runnable() {
                @Override
                public void run() {
                    setBitmapToCenter(loadedImage);
                    resourceManager.addImageToLoadedList(imageUri);
                }
            });
        }
    }

    public void setProgressImage(int resourceId) {
        // Remembered so that later loading states also show the progress image.
        loadingImageResId = resourceId;
        progressImage.setImageResource(resourceId);
    }

    public void setProgressText(int stringId) {
        loadingTextResId = stringId;
        progressText.setText(stringId);
        // Shown at once, whatever the current state.
        progressText.setVisibility(View.VISIBLE);
    }

    public void setProgressBottomPadding(int padding) {
        progressText.setPadding(0, 0, 0, padding);
    }

    public void setProgressTextSize(int dimenId) {
        // The dimension is already resolved to pixels, so it is applied in pixel units with no
        // further scaling.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(dimenId));
    }

    public void setProgressTextColor(int color) {
        progressText.setTextColor(color);
    }

}
