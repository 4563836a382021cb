package com.galbeto.sdk.events;

import com.galbeto.sdk.model.RegistrationData;

/**
 * Event carrying the RegistrationData of a registration attempt; the getter returns the same
 * reference that was passed in.
 */
public class BusEventTryRegistration {

    private final RegistrationData registrationData;

    public BusEventTryRegistration(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public RegistrationData getRegistrationData() {
        return registrationData;
    }
}
