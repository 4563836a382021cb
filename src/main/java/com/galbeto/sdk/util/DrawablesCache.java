/*
 * Unbounded map from key to drawable; every access is synchronized on the cache, and no method
 * removes entries.
 */
package com.galbeto.sdk.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory drawables by key.
 */
public class DrawablesCache {

    private final Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    public DrawablesCache() {
    }

    public synchronized boolean exists(String key) {
        // Can be true for a key stored with a null drawable, for which get also returns null.
        return drawables.containsKey(key);
    }

    public synchronized Drawable get(String key) {
        return drawables.get(key);
    }

    public synchronized void put(String key, Drawable drawable) {
        drawables.put(key, drawable);
    }
}
