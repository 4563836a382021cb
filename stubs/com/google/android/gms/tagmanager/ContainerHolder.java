// Stand-in for Google Tag Manager (not served): holds the container loaded from the app's raw file.
package com.google.android.gms.tagmanager;

public class ContainerHolder {

    private final byte[] container;

    ContainerHolder(byte[] container) {
        this.container = container;
    }

    /**
     * Raw bytes here; Tag Manager's holder returns a Container.
     */
    public byte[] getContainer() {
        return container;
    }
}
