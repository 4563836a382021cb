/*
 * Image switcher that shows a user's photo preview with an online status badge. Its attributes
 * choose whether the badge may appear and which layout holds it. init inflates that layout, finds
 * the badge, and applies the scale type and background. bindData stores the user, sets the badge
 * icon and the single or multiple photo background from the VCard, and asks the resource manager
 * to load the preview. The badge is hidden while the image loads and returns in the normal state
 * only when attrsVisible is true.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import tn.phoenix.api.data.Photo;

public class UserPhotoSection extends ProgressImageSwitcher {

    protected View onlineStatus;
    protected View attrsView;
    /**
     * Preview URL of the last requested photo; empty until the first request.
     */
    protected String lastUrl = "";
    protected User user;

    /**
     * Whether the badge may be shown. init clears it when the layout's badge starts out hidden.
     */
    private boolean attrsVisible;
    protected int attrsLayoutId;
    
    public UserPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void parseAttrs(AttributeSet attrs) {
        super.parseAttrs(attrs);
        
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UserPhotoSection);
        
        try {
            attrsVisible = array.getBoolean(R.styleable.UserPhotoSection_attrsVisible, true);
            attrsLayoutId = array.getResourceId(R.styleable.UserPhotoSection_attrsLayoutId, getDefaultAttrsLayoutId());
        } finally {
         array.recycle();   
        }
    }
    
    @Override
    protected int getDefaultBackgroundId() {
        return R.drawable.bg_photo_single;
    }

    @Override
    protected void init() {
        super.init();
        
        // The layout must be inflated before the lookup, and it must contain
        // user_photo_online_status, which is used without a null check.
        inflateAttrsLayout();
        
        onlineStatus = findViewById(R.id.user_photo_online_status);
        // Example: attrsVisible is true from the attributes, but the badge is GONE in the layout,
        // so the result is false and the badge never reappears.
        attrsVisible &= onlineStatus.getVisibility() == View.VISIBLE;

        if (!isInEditMode()) {
            // imageScaleTypeId indexes ImageView.ScaleType.values(), so it must be within the
            // enum's range.
            super.setScaleType(ImageView.ScaleType.values()[imageScaleTypeId]);
            super.setBackgroundResource(imageBackgroundId);

            if (!attrsVisible) {
                onlineStatus.setVisibility(View.GONE);
            } 
        }
    }
    
    /**
     * View.inflate with a root attaches the layout to that root and returns the root, so attrsView
     * refers to this widget.
     */
    protected final void inflateAttrsLayout() {
        attrsView = inflate(getContext(), attrsLayoutId, this);
    }
    
    protected int getDefaultAttrsLayoutId() {
        return R.layout.section_user_photo;
    }

    public User getUser() {
        return user;
    }

    public void bindData(User data) {
        bindData(data, 0, 0);
    }

    /**
     * With no user or VCard, the badge is hidden and the background set for zero photos. Otherwise
     * the status, background and photo request follow. The badge is shown first when allowed,
     * which undoes an earlier hide.
     */
    public void bindData(User data, int photoWidth, int photoHeight) {
        user = data;

        if (attrsVisible) {
            onlineStatus.setVisibility(View.VISIBLE);
        }

        if (data == null || data.getVCard() == null) {
            hideUserAttrs();
            setPhotoCount(0);
        } else {
            updateOnlineStatus();
            setPhotoCount(data.getVCard().getPhotoCount());
            requestUserPhoto(data);
        }
    }

    public void updateOnlineStatus() {
        if (user != null && user.getVCard() != null) {
            setOnlineStatus(user.getVCard().isOnline(), user.getVCard().isRecentlyOnline());
        }
    }

    /**
     * The VCard must hold a non-null photo, since its preview URL is read after the request.
     */
    protected void requestUserPhoto(User data) {
        Photo photo = data.getVCard().getPhoto();

        ((DatingApplication) getContext().getApplicationContext()).getResourceManager()
                .requestPhotoPreview(this, photo);
        lastUrl = photo.getPreviewUrl();
    }

    @Override
    public void setCurrentStateLoading() {
        super.setCurrentStateLoading();

        hideUserAttrs();
    }

    @Override
    public void setCurrentStateNormal() {
        super.setCurrentStateNormal();

        if (attrsVisible) {
            showUserAttrs();
        }
    }

    public void hideUserAttrs() {
        onlineStatus.setVisibility(View.GONE);
    }

    public void showUserAttrs() {
        onlineStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Online takes priority over recently online; offline is the fallback.
     */
    public void setOnlineStatus(boolean isOnline, boolean isRecentlyOnline) {
        if (isOnline) {
            onlineStatus.setBackgroundResource(R.drawable.ic_status_online);
        } else if (isRecentlyOnline) {
            onlineStatus.setBackgroundResource(R.drawable.ic_status_recently_online);
        } else {
            onlineStatus.setBackgroundResource(R.drawable.ic_status_offline);
        }
    }

    /**
     * Switches only between the two photo backgrounds, based on imageBackgroundId; any other
     * background id is left as it is. For example, a count of 3 on single becomes multiple, and a
     * count of 0 or 1 on multiple becomes single.
     */
    public void setPhotoCount(int count) {
        if (count > 1 && imageBackgroundId == R.drawable.bg_photo_single) {
            super.setBackgroundResource(R.drawable.bg_photo_multiple);
        } else if (count <= 1 && imageBackgroundId == R.drawable.bg_photo_multiple) {
            super.setBackgroundResource(R.drawable.bg_photo_single);
        }
    }
}
