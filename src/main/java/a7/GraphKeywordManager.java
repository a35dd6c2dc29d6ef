/*
 * Fetches keywords for each book chapter and caches them, with the open state stored as a boolean
 * in SPHelper and availability taken from FeatureSwitches. loadKeywords reads a newline-joined
 * string cached under a per-chapter key and asks the server only when that string is empty. It
 * then stores the joined result and splits it into a list; mRunning is true while a load is in
 * progress.
 */
package a7;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import feature.FeatureSwitches;

public class GraphKeywordManager {

    private static final String KEY_OPEN = "graph_keyword_open";
    private static final GraphKeywordManager INSTANCE = new GraphKeywordManager();

    private boolean mRunning;

    public static GraphKeywordManager getInstance() {
        return INSTANCE;
    }

    public boolean isOpen() {
        return SPHelper.getInstance().getBoolean(KEY_OPEN, false);
    }

    public void open(Activity activity) {
        SPHelper.getInstance().setBoolean(KEY_OPEN, true);
    }

    public void close(Activity activity) {
        SPHelper.getInstance().setBoolean(KEY_OPEN, false);
    }

    public boolean isEnabled() {
        return isOpen();
    }

    public boolean isAvailable() {
        return FeatureSwitches.getInstance().isKnowledgeEnabled();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public List<String> loadKeywords(String bookId, int chapterIndex, int chapterCount) {
        mRunning = true;
        List<String> keywords = new ArrayList<>();
        // For example, book "b1" with chapter 0 gives key "graph_keyword_b1_0" and asks the server
        // for cid 1.
        String key = "graph_keyword_" + bookId + "_" + chapterIndex;
        String stored = SPHelper.getInstance().getString(key, "");
        if (stored.isEmpty()) {
            // the server's keywords of the chapter (its chapter ids start at 1), kept for the next time
            try {
                JSONArray words = new JSONObject(new HttpChannel().getUrlStringSync(URL.appendURLParam(URL.URL_BASE
                        + "/knowledge/keywords?bid=" + bookId + "&cid=" + (chapterIndex + 1)))).getJSONObject("body").getJSONArray("keywords");
                for (int i = 0; i < words.length(); i++) {
                    stored += words.getString(i) + "\n";
                }
                // An empty keyword list is saved as an empty string, which reads as not cached, so
                // that chapter is requested again next time. A thrown request or parse skips this
                // save as well.
                SPHelper.getInstance().setString(key, stored);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        for (String word : stored.split("\n")) {
            // Drops the empty piece that splitting an empty string yields, so a chapter with
            // nothing cached gives an empty list.
            if (word.length() > 0) {
                keywords.add(word);
            }
        }
        mRunning = false;
        return keywords;
    }
}
