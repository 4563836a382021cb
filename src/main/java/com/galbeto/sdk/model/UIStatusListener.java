/*
 * Callback interface for a change between having and not having a visible UI.
 */
package com.galbeto.sdk.model;

public interface UIStatusListener {

    /**
     * @param hasUI true when the application got a visible UI, false when it lost it
     */
    void onUIStatusChange(boolean hasUI);
}
