package com.torbedor.iReader.bookshelf.ui;

import android.os.SystemClock;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

public class PlayDurationTrace {

    private static long sStartTime;

    public static void trace(boolean isBookShelf, boolean start) {
        if (start) {
            sStartTime = SystemClock.elapsedRealtime();
            return;
        }
        if (sStartTime == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_type", isBookShelf ? "bookshelf" : "drama_shelf");
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - sStartTime));
        BEvent.event("page_duration", params);
        sStartTime = 0;
    }
}
