/*
 * Pairs a unicode emoji, which also serves as the server key, with the drawable resource id that
 * shows it; both values are fixed when the object is built.
 */
package com.galbeto.sdk.ui.widget.emojismile;

/**
 * One smile: the unicode emoji the server sends and receives and its picture.
 */
public class Emotion {

    private final String emoji;
    private final int resourceId;

    public Emotion(String emoji, String code, int resourceId) {
        this.emoji = emoji;
        this.resourceId = resourceId;
    }

    /**
     * The key the server uses for this smile: the unicode emoji itself.
     */
    public String getServerKey() {
        return emoji;
    }

    public int getResourceId() {
        return resourceId;
    }
}
