/*
 * Static helpers that classify cartoon resources, parse stored read positions and open the cartoon
 * reader plugin.
 */
package com.torbedor.iReader.cartoon;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import e8.BookOpener;

public class CartoonTool {

    public static final int RESOURCE_TYPE_CARTOON = 8;

    public static boolean isCartoon(int resourceType) {
        return resourceType == RESOURCE_TYPE_CARTOON;
    }

    public static boolean isCartoon(String format) {
        return "cartoon".equalsIgnoreCase(format);
    }

    public static boolean isCartoonType(int downloadState) {
        return downloadState == 6;
    }

    /**
     * Reads the "online" flag from the JSON extra data; empty or malformed data gives false.
     */
    public static boolean isOnlineCartoon(String extraData) {
        if (TextUtils.isEmpty(extraData)) {
            return false;
        }
        try {
            return new JSONObject(extraData).optBoolean("online", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses "a,b" into two ints, defaulting to {1, 0}. " 12, 5" gives {12, 5} and "7" gives {7,
     * 0}. "3,x" fails on the second part and resets both values to {1, 0}. Parts beyond the second
     * are ignored.
     */
    public static int[] parseReadPosition(String readPosition) {
        int[] result = {1, 0};
        if (TextUtils.isEmpty(readPosition)) {
            return result;
        }
        String[] parts = readPosition.split(",");
        try {
            result[0] = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                result[1] = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            result[0] = 1;
            result[1] = 0;
        }
        return result;
    }

    public static void openCartoon(int bookId, int chapter, int page, int requestCode) {
        Bundle args = new Bundle();
        args.putInt("bookId", bookId);
        args.putInt("chapter", chapter);
        args.putInt("page", page);
        // Opens CartoonReadFragment from the pluginwebdiff_cartoon plugin on the current activity,
        // passing bookId, chapter and page in the bundle.
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("pluginwebdiff_cartoon") + "/CartoonReadFragment", args, requestCode, false);
    }
}
