/*
 * Inflates the own-photos bottom menu from a layout and gives its upload menu view to the base
 * class as the only menu view. startPulseAnimation can be called to pulse that view.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the own photos screen: the upload menu, whose buttons post the upload events.
 */
public class BottomMenuUserPhotos extends BaseBottomMenuFragment {

    private static final int PULSE_DURATION = 400;
    private static final int PULSE_REPEATS = 3;

    private View uploadMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_menu_user_photos, container, false);
    }

    @Override
    protected void initUI() {
        // Until this runs, uploadMenu is null, so the menu list holds a null and
        // startPulseAnimation does nothing.
        uploadMenu = getView().findViewById(R.id.upload_photo_menu);
    }

    @Override
    protected List<View> getMenuViews() {
        List<View> views = new ArrayList<View>();
        views.add(uploadMenu);
        return views;
    }

    /**
     * Makes the menu grow and shrink a few times to draw the eye to the upload buttons.
     */
    public void startPulseAnimation() {
        if (uploadMenu == null) {
            return;
        }
        // Each animator goes from 1 to 1.1 and back, which makes the view grow by 10% about its
        // pivot and shrink again.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(uploadMenu, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(uploadMenu, "scaleY", 1f, 1.1f, 1f);
        // The repeat count leaves out the first run, so 3 pulses means 2 repeats. With each run
        // lasting 400 ms, the whole pulse takes about 1.2 s.
        scaleX.setRepeatCount(PULSE_REPEATS - 1);
        scaleY.setRepeatCount(PULSE_REPEATS - 1);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(PULSE_DURATION);
        set.start();
    }
}
