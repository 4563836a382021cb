/*
 * Shows a user's photo inside a circular background, fetching it through the application's
 * resource manager and tracking load progress in the view's state. bindData chooses the path: a
 * user with a vCard gets a photo request, a user without one gets a user-info request, and a null
 * user gets the stub. The image loader listener drives the state, switching to loading when a
 * download starts and back to normal when it completes or fails. Each state swaps the view's
 * background. The user and lastUrl fields are shared with the superclass.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.WidgetUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tn.phoenix.api.data.Photo;

public class UserRoundedPhoto extends SquareUserPhotoSection {

    public UserRoundedPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindData(User data) {
        // The override below does not use the sizes, so 0 and 0 only satisfy the signature.
        bindData(data, 0, 0);
    }

    @Override
    protected int getDefaultBackgroundId() {
        return R.drawable.bg_circle;
    }

    @Override
    protected void init() {
        super.init();

        // Padding the image view by the border width on every side insets the picture, leaving a
        // band of that width around it.
        int borderWidth = (int) getResources().getDimension(R.dimen.UserProfile_RoundPhotoBorderWidth);
        getImageView().setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    @Override
    public void bindData(User user, int photoWidth, int photoHeight) {
        this.user = user;
        if (user != null) {
            if (user.getVCard() != null) {
                requestUserPhoto();
            } else {
                // Without a vCard there is no photo URL yet, so the view enters the loading state
                // and asks the network manager for the user's details.
                requestUserInfo();
            }
        } else {
            setPhotoStub();
        }
    }

    @Override
    protected ImageLoadingListener getImageLoaderListener() {
        return imageLoadingListener;
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
            setCurrentStateLoading();
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
            setCurrentStateNormal();
            setPhotoStub();
        }

        @Override
        public void onLoadingComplete(String url, View view, final Bitmap bitmap) {
            showUserPhoto(bitmap);
            setCurrentStateNormal();
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };

    protected void requestUserPhoto() {
        if (user != null && user.getVCard() != null) {
            Photo photo = user.getVCard().getPhoto();
            // Skips the request when the preview URL matches the last one requested, so rebinding
            // the same user does not reload the image. lastUrl is updated before the request is
            // sent.
            if (!photo.getPreviewUrl().equals(lastUrl)) {
                lastUrl = photo.getPreviewUrl();
                DatingApplication application = (DatingApplication) getContext().getApplicationContext();
                application.getResourceManager().requestPhotoPreview(user, this, imageLoadingListener);
            }
        }
    }

    public void showUserPhoto(Bitmap bitmap) {
        getImageView().setImageBitmap(WidgetUtil.getRoundedCornerBitmap(bitmap, getContext(), 0));
    }

    public void showUserPhoto(int resourceId) {
        getImageView().setImageResource(resourceId);
    }

    private void requestUserInfo() {
        setCurrentStateLoading();
        DatingApplication application = (DatingApplication) getContext().getApplicationContext();
        application.getNetworkManager().requestUserInfo(user);
    }

    private void setPhotoStub() {
    }

    @Override
    public void setCurrentStateLoading() {
        super.setCurrentStateLoading();
        // Loading clears the background to transparent, and setCurrentStateNormal puts
        // imageBackgroundId back.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void setCurrentStateNormal() {
        super.setCurrentStateNormal();
        setBackgroundResource(imageBackgroundId);
    }
}
