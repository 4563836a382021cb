/*
 * Reads all pixels into an int array once and walks it in square tiles. Each ARGB channel is
 * averaged over a tile, and the average is written back to every pixel of that tile. A new
 * ARGB_8888 bitmap is built from the array, and the source bitmap is only read.
 */
package com.galbeto.sdk.ui.widget.util;

import android.graphics.Bitmap;

/**
 * Pixelates a bitmap: every mosaicSize x mosaicSize block is filled with the average colour of
 * its pixels. Pure pixel work, so it may run off the main thread.
 */
public class MosaicFilter {

    public static Bitmap getMosaicBitmap(Bitmap source, int mosaicSize) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // A size below 1 is treated as 1, which keeps every pixel as it was.
        int size = Math.max(1, mosaicSize);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int top = 0; top < height; top += size) {
            // Tiles at the right and bottom edges are cut short and average fewer pixels. Example:
            // width 10 and size 4 give tiles over columns 0-3, 4-7 and 8-9.
            int bottom = Math.min(top + size, height);
            for (int left = 0; left < width; left += size) {
                int right = Math.min(left + size, width);
                // Sums are longs, so adding many pixels in a large tile cannot overflow.
                long a = 0, r = 0, g = 0, b = 0;
                int count = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int color = pixels[y * width + x];
                        a += (color >>> 24) & 0xff;
                        r += (color >> 16) & 0xff;
                        g += (color >> 8) & 0xff;
                        b += color & 0xff;
                        count++;
                    }
                }
                // Each channel is averaged separately with integer division and then packed back
                // into one ARGB int.
                int average = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
