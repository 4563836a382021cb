/*
 * Callback interface with a single low-memory notification; implementers decide what to free.
 */
package com.galbeto.sdk.model;

public interface MemoryListener {

    void onLowMemory();
}
