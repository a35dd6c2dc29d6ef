/*
 * Reports reading-page analytics events through BEvent. Each event starts from the same four-entry
 * map built by pageOf: the page type fixed to reading, a page key and name, and an action label in
 * cli_res_type. Every public method uses its own name as that label and sends either a click or a
 * show event. A few methods add one extra field, and showWith copies arbitrary key/value pairs
 * into the map before sending.
 */
package app.reader.popup;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

public class ReadStatLogger {

    /**
     * Builds a new map for each event, so callers can add fields without affecting other events.
     * For book-level calls, page_key and page_name hold the book id and name; for recommendation
     * calls they hold the hosting page's key and name.
     */
    private static Map<String, String> pageOf(String pageKey, String pageName, String action) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", pageKey);
        map.put("page_name", pageName);
        map.put("cli_res_type", action);
        return map;
    }

    private static void click(String pageKey, String pageName, String action) {
        // The true and null arguments are passed unchanged to every BEvent call in this class.
        BEvent.clickEvent(pageOf(pageKey, pageName, action), true, null);
    }

    private static void show(String pageKey, String pageName, String action) {
        BEvent.showEvent(pageOf(pageKey, pageName, action), true, null);
    }

    /**
     * Methods from here through statUpdateReminder differ only in the label they send as a click;
     * for example, addToShelf sends cli_res_type "addToShelf" with the book id in page_key.
     */
    public static void addToShelf(String bookId, String bookName) {
        click(bookId, bookName, "addToShelf");
    }

    public static void logAutoRead(String bookId, String bookName) {
        click(bookId, bookName, "logAutoRead");
    }

    public static void logCopy(String bookId, String bookName) {
        click(bookId, bookName, "logCopy");
    }

    public static void logDelete(String bookId, String bookName) {
        click(bookId, bookName, "logDelete");
    }

    public static void logDownloadClick(String bookId, String bookName) {
        click(bookId, bookName, "logDownloadClick");
    }

    public static void logIdea(String bookId, String bookName) {
        click(bookId, bookName, "logIdea");
    }

    public static void logMoreSettings(String bookId, String bookName) {
        click(bookId, bookName, "logMoreSettings");
    }

    public static void logRecommendChange(String bookId, String bookName) {
        click(bookId, bookName, "logRecommendChange");
    }

    public static void logReport(String bookId, String bookName) {
        click(bookId, bookName, "logReport");
    }

    public static void logShare(String bookId, String bookName) {
        click(bookId, bookName, "logShare");
    }

    public static void onBackgroundChanged(String bookId, String bookName) {
        click(bookId, bookName, "onBackgroundChanged");
    }

    public static void onBrightClick(String bookId, String bookName) {
        click(bookId, bookName, "onBrightClick");
    }

    public static void onFlipModeChanged(String bookId, String bookName) {
        click(bookId, bookName, "onFlipModeChanged");
    }

    public static void onFontSizeClick(String bookId, String bookName) {
        click(bookId, bookName, "onFontSizeClick");
    }

    public static void onProtectEyesClick(String bookId, String bookName) {
        click(bookId, bookName, "onProtectEyesClick");
    }

    public static void onSettingClick(String bookId, String bookName) {
        click(bookId, bookName, "onSettingClick");
    }

    public static void onSpacingChanged(String bookId, String bookName) {
        click(bookId, bookName, "onSpacingChanged");
    }

    /**
     * report, reportConfirm and reportDismiss are clicks with their own labels, while reportShow
     * below sends the show event for the same flow.
     */
    public static void report(String bookId, String bookName) {
        click(bookId, bookName, "report");
    }

    public static void reportConfirm(String bookId, String bookName) {
        click(bookId, bookName, "reportConfirm");
    }

    public static void reportDismiss(String bookId, String bookName) {
        click(bookId, bookName, "reportDismiss");
    }

    public static void statAddLabel(String bookId, String bookName) {
        click(bookId, bookName, "statAddLabel");
    }

    public static void statAddShelf(String bookId, String bookName) {
        click(bookId, bookName, "statAddShelf");
    }

    public static void statBookDetail(String bookId, String bookName) {
        click(bookId, bookName, "statBookDetail");
    }

    public static void statBrightness(String bookId, String bookName) {
        click(bookId, bookName, "statBrightness");
    }

    public static void statBrightnessSwitch(String bookId, String bookName) {
        click(bookId, bookName, "statBrightnessSwitch");
    }

    public static void statComment(String bookId, String bookName) {
        click(bookId, bookName, "statComment");
    }

    public static void statDirectory(String bookId, String bookName) {
        click(bookId, bookName, "statDirectory");
    }

    public static void statSearch(String bookId, String bookName) {
        click(bookId, bookName, "statSearch");
    }

    public static void statSettings(String bookId, String bookName) {
        click(bookId, bookName, "statSettings");
    }

    public static void statTts(String bookId, String bookName) {
        click(bookId, bookName, "statTts");
    }

    public static void statUpdateReminder(String bookId, String bookName) {
        click(bookId, bookName, "statUpdateReminder");
    }

    /**
     * These two send show events instead of clicks, with the same book-based fields.
     */
    public static void onShelfDialogShow(String bookId, String bookName) {
        show(bookId, bookName, "onShelfDialogShow");
    }

    public static void reportShow(String bookId, String bookName) {
        show(bookId, bookName, "reportShow");
    }

    /**
     * Adds night_mode as "true" or "false" on top of the base fields.
     */
    public static void logNightMode(String bookId, String bookName, boolean nightMode) {
        Map<String, String> map = pageOf(bookId, bookName, "logNightMode");
        map.put("night_mode", String.valueOf(nightMode));
        BEvent.clickEvent(map, true, null);
    }

    /**
     * Here page_key and page_name describe the hosting page, and the id of the clicked book goes
     * in cli_res_id.
     */
    public static void logBookClick(String pageKey, String pageName, String clickedBookId) {
        Map<String, String> map = pageOf(pageKey, pageName, "logBookClick");
        map.put("cli_res_id", clickedBookId);
        BEvent.clickEvent(map, true, null);
    }

    /**
     * Same shape as logBookClick but with its own label, so the two clicks can be told apart.
     */
    public static void logAddShelfClick(String pageKey, String pageName, String clickedBookId) {
        Map<String, String> map = pageOf(pageKey, pageName, "logAddShelfClick");
        map.put("cli_res_id", clickedBookId);
        BEvent.clickEvent(map, true, null);
    }

    /**
     * Page-level events carry no resource id, only the page key, name and label.
     */
    public static void logChangeClick(String pageKey, String pageName) {
        click(pageKey, pageName, "logChangeClick");
    }

    public static void logFindMoreClick(String pageKey, String pageName) {
        click(pageKey, pageName, "logFindMoreClick");
    }

    public static void logBlockShow(String pageKey, String pageName) {
        show(pageKey, pageName, "logBlockShow");
    }

    public static void logPopupShow(String pageKey, String pageName) {
        show(pageKey, pageName, "logPopupShow");
    }

    /**
     * Raw Map: keys and values of any type are converted to strings by showWith.
     */
    public static void logBooksExposure(String pageKey, String pageName, Map books) {
        showWith(pageKey, pageName, "logBooksExposure", books);
    }

    public static void logPopupResources(String pageKey, String pageName, Map<String, Object> resources) {
        showWith(pageKey, pageName, "logPopupResources", resources);
    }

    /**
     * Skips a null map and any entry with a null key or value, and converts the rest with
     * String.valueOf, so an Integer 42 becomes "42". Extra entries are put after pageOf fills the
     * map, so a key such as page_key in values overwrites the base field.
     */
    private static void showWith(String pageKey, String pageName, String action, Map<?, ?> values) {
        Map<String, String> map = pageOf(pageKey, pageName, action);
        if (values != null) {
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    map.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        BEvent.showEvent(map, true, null);
    }
}
