/*
 * Creates a bitmap, retrying once after requesting garbage collection if the first allocation runs
 * out of memory. It returns null if the retry also fails, so callers must handle a null result.
 */
package com.weaver;

import android.graphics.Bitmap;

public class BitmapFactoryReplace {

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError again) {
                return null;
            }
        }
    }
}
