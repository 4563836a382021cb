/*
 * Square photo tile that shows a user's photo in full only when the payment manager reports the
 * who-liked-me feature as available, and otherwise pixelates it first. bindData reloads when the
 * user or that availability changes. The loader's callbacks hand the bitmap to showUserPhoto,
 * which either shows it or starts a worker thread that builds the mosaic and posts it back to the
 * main thread. filterProcessThread marks the one worker whose result may still be shown, and
 * clearResources drops that worker along with the mosaic bitmap.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.util.MosaicFilter;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class FilteredUserPhotoSection extends SquareUserPhotoSection {

    private int mosaicSize;
    private DatingApplication application;
    private GetFilteredImageThread filterProcessThread;
    protected Bitmap filteredPhoto;
    private User currentUser;
    /**
     * Availability at the last bind; a change forces a reload even for the same user.
     */
    private boolean lastCanShowUser;
    
    public FilteredUserPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        application = (DatingApplication) getContext().getApplicationContext();
        currentUser = application.getUserManager().getCurrentUser();
        lastCanShowUser = canShowUser();
        initFilterParams();
    }

    protected void initFilterParams() {
        mosaicSize = getResources().getInteger(R.integer.Filters_MosaicSize);
    }

    @Override
    public void bindData(User user, int photoWidth, int photoHeight) {
        // user must not be null, since equals is called on it; the same user with unchanged
        // availability does nothing.
        if(!user.equals(this.user) || lastCanShowUser != canShowUser()) {
            clearResources();
            this.user = user;
            lastCanShowUser = canShowUser();
            requestUserPhoto(user);
        }
    }

    private boolean canShowUser() {
        return application.getPaymentManager().isWhoLikedMeAvailable();
    }

    private void clearResources() {
        // Interrupting does not stop the filter work; the identity check in the posted runnable is
        // what discards a dropped thread's result.
        if(filterProcessThread != null && !filterProcessThread.isInterrupted()) {
            filterProcessThread.interrupt();
        }
        filterProcessThread = null;
        // The next bindData loads the photo again, even for the same user.
        user = null;
        if (filteredPhoto != null) {
            // The image view is emptied before the mosaic is recycled, so it never draws a
            // recycled bitmap; only the bitmap held in filteredPhoto is recycled here.
            getImageView().setImageDrawable(null);
            filteredPhoto.recycle();
            filteredPhoto = null;
        }
    }

    @Override
    protected void requestUserPhoto(User user) {
        application.getResourceManager().requestPhotoPreview(user, this, getImageLoaderListener());
    }

    @Override
    protected void onLoadingFailedProcess(String uri, View view, FailReason failReason) {
        // A failed load only leaves the loading state; no image is set.
        setCurrentStateNormal();
    }

    @Override
    protected void onLoadingCompleteProcess(String imageUri, View view, Bitmap loadedImage) {
        showUserPhoto(loadedImage);
    }

    protected Bitmap getFilteredBitmap(Bitmap bitmapToProcess) {
        // Runs on the worker thread; the mosaic block size comes from the resource integer read in
        // initFilterParams.
        return MosaicFilter.getMosaicBitmap(bitmapToProcess, mosaicSize);
    }

    private void showUserPhoto(Bitmap loadedImage) {
        if(lastCanShowUser) {
            setCurrentStateNormal();
            getImageView().setImageBitmap(loadedImage);
            getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            filterProcessThread = new GetFilteredImageThread(loadedImage);
            filterProcessThread.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearResources();
    }

    private class GetFilteredImageThread extends Thread {

        private Bitmap bitmapToProcess;

        public GetFilteredImageThread(Bitmap bitmapToProcess) {
            this.bitmapToProcess = bitmapToProcess;
        }

        @Override
        public void run() {
            // Filtering runs off the main thread; the view is only touched in the runnable posted
            // to the main looper.
            final Bitmap mosaic = getFilteredBitmap(bitmapToProcess);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A thread that clearResources has let go of shows nothing.
                    if(filterProcessThread != GetFilteredImageThread.this) {
                        return;
                    }
                    filteredPhoto = mosaic;
                    if(filteredPhoto != null) {
                        getImageView().setImageBitmap(filteredPhoto);
                        getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        getImageView().requestLayout();
                    }
                    // The loading state ends even when the filter returned null.
                    setCurrentStateNormal();
                }
            });
        }
    }

    @Override
    protected int getDefaultBackgroundId() {
        return android.R.color.transparent;
    }
}
