/*
 * Decodes Base64 text into bytes with Android's Base64 in DEFAULT mode.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

public class BASE64 {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
