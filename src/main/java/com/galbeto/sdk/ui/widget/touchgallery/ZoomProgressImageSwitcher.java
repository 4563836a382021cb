/*
 * Behaves like its parent switcher but inflates the zoomable layout instead of the default one;
 * everything else comes from ProgressImageSwitcher.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.util.AttributeSet;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;

/**
 * A ProgressImageSwitcher whose image (R.id.image_for_switch) is a ZoomableImageView.
 */
public class ZoomProgressImageSwitcher extends ProgressImageSwitcher {

    public ZoomProgressImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.progress_image_switcher_zoomable;
    }
}
