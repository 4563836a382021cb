/*
 * Static entry point that builds a ViewTranslateHelper, whose constructor is package-private, for
 * a view and the side it slides towards.
 */
package com.galbeto.sdk.ui.widget.util;

import android.view.View;

/**
 * Builds a ViewTranslateHelper that slides a view in from, and out to, one side.
 */
public class ViewTranslateFactory {

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * hiddenOnStart moves the view out of sight at once (after its first layout).
     */
    public static ViewTranslateHelper createViewTranslateHelper(Direction direction, View view, boolean hiddenOnStart) {
        return new ViewTranslateHelper(direction, view, hiddenOnStart);
    }
}
