/*
 * Blurs a bitmap in plain Java and returns a new bitmap of the original size. The two convenience
 * entry points both end in the four-argument blur with a scale of 1; that method shrinks the image
 * by the scale, averages each pixel with eight neighbours, then scales the result back up.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageBlur {

    public static Bitmap doBlurJniBitMap(Context context, Bitmap bitmap, int radius) {
        return blur(context, bitmap, radius);
    }

    /**
     * The context is not used; the radius is applied on both axes with no downscaling.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return blur(bitmap, radius, radius, 1);
    }

    public static Bitmap blur(Bitmap bitmap, int radiusX, int radiusY, int scale) {
        // A null or recycled source gives null instead of an exception.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A scale below 1 is treated as 1, and each side keeps at least one pixel; for example a
        // 100 by 60 bitmap with scale 4 is blurred as a 25 by 15 copy.
        int step = Math.max(1, scale);
        int w = Math.max(1, bitmap.getWidth() / step);
        int h = Math.max(1, bitmap.getHeight() / step);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // With no size change createScaledBitmap can return the source itself, so a mutable
        // ARGB_8888 copy is taken to let setPixels work without writing into the caller's bitmap.
        if (small == bitmap) {
            small = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Radii are divided by the scale so the blur spans the same share of the original image,
        // and never drop below 1.
        int rx = Math.max(1, radiusX / step);
        int ry = Math.max(1, radiusY / step);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Stepping by the radius samples only the offsets -r, 0 and +r on each axis, so
                // every pixel averages a 3 by 3 grid of nine samples spread r apart, with edges
                // clamped into the image; n therefore always ends at 9.
                for (int dy = -ry; dy <= ry; dy += ry) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -rx; dx <= rx; dx += rx) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = pixels[yy * w + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                // Each channel, alpha included, is the integer mean of the nine samples, so every
                // packed channel stays within 0 to 255.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        small.setPixels(out, 0, w, 0, 0, w, h);
        // The blurred small image is scaled back to the source dimensions, which also smooths the
        // result when the scale is above 1.
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
