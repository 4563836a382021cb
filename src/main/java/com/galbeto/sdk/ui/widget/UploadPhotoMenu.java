/*
 * Turns a floating actions menu into a photo upload picker. The main button toggles the menu. Each
 * other child button posts a camera, gallery or Facebook upload event on the application's event
 * bus and then collapses the menu. Expanding and collapsing also fade a shadow view in or out, and
 * a listener swaps the main button's icon between its add and close forms. The shadow view and the
 * child click listeners are set up only in onAttachedToWindow, so expand, collapse and
 * animateShadowLayer need the widget to be attached first.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class UploadPhotoMenu extends FloatingActionsMenu{

    private DatingApplication application;
    private FloatingActionButton uploadButton;
    private View contentShadow;
    
    /**
     * Fade time in milliseconds for the shadow, passed to the animator in animateShadowLayer.
     */
    private final int SHADOW_ANIMATION_DURATION = 300;

    /**
     * Keeps the main button icon in step with the menu state: the close icon while expanded and
     * the add photo icon while collapsed, which matches the starting icon set in
     * createMainMenuButton.
     */
    private OnFloatingActionsMenuUpdateListener menuUpdateListener = new OnFloatingActionsMenuUpdateListener() {
        @Override
        public void onMenuExpanded() {
            uploadButton.setIcon(R.drawable.ic_add_photo_close_normal);
        }

        @Override
        public void onMenuCollapsed() {
            uploadButton.setIcon(R.drawable.ic_add_photo_normal);
        }
    };

    public UploadPhotoMenu(Context context) {
        super(context);
    }

    public UploadPhotoMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPhotoMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base menu calls this to build its main button. The reference is kept so the update
     * listener can swap its icon and initUploadButtons can skip it. Colors come from the base
     * class's configured add button colors.
     */
    @Override
    protected FloatingActionButton createMainMenuButton(Context context) {
        uploadButton = new FloatingActionButton(context);
        uploadButton.setIcon(R.drawable.ic_add_photo_normal);
        uploadButton.setColorNormal(mAddButtonColorNormal);
        uploadButton.setColorPressed(mAddButtonColorPressed);
        return uploadButton;
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);

        // The application object supplies the event bus used by buttonClickListener.
        application = (DatingApplication) context.getApplicationContext();
    }

    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shadow is looked up among the parent's views, so the layout must place a view with
        // this id under the same parent. getParent is available only once the view is attached.
        contentShadow = ((View) getParent()).findViewById(R.id.upload_photo_shadow);
        
        setOnFloatingActionsMenuUpdateListener(menuUpdateListener);
        initUploadButtons();
    }

    /**
     * Maps each child button id to an upload event. A click on any other child posts nothing but
     * still collapses the menu, and collapsing also fades the shadow out.
     */
    private OnClickListener buttonClickListener =  new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.photo_upload_capture) {
                application.getEventBus().post(new BusEventUploadPhotoCamera());
            } else if(v.getId() == R.id.photo_upload_pick) {
                application.getEventBus().post(new BusEventUploadPhotoGallery());
            } else if(v.getId() == R.id.photo_upload_facebook) {
                application.getEventBus().post(new BusEventUploadPhotoFacebook());
            }

            collapse();
        }
    };
    
    /**
     * Gives every child except the main button the upload click listener. The main button is left
     * alone so its own click handling stays in place.
     */
    private void initUploadButtons() {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != uploadButton) {
                child.setOnClickListener(buttonClickListener);
            }
        }
    }
    
    /**
     * Fades the shadow to alpha 1 or 0. The show listener makes the shadow visible as the fade
     * starts, so the fade-in can be seen. The hide listener sets it GONE only after the fade ends,
     * so it stays visible while fading out and then takes no layout space.
     */
    public void animateShadowLayer(boolean showShadow) {
        float newAlpha;
        if(showShadow) {
            newAlpha = 1;
        } else {
            newAlpha = 0;
        }
        
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(contentShadow).alpha(newAlpha)
                .setDuration(SHADOW_ANIMATION_DURATION);
        if(showShadow) {
            animator.setListener(showAnimationListener);
        } else {
            animator.setListener(hideAnimationListener);
        }
        animator.start();
    }
    
    /**
     * Any collapse, including the one after a button click, also hides the shadow.
     */
    public void collapse() {
        super.collapse();
        
        animateShadowLayer(false);
    }

    public void expand() {
        super.expand();
        
        animateShadowLayer(true);
    }
    
    private Animator.AnimatorListener showAnimationListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            contentShadow.setVisibility(View.VISIBLE);
        }    
    };
    
    private Animator.AnimatorListener hideAnimationListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            contentShadow.setVisibility(View.GONE);
        }
    };
    
}
