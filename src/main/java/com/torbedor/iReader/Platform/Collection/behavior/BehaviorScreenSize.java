package com.torbedor.iReader.Platform.Collection.behavior;

import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

public class BehaviorScreenSize {

    public static int getScreenWidth() {
        DisplayMetrics dm = APP.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = APP.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private static String shelfType(boolean isList) {
        return isList ? "list" : "grid";
    }

    public static void reportListShelf(boolean isList) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("shelf_type", shelfType(isList));
        BEvent.showEvent(params, false, null);
    }

    public static void updateShelfType(boolean isList) {
        BEvent.event("bookshelf_type", shelfType(isList));
    }

    public static void reportClick(String resType) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("cli_res_type", resType);
        BEvent.clickEvent(params, true, null);
    }

    public static void logEvent(String resType, String resName, boolean sendNow) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("cli_res_type", resType);
        params.put("cli_res_name", resName);
        BEvent.clickEvent(params, sendNow, null);
    }

    public static void trackClick(String resType, String resName, boolean isList, boolean sendNow) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("cli_res_type", resType);
        params.put("cli_res_name", resName);
        params.put("shelf_type", shelfType(isList));
        BEvent.clickEvent(params, sendNow, null);
    }

    public static void trackShelfClick(String blockType, String blockName, boolean isList, boolean sendNow) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("block_type", blockType);
        params.put("block_name", blockName);
        params.put("shelf_type", shelfType(isList));
        BEvent.clickEvent(params, sendNow, null);
    }

    public static void trackMenuClick(String resType) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf_menu");
        params.put("cli_res_type", resType);
        BEvent.clickEvent(params, true, null);
    }
}
