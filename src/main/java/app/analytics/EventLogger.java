/*
 * Builds event maps that start from page_type, page_name and page_key via pageOf, adds click or
 * display fields, and sends them through BEvent.clickEvent or BEvent.showEvent. clickEvent is
 * clickEventExt without extras. The reading-page helpers use "reading" as the page type, the book
 * name as the page name and the book id as the page key.
 */
package app.analytics;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

public class EventLogger {

    private static Map<String, String> pageOf(String pageType, String pageName, String pageKey) {
        // Creates a fresh mutable map on each call, so callers can add their own keys; null
        // arguments are stored as given.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", pageType);
        map.put("page_name", pageName);
        map.put("page_key", pageKey);
        return map;
    }

    public static void clickEvent(String pageType, String pageName, String pageKey, String cliResType, String cliResName,
                                  String blockType, String blockName, String cliResId) {
        clickEventExt(pageType, pageName, pageKey, cliResType, cliResName, blockType, blockName, cliResId, null);
    }

    public static void clickEventExt(String pageType, String pageName, String pageKey, String cliResType, String cliResName,
                                     String blockType, String blockName, String cliResId, SimpleArrayMap<String, String> ext) {
        Map<String, String> map = pageOf(pageType, pageName, pageKey);
        map.put("cli_res_type", cliResType);
        map.put("cli_res_name", cliResName);
        map.put("block_type", blockType);
        map.put("block_name", blockName);
        // Left out when null, so the key is absent rather than empty; the other four keys are
        // always present.
        if (cliResId != null) {
            map.put("cli_res_id", cliResId);
        }
        // Extras go in last and replace same-named keys; for example, an ext block_name of "b2"
        // overrides blockName. SimpleArrayMap is not a Map, hence the index loop.
        if (ext != null) {
            for (int i = 0; i < ext.size(); i++) {
                map.put(ext.keyAt(i), ext.valueAt(i));
            }
        }
        BEvent.clickEvent(map, true, null);
    }

    public static void reportPayPage(String pageType, String pageName, String pageKey, String cliResType, String cliResId) {
        Map<String, String> map = pageOf(pageType, pageName, pageKey);
        map.put("cli_res_type", cliResType);
        map.put("cli_res_id", cliResId);
        BEvent.clickEvent(map, true, null);
    }

    public static void logSettingPage(String bookName, String bookId, String page) {
        Map<String, String> map = pageOf("reading", bookName, bookId);
        map.put("cli_res_type", "setting_page");
        map.put("cli_res_pos", page);
        BEvent.showEvent(map, true, null);
    }

    public static void showMoreMenuEvent(String bookName, String bookId, String position) {
        Map<String, String> map = pageOf("reading", bookName, bookId);
        map.put("block_type", "window");
        map.put("block_pos", position);
        BEvent.showEvent(map, true, null);
    }
}
