/*
 * Static analytics helpers that send events through BEvent. Most of them build a six-key map (act,
 * id, name, block_type, block_name, page) in event and send it under one of the fixed event names,
 * with empty strings in the unused keys. Chapter recommendation events go through chapterRec,
 * which starts from the caller's params and then sets its own keys. formatBookType maps a numeric
 * book type to a label, and addVideoParams only edits the caller's map.
 */
package app.analytics;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.chaprec.ChapterRec;

import java.util.HashMap;
import java.util.Map;

public class BookJumper {

    private static final String EVENT_SHELF = "bookshelf_action";
    private static final String EVENT_SHELF_ENTRY = "bookshelf_entry";
    private static final String EVENT_FEE_DIALOG = "bookshelf_fee_dialog";
    private static final String EVENT_PRICE_REMIND = "bookshelf_price_remind";
    private static final String EVENT_PUSH_STATUS = "push_status";
    private static final String EVENT_REC_EXPOSE = "bookshelf_rec_expose";
    private static final String EVENT_CHAPTER_REC = "chapter_rec";

    /**
     * All six keys are put even when a value is empty or null, so every event of this shape
     * carries the same keys.
     */
    private static void event(String name, String action, String id, String itemName, String blockType,
                              String blockName, String page) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("act", action);
        map.put("id", id);
        map.put("name", itemName);
        map.put("block_type", blockType);
        map.put("block_name", blockName);
        map.put("page", page);
        BEvent.event(name, map);
    }

    public static void track(String action, String id, String name, String blockType, String blockName, String page) {
        // track, trackEvent and report send identical bookshelf_action events; choosing one over
        // another changes nothing in the payload.
        event(EVENT_SHELF, action, id, name, blockType, blockName, page);
    }

    public static void trackEvent(String action, String id, String name, String blockType, String blockName, String page) {
        event(EVENT_SHELF, action, id, name, blockType, blockName, page);
    }

    public static void report(String action, String id, String name, String blockType, String blockName, String page) {
        event(EVENT_SHELF, action, id, name, blockType, blockName, page);
    }

    public static void trackEntry(String action, String id, String name, String blockType, String blockName, String page) {
        event(EVENT_SHELF_ENTRY, action, id, name, blockType, blockName, page);
    }

    public static void trackShow(String source, String id) {
        // The fee-dialog events fix act to show, click or close and put source under page. For
        // example, trackShow("reader", "42") sends act=show, id=42 and page=reader, with the name
        // and block fields empty.
        event(EVENT_FEE_DIALOG, "show", id, "", "", "", source);
    }

    public static void trackClick(String source, String id) {
        event(EVENT_FEE_DIALOG, "click", id, "", "", "", source);
    }

    public static void trackClose(String source, String id) {
        event(EVENT_FEE_DIALOG, "close", id, "", "", "", source);
    }

    public static void trackAction(String action, String bookId, String bookName) {
        event(EVENT_PRICE_REMIND, action, bookId, bookName, "", "", "");
    }

    public static void markJump(boolean jumped) {
    }

    public static void reportPushStatus(HashMap<String, String> params) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The entries are copied into an ArrayMap, so the caller's HashMap itself is not handed to
        // BEvent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        BEvent.event(EVENT_PUSH_STATUS, map);
    }

    public static void addVideoParams(ArrayMap<String, String> params, String videoType) {
        // Edits the caller's map in place and sends nothing itself.
        params.put("video_type", videoType);
    }

    public static String formatBookType(int bookType) {
        // 26 and 27 give "voice", 24 gives "cartoon" and 12 gives "pdf"; any other value, 0
        // included, gives "book".
        switch (bookType) {
            case 26:
            case 27:
                return "voice";
            case 24:
                return "cartoon";
            case 12:
                return "pdf";
            default:
                return "book";
        }
    }

    public static void exposeBook(ShelfRecBookData.BooksBean book) {
        // Sends a fixed payload: act "book", page "bookshelf" and every other field empty.
        event(EVENT_REC_EXPOSE, "book", "", "", "", "", "bookshelf");
    }

    public static void exposeRecData(ShelfRecBookData data) {
        event(EVENT_REC_EXPOSE, "block", "", "", "", "", "bookshelf");
    }

    private static void chapterRec(String action, String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book,
                                   String extra, ArrayMap<String, String> params) {
        ArrayMap<String, String> map = new ArrayMap<>();
        if (params != null) {
            // The cast picks the Map overload of putAll, since ArrayMap is both a Map and a
            // SimpleArrayMap. Caller params are copied first, so act, from_book and id override
            // same-named caller keys. extra overrides only when it is non-null; otherwise the
            // caller's extra survives.
            map.putAll((Map<String, String>) params);
        }
        map.put("act", action);
        map.put("from_book", bookName);
        // A null book sends an empty id.
        map.put("id", book == null ? "" : String.valueOf(book.getId()));
        if (extra != null) {
            map.put("extra", extra);
        }
        BEvent.event(EVENT_CHAPTER_REC, map);
    }

    public static void onAddShelf(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, ArrayMap<String, String> params) {
        chapterRec("add_shelf", bookName, book, null, params);
    }

    public static void reportAddShelf(String bookId, String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book) {
        // Sends the shelf book id as extra and passes no caller params.
        chapterRec("add_shelf_done", bookName, book, bookId, null);
    }

    public static void onClickMore(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, ArrayMap<String, String> params) {
        chapterRec("more", bookName, book, null, params);
    }

    public static void onClickTag(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, String tag, String tagIndex,
                                  ArrayMap<String, String> params) {
        // For example, tag "fantasy" at index "2" gives extra "fantasy#2".
        chapterRec("tag", bookName, book, tag + "#" + tagIndex, params);
    }

    public static void onClickDetail(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, ArrayMap<String, String> params) {
        chapterRec("detail", bookName, book, null, params);
    }

    public static void onClickReason(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, ArrayMap<String, String> params) {
        chapterRec("reason", bookName, book, null, params);
    }
}
