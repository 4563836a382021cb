/*
 * Immutable event pairing a progress flag with a UI-enabled flag. The constructor is private, so
 * only the three factories can build one. They give progress shown with the UI off, progress shown
 * with the UI on, and progress hidden with the UI on. Hidden progress with the UI off cannot be
 * built.
 */
package com.galbeto.sdk.events;

public class BusEventChangeProgressVisibility {

    private final boolean showProgress;
    private final boolean uiEnabled;

    private BusEventChangeProgressVisibility(boolean showProgress, boolean uiEnabled) {
        this.showProgress = showProgress;
        this.uiEnabled = uiEnabled;
    }

    public static BusEventChangeProgressVisibility getEventShowProgressDisabledUI() {
        return new BusEventChangeProgressVisibility(true, false);
    }

    public static BusEventChangeProgressVisibility getEventShowProgressEnabledUI() {
        return new BusEventChangeProgressVisibility(true, true);
    }

    public static BusEventChangeProgressVisibility getEventHideProgress() {
        return new BusEventChangeProgressVisibility(false, true);
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isUIEnabled() {
        return uiEnabled;
    }
}
