/*
 * Sends a bookshelf_sign_click behavior event with the sign id, with null replaced by an empty
 * string.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class SignReporter {

    public static void report(String signId) {
        BEvent.event("bookshelf_sign_click", signId == null ? "" : signId);
    }
}
