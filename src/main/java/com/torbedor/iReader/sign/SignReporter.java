package com.torbedor.iReader.sign;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 点了书架签到条：上报签到号
 */
public class SignReporter {

    public static void report(String signId) {
        BEvent.event("bookshelf_sign_click", signId == null ? "" : signId);
    }
}
