/*
 * Static cartoon reader settings and session state. Reading direction, sensor, shelf,
 * network-alert, screen-orientation and chapter-order choices go through SPHelper, keyed per
 * orientation, read type or cartoon id. The store-entry flags, the current head result and the
 * download results live in static fields for the life of the process. Only the download-result
 * list is synchronized.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;

import java.util.ArrayList;
import java.util.List;

public class CartoonHelper {

    private static boolean sFromBookStore;
    private static boolean sOpenFromShelf;
    private static CartoonHeadResult sHeadResult;
    private static final List<CartoonDownloadResult> sDownloadResults = new ArrayList<>();

    public static boolean isPortraitMode(int readType) {
        // Every read type except 1 counts as portrait.
        return readType != 1;
    }

    public static boolean isModeEnabled(int readType, int direction) {
        // && binds tighter than ||, so directions 1, 2 and 4 are enabled for any read type, and 8
        // only when readType is 0. For example, readType 1 with direction 8 gives false.
        return direction == 1 || direction == 2 || direction == 4 || direction == 8 && readType == 0;
    }

    public static boolean isPageMode(int pageMode, int readType, boolean portrait) {
        int direction = getReadDirection(readType, pageMode, portrait);
        // Example: in portrait with nothing saved, pageMode 1 gives direction 2, so this returns
        // false; pageMode 0 gives direction 1 and returns true.
        return direction == 1 || direction == 4;
    }

    public static int getReadDirection(int readType, int pageMode, boolean portrait) {
        int saved = SPHelper.getInstance().getInt("cartoon_read_direction" + (portrait ? "_p" : "_l"), 0);
        // A stored non-zero direction wins over pageMode. Saving 0 through saveReadDirection
        // brings back the defaults below.
        if (saved != 0) {
            return saved;
        }
        if (portrait) {
            return pageMode == 0 ? 1 : 2;
        }
        return pageMode == 0 ? 4 : 8;
    }

    // the direction last chosen in this orientation; the menu hands readType for 左右翻页 and pageMode for 上下滚动
    public static void saveReadDirection(boolean portrait, int type, int direction) {
        SPHelper.getInstance().setInt("cartoon_read_direction" + (portrait ? "_p" : "_l"), direction);
    }

    public static void setScreenPortrait(int readType, boolean portrait) {
        SPHelper.getInstance().setBoolean("cartoon_screen_portrait_" + readType, portrait);
    }

    public static boolean isSensorEnable() {
        // The sensor and add-to-shelf settings default to enabled when nothing is stored.
        return SPHelper.getInstance().getBoolean("cartoon_sensor_enable", true);
    }

    public static boolean isAddShelfEnabled() {
        return SPHelper.getInstance().getBoolean("cartoon_add_shelf_enable", true);
    }

    public static void setNetAlertEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean("cartoon_net_alert", enabled);
    }

    public static boolean isFromBookStore() {
        return sFromBookStore;
    }

    public static void setFromBookStore(boolean fromBookStore) {
        sFromBookStore = fromBookStore;
    }

    public static void setOpenFromShelf(boolean openFromShelf) {
        sOpenFromShelf = openFromShelf;
    }

    public static boolean isInShelf() {
        return sOpenFromShelf;
    }

    public static boolean isReversed(String cartoonId) {
        // Chapter order is stored per cartoon id and defaults to not reversed.
        return SPHelper.getInstance().getBoolean("cartoon_chapter_reversed_" + cartoonId, false);
    }

    public static void setReversed(String cartoonId, boolean reversed) {
        SPHelper.getInstance().setBoolean("cartoon_chapter_reversed_" + cartoonId, reversed);
    }

    public static CartoonHeadResult getHeadResult() {
        return sHeadResult;
    }

    public static void setHeadResult(CartoonHeadResult result) {
        sHeadResult = result;
    }

    /**
     * Returns a copy taken under the class lock, so callers can iterate it while other threads add
     * or clear entries.
     */
    public static synchronized List<CartoonDownloadResult> getDownloadResults() {
        return new ArrayList<>(sDownloadResults);
    }

    public static synchronized void addDownloadResult(CartoonDownloadResult result) {
        sDownloadResults.add(result);
    }

    public static synchronized void clearDownloadResults() {
        sDownloadResults.clear();
    }
}
