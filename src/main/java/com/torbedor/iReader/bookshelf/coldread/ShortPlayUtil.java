/*
 * Static helpers for the short-play shelf and its related flags. The shelf is a JSON array string
 * in SPHelper under KEY_SHELF. Each change reads it through shelf(), builds the new array and
 * writes the whole string back. Entries are matched by their numeric "id", and adding or updating
 * an entry puts it first, so the front of the array holds the most recently touched play. Other
 * helpers keep a duplicate-free list of AbChangeCallbacks, record history rows and save single
 * flags in SPHelper.
 */
package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.ShortPlayShelfItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

import readhistory.ReadHistoryDatabase;

public class ShortPlayUtil {
    public static final ShortPlayUtil INSTANCE = new ShortPlayUtil();

    /**
     * Copy-on-write, so callbacks can be added or removed while the list is being iterated.
     */
    private static final CopyOnWriteArrayList<AbChangeCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static boolean isShowShortPlay() {
        // Reads the "short_play_ab" flag, false when never set.
        return SPHelper.getInstance().getBoolean("short_play_ab", false);
    }

    public static void addAbChangeCallback(AbChangeCallback callback) {
        // addIfAbsent keeps a callback from being registered twice.
        sCallbacks.addIfAbsent(callback);
    }

    public static void removeAbChangeCallback(AbChangeCallback callback) {
        sCallbacks.remove(callback);
    }

    private static final String KEY_SHELF = "short_play_shelf";

    /**
     * A missing value reads as "[]"; text that is not a valid array gives an empty array too, so a
     * corrupt store looks like an empty shelf.
     */
    private static JSONArray shelf() {
        try {
            return new JSONArray(SPHelper.getInstance().getString(KEY_SHELF, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Compares each entry's "id" as an int turned to a string, e.g. id 12 matches playId "12". A
     * playId with a leading zero or other text never matches; a missing id reads as 0.
     */
    private static int indexOf(JSONArray shelf, String playId) {
        for (int i = 0; i < shelf.length(); i++) {
            if (String.valueOf(shelf.optJSONObject(i).optInt("id")).equals(playId)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isExistInShortPlayShelf(String playId) {
        // A null playId is treated as not on the shelf.
        return playId != null && indexOf(shelf(), playId) >= 0;
    }

    /**
     * Writes the item as a new first entry and then copies every other entry with a different id.
     * Re-adding a play moves it to the front: [A, B] with B added again becomes [B', A].
     */
    public static void addShortPlayToShelf(ShortPlayShelfItem item) {
        if (item == null) {
            return;
        }
        try {
            JSONArray shelf = shelf();
            JSONArray next = new JSONArray();
            // The stored "time" is the item's own timestamp, which ShortPlayShelfItem.Builder sets
            // when the builder is created unless set by hand.
            next.put(new JSONObject().put("id", item.getBookId()).put("name", item.getBookName()).put("cover", item.getCover())
                    .put("chapIndex", item.getChapterIndex()).put("chapCount", item.getChapterCount()).put("time", item.getTimestamp()));
            for (int i = 0; i < shelf.length(); i++) {
                if (shelf.optJSONObject(i).optInt("id") != item.getBookId()) {
                    next.put(shelf.optJSONObject(i));
                }
            }
            SPHelper.getInstance().setString(KEY_SHELF, next.toString());
        } catch (Exception e) {
            // not kept
        }
    }

    /**
     * Removes only the first entry with a matching id; no match writes nothing.
     */
    public static void deleteDrama(String playId) {
        JSONArray shelf = shelf();
        int index = indexOf(shelf, playId);
        if (index >= 0) {
            shelf.remove(index);
            SPHelper.getInstance().setString(KEY_SHELF, shelf.toString());
        }
    }

    /**
     * Updates the chapter index and count of an entry already on the shelf and moves it to the
     * front: [A, B, C] with C updated becomes [C', A, B]. A play not on the shelf is left out, not
     * added.
     */
    public static void updateDramaOrder2First(String playId, int order, int count) {
        JSONArray shelf = shelf();
        int index = indexOf(shelf, playId);
        if (index < 0) {
            return;
        }
        try {
            // put changes the object held in the array, so this same updated object is the one
            // moved to the front.
            JSONObject item = shelf.optJSONObject(index).put("chapIndex", order).put("chapCount", count);
            shelf.remove(index);
            JSONArray next = new JSONArray().put(item);
            for (int i = 0; i < shelf.length(); i++) {
                next.put(shelf.get(i));
            }
            SPHelper.getInstance().setString(KEY_SHELF, next.toString());
        } catch (Exception e) {
            // order unchanged
        }
    }

    /**
     * A null model is ignored; otherwise the record goes to ReadHistoryDatabase.
     */
    public static void updateShortPlayHistory(ReadHistoryModel model) {
        if (model != null) {
            ReadHistoryDatabase.getInstance().addRecord(model);
        }
    }

    public static void saveColdBookInfo(ReadHistoryModel model) {
        if (model != null) {
            // Stored as "bookId,chapIndex", e.g. "42,3"; each call replaces the previous value.
            SPHelper.getInstance().setString("short_play_cold_book", model.bookId + "," + model.chapIndex);
        }
    }

    public static void setPlaying(boolean playing) {
    }

    /**
     * Sets the "short_play_open_by_toufang" flag to true; no code here sets it back.
     */
    public static void setHasOpenShortPlayByTouFang() {
        SPHelper.getInstance().setBoolean("short_play_open_by_toufang", true);
    }
}
