/*
 * Carries one boolean, set at construction and read through the Lombok-generated getter.
 */
package com.galbeto.sdk.events;

import lombok.Getter;

@Getter
public class BusEventDialogRateAppDismissed {
    private boolean isDismissed;

    public BusEventDialogRateAppDismissed(boolean dismissed) {
        isDismissed = dismissed;
    }
}
