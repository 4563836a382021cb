/*
 * Launches camera capture or gallery pick from a fragment and checks the size of a chosen image.
 * Capture first inserts an empty JPEG entry into the external media store and keeps its Uri in a
 * static field. The caller takes that Uri with obtainPendingUri when the result arrives. A pick
 * does not touch that field. The size check prefers the declared length of a file descriptor and
 * falls back to counting bytes from a stream.
 */
package com.galbeto.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Starts taking or picking a photo. Both answer to the fragment's onActivityResult with request
 * code {@link #REQUEST_CODE_PHOTO}.
 */
public final class MediaHelper {

    public static final int REQUEST_CODE_PHOTO = 1;

    /** Photos larger than this many bytes are not uploaded. */
    public static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;

    /** Where the camera writes the photo being taken. */
    private static Uri pendingUri;

    private MediaHelper() {
    }

    /**
     * Opens the camera, which writes the photo to a new media store entry (see
     * {@link #obtainPendingUri()}).
     */
    public static void capturePhoto(Fragment fragment) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Static, so only one capture is tracked: a second call replaces the Uri before the first
        // result is read.
        pendingUri = fragment.getActivity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera to write the full-size image to the new media store entry.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Opens the gallery to pick one image.
     */
    public static void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * @return the Uri the camera was asked to write to, or null; it is handed out once
     */
    public static Uri obtainPendingUri() {
        Uri uri = pendingUri;
        // Cleared on read, so a second call returns null until the next capture.
        pendingUri = null;
        return uri;
    }

    /**
     * @return true when the image behind uri is larger than {@link #MAX_IMAGE_SIZE}; false when
     * it is not or its size cannot be read (the upload then reports the failure)
     */
    public static boolean isImageTooLarge(Uri uri, Context context) {
        try {
            long length = AssetFileDescriptor.UNKNOWN_LENGTH;
            AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (descriptor != null) {
                // The descriptor may still report UNKNOWN_LENGTH, which leads to the byte count
                // below.
                length = descriptor.getLength();
                descriptor.close();
            }
            if (length == AssetFileDescriptor.UNKNOWN_LENGTH) {
                length = 0;
                InputStream stream = context.getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[8192];
                int read;
                // Counting stops once the total passes the limit, so a huge stream is read only to
                // just past 10 MB, which is enough to answer true.
                while ((read = stream.read(buffer)) != -1 && length <= MAX_IMAGE_SIZE) {
                    length += read;
                }
                stream.close();
            }
            return length > MAX_IMAGE_SIZE;
        } catch (IOException e) {
            return false;
        }
    }
}
