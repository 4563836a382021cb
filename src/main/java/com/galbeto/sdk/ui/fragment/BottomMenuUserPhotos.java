package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the own photos screen: the three upload sources, each posting its upload event.
 */
public class BottomMenuUserPhotos extends BaseBottomMenuFragment {

    private static final int PULSE_DURATION = 400;
    private static final int PULSE_REPEATS = 3;

    private LinearLayout root;
    private Button cameraButton;
    private Button galleryButton;
    private Button facebookButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        cameraButton = addButton(R.id.photo_upload_capture, R.string.upload_photo_camera);
        galleryButton = addButton(R.id.photo_upload_pick, R.string.upload_photo_gallery);
        facebookButton = addButton(R.id.photo_upload_facebook, R.string.upload_photo_facebook);
        return root;
    }

    private Button addButton(int id, int textId) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(textId);
        root.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void initUI() {
        cameraButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
    }

    @Override
    protected List<View> getMenuViews() {
        List<View> views = new ArrayList<View>();
        views.add(cameraButton);
        views.add(galleryButton);
        views.add(facebookButton);
        return views;
    }

    /**
     * Makes the menu grow and shrink a few times to draw the eye to the upload buttons.
     */
    public void startPulseAnimation() {
        if (root == null) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(root, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(root, "scaleY", 1f, 1.1f, 1f);
        scaleX.setRepeatCount(PULSE_REPEATS - 1);
        scaleY.setRepeatCount(PULSE_REPEATS - 1);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(PULSE_DURATION);
        set.start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cameraButton) {
                eventBus.post(new BusEventUploadPhotoCamera());
            } else if (v == galleryButton) {
                eventBus.post(new BusEventUploadPhotoGallery());
            } else if (v == facebookButton) {
                eventBus.post(new BusEventUploadPhotoFacebook());
            }
        }
    };
}
