// Stand-in for an unnamed blur library (no registry serves it): a box blur of the given radius.
package com.b.a;

import android.graphics.Bitmap;

public class a_2 {
    // Returns a blurred copy of the bitmap.
    public static Bitmap a(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    // Replaces each pixel of a row or column by the mean of the 2 * radius + 1 pixels around it, edges repeated.
    private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        long[] sums = new long[4];
        for (int k = -radius; k <= radius; k++) {
            add(sums, line[clamp(k, count)], 1);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = (int) (sums[0] / window) << 24 | (int) (sums[1] / window) << 16
                    | (int) (sums[2] / window) << 8 | (int) (sums[3] / window);
            add(sums, line[clamp(i - radius, count)], -1);
            add(sums, line[clamp(i + radius + 1, count)], 1);
        }
    }

    private static void add(long[] sums, int color, int sign) {
        sums[0] += sign * (color >>> 24);
        sums[1] += sign * (color >> 16 & 0xff);
        sums[2] += sign * (color >> 8 & 0xff);
        sums[3] += sign * (color & 0xff);
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }
}
