/*
 * Blurs with two one-dimensional running-sum passes. The bitmap's pixels are copied into an int
 * array, blurLines averages along each row into a second array, and a second call averages that
 * array down each column back into the first. The result is then written back to the bitmap. Each
 * pass does a constant amount of work per pixel, whatever the radius.
 */
package com.moviemaker.libs.blur;

import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * Box blur of the given radius, across the rows and then down the columns. Returns null for a
     * radius below 1. With canReuseInBitmap the given (mutable) bitmap is blurred in place,
     * otherwise a copy.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (radius < 1) return null;

        Bitmap bitmap = canReuseInBitmap ? source : source.copy(source.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Holds the result of the row pass; the column pass writes back into pixels, so two
        // buffers are enough.
        int[] rows = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, rows, w, h, radius, 1, w);
        // Swaps the roles of the arguments: a column has h pixels spaced w apart, and neighbouring
        // columns start one pixel apart.
        blurLines(rows, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Each output pixel is the mean of the 2 * radius + 1 pixels around it on its line; positions
    // past the ends repeat the end pixel.
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // Per-channel sums in ARGB order. The first window is centred on position 0, and its
            // clamped entries count the first pixel radius + 1 times.
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel's mean. Alpha is averaged like the
                // colour channels, so transparent neighbours fade the edges.
                out[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16 | (sum[2] / window) << 8 | sum[3] / window;
                // Slides the window one step. With radius 1, moving from i = 0 to i = 1 adds
                // position 2 and drops position -1, which is read as position 0.
                add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[start + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        // The unsigned shift keeps alpha in 0 to 255 when its top bit is set; the other channels
        // are masked to 8 bits.
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
