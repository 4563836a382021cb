/*
 * Builds a centered progress spinner with a caption under it. The whole view is shown only while
 * the loading state is set, so a new one starts hidden.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it. It is shown only in the loading state.
 */
public class LoadingView extends LinearLayout {

    private TextView textView;
    /**
     * Reflects the last setLoadingState call; visibility set some other way does not change it.
     */
    private boolean loadingState;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The spinner is added first, so the caption sits under it in the vertical layout.
        addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden until loading is switched on.
        setLoadingState(false);
    }

    public void setLoadingState(boolean loading) {
        loadingState = loading;
        // GONE, not INVISIBLE, so the view takes no space when it is not loading.
        setVisibility(loading ? VISIBLE : GONE);
    }

    public boolean isLoadingState() {
        return loadingState;
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
