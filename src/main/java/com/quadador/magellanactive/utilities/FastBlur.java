package com.quadador.magellanactive.utilities;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Background blur helpers for the login screen.
 */
public class FastBlur {

    /**
     * The centred part of a srcWidth x srcHeight image that has the destination's aspect ratio,
     * i.e. the source rectangle of a centre-crop. Example: 1000x500 onto 100x100 gives
     * (250, 0, 750, 500).
     */
    public static Rect CalculateCenterScaleRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if ((long) srcWidth * dstHeight > (long) srcHeight * dstWidth) {
            // The source is wider: keep its full height and cut the sides.
            int width = (int) ((long) srcHeight * dstWidth / dstHeight);
            int left = (srcWidth - width) / 2;
            return new Rect(left, 0, left + width, srcHeight);
        } else {
            // The source is taller (or the same shape): keep its full width and cut top and bottom.
            int height = (int) ((long) srcWidth * dstHeight / dstWidth);
            int top = (srcHeight - height) / 2;
            return new Rect(0, top, srcWidth, top + height);
        }
    }

    /**
     * Blurs each colour channel with a box of (2 * radius + 1) pixels, horizontally and then
     * vertically, twice; edge pixels repeat outward. The result has the bitmap's size. With
     * canReuseInBitmap the (mutable) bitmap itself is blurred and returned, otherwise a copy is.
     * A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, 1, w, radius);
            boxBlur(tmp, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass along lines of length len: pixel i of line j is at j * lineStep + i * step.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        int div = 2 * radius + 1;
        for (int j = 0; j < lines; j++) {
            int base = j * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[base + clamp(k, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[base + clamp(i - radius, len) * step];
                int pIn = in[base + clamp(i + radius + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
