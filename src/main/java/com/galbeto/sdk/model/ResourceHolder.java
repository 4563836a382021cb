package com.galbeto.sdk.model;

/**
 * Implemented by enums that map to a string resource.
 */
public interface ResourceHolder {

    /**
     * @return string resource id, 0 when there is none
     */
    int getResource();
}
