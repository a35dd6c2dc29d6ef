package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * Base64 of the app's texts.
 */
public class BASE64 {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
