package com.weaver;

import android.graphics.Bitmap;

/**
 * 建位图；内存不够时先回收一次再建，还不够就返回 null
 */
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
