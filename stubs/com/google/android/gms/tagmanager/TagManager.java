// Stand-in for Google Tag Manager (not served): loads the default container from the app's raw
// resource (nothing is downloaded) and keeps a data layer in memory.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    private static TagManager instance;
    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * containerId is ignored here; Tag Manager uses it to find a saved or downloaded container.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            out.reset();
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(out.toByteArray()));
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
