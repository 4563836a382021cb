/*
 * Extends Universal Image Loader's downloader by copying a stored header map onto each HTTP
 * connection it creates.
 */
package com.galbeto.sdk.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Image downloader that sends the network layer's headers (session, auth) with every image
 * request.
 */
public class ImageDownloaderWithHeaders extends BaseImageDownloader {

    /**
     * Volatile and replaced as a whole, never changed in place, so each connection reads one
     * consistent map without locking.
     */
    private volatile Map<String, String> headers = new HashMap<String, String>();

    public ImageDownloaderWithHeaders(Context context) {
        super(context);
    }

    /**
     * Replaces the headers sent with later requests. A null map sends none.
     */
    public void setHeadersList(Map<String, String> headers) {
        // Copied, so later changes to the caller's map do not reach requests.
        this.headers = headers != null ? new HashMap<String, String>(headers) : new HashMap<String, String>();
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Set after the base class has built the connection, so these values replace any
            // header of the same name it set.
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
